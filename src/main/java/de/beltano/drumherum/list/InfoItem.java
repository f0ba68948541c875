package de.beltano.drumherum.list;

/**
 * A row of text above a list. It takes no taps, so it counts as a section.
 */
public class InfoItem implements Item {

	public final CharSequence text;

	public InfoItem(CharSequence text) {
		this.text = text;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
