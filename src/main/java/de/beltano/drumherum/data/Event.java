/*
 * Parses one "~"-separated schedule record into an id, a day number, a time text, stage and artist
 * ids and tag ids. It also computes epoch milliseconds for that day in May of
 * Constants.CURRENT_YEAR. The stored date moves back one day for early-morning times, while
 * eventmillisec keeps the record's calendar day.
 */
package de.beltano.drumherum.data;

import de.beltano.drumherum.Constants;
import de.beltano.drumherum.utils.StringUtils;

import java.util.Arrays;
import java.util.Calendar;

public class Event {
	private static String TAG = Event.class.getSimpleName();

	public int id;
	public int date;
	public String time;
	public int stagesId;
	public int artistId;
	public int[] tagIds;
	public long eventmillisec = 0;

	public Event(String data) {
		int dateYear = Constants.CURRENT_YEAR;
		String[] infos = StringUtils.splitByWholeSeparatorPreserveAllTokens(data, "~");
		id = Integer.parseInt(infos[0]);
		if (infos.length > 1) {
			date = Integer.parseInt(infos[1]);
		}
		if (infos.length > 2) {
			time = infos[2];

			// The first two characters are the hour and the text from index 3 is the minute, so
			// "21:30" gives 21 and 30. A malformed time leaves eventmillisec at 0.
			try {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, dateYear);
				cal.set(Calendar.MONTH, Calendar.MAY);
				cal.set(Calendar.DAY_OF_MONTH, date);
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(infos[2].substring(0, 2)));
				cal.set(Calendar.MINUTE, Integer.parseInt(infos[2].substring(3)));
				eventmillisec = cal.getTimeInMillis();
			} catch (Exception e) {
			}
			// events before 5 o'clock belong to the previous festival day
			try {
				// For example, "01:30" parses as 1.3, which is below 5, so date drops by one;
				// "05:00" gives 5.0 and keeps it.
				double t = Double.parseDouble(this.time.replace(":", "."));
				if (t < 5) date--;
			} catch (NumberFormatException e) {
				// a time that is not a number keeps the date
			}
		}
		if (infos.length > 3) {
			stagesId = Integer.parseInt(infos[3]);
		}
		if (infos.length > 4) {
			artistId = Integer.parseInt(infos[4]);
		}
		if (infos.length > 5) {
			String tagInfo = infos[5];
			// An empty tag field gives an empty array, but a record with five or fewer fields
			// leaves tagIds null.
			if (tagInfo.length() > 0) {
				String[] tags = tagInfo.split(",");
				tagIds = new int[tags.length];
				for (int i = 0; i < tags.length; i++) {
					tagIds[i] = Integer.parseInt(tags[i]);
				}
			} else tagIds = new int[0];
		}
	}

	@Override
	public String toString() {
		return "Event{" + "id=" + id + ", date=" + date + ", time='" + time + '\'' + ", stagesId=" + stagesId + ", artistId=" + artistId + ", tagIds=" + Arrays.toString(tagIds) + ", eventmillisec=" + eventmillisec + '}';
	}
}
