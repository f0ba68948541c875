package de.beltano.drumherum.utils;

import de.beltano.drumherum.data.Event;

import java.util.Comparator;

/**
 * Orders events by stage id, and the events of one stage by their start instant.
 */
public class EventsByStageAndTimeComparator implements Comparator<Event> {

	@Override
	public int compare(Event e1, Event e2) {
		if (e1.stagesId != e2.stagesId) {
			return Integer.compare(e1.stagesId, e2.stagesId);
		}
		return Long.compare(e1.eventmillisec, e2.eventmillisec);
	}
}
