package de.beltano.drumherum.utils;

import de.beltano.drumherum.data.News;

import java.util.Comparator;

/**
 * Orders news by id, the highest (newest) first.
 */
public class NewsByIdComparator implements Comparator<News> {

	@Override
	public int compare(News n1, News n2) {
		return Integer.compare(n2.id, n1.id);
	}
}
