package de.beltano.drumherum.list;

/**
 * A header row, such as a letter or a stage.
 */
public class SectionItem implements Item {

	public final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
