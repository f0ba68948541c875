package de.beltano.drumherum.list;

import de.beltano.drumherum.data.Artist;
import de.beltano.drumherum.data.Event;
import de.beltano.drumherum.data.Stage;

/**
 * A tappable row: title, optional subtitle and the thumbnail of imageName. A row whose active flag
 * is false (news read, event over) shows dimmed. The timetables also name the artist, event and
 * stage that the row was made from; the row shows only the texts it is given.
 */
public class EntryItem implements Item {

	public int id;
	public final String title;
	public final String subtitle;
	public final String imageName;
	public final boolean active;
	public final int category;

	public EntryItem(int id, String title, String subtitle, String imageName, boolean active, int category) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.imageName = imageName;
		this.active = active;
		this.category = category;
	}

	public EntryItem(int id, String title, String subtitle, String imageName, boolean active, int category, Artist artist, Event event, Stage stage) {
		this(id, title, subtitle, imageName, active, category);
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
