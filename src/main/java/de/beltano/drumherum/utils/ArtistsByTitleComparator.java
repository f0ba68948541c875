package de.beltano.drumherum.utils;

import de.beltano.drumherum.data.Artist;

import java.util.Comparator;

/**
 * Orders artists by title, ignoring case, so that all titles of one letter stand together.
 */
public class ArtistsByTitleComparator implements Comparator<Artist> {

	@Override
	public int compare(Artist a1, Artist a2) {
		return a1.title.compareToIgnoreCase(a2.title);
	}
}
