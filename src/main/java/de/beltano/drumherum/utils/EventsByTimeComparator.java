package de.beltano.drumherum.utils;

import de.beltano.drumherum.data.Event;

import java.util.Comparator;

/**
 * Orders events by their start instant, so that events after midnight follow the evening's.
 */
public class EventsByTimeComparator implements Comparator<Event> {

	@Override
	public int compare(Event e1, Event e2) {
		return Long.compare(e1.eventmillisec, e2.eventmillisec);
	}
}
