package de.beltano.drumherum.list;

/**
 * A row of an EntryAdapter list. Section rows are headers and take no taps.
 */
public interface Item {

	public boolean isSection();
}
