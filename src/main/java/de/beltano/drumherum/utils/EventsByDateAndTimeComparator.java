package de.beltano.drumherum.utils;

import de.beltano.drumherum.data.Event;

import java.util.Comparator;

/**
 * Orders events by festival day, and the events of one day by their start instant.
 */
public class EventsByDateAndTimeComparator implements Comparator<Event> {

	@Override
	public int compare(Event e1, Event e2) {
		if (e1.date != e2.date) {
			return Integer.compare(e1.date, e2.date);
		}
		return Long.compare(e1.eventmillisec, e2.eventmillisec);
	}
}
