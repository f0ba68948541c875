/*
 * Checks how the data classes parse their tilde-separated lines, how the application loaders
 * choose between a downloaded file and the bundled data, what the preferences keep across a
 * reload, and that a licence file only unlocks with the right key. The parser tests build Artist,
 * Event, News and Stage objects straight from strings. The later tests start the app through
 * TestSupport and drive DrumherumApplication directly.
 */
package de.beltano.drumherum;

import static de.beltano.drumherum.TestSupport.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import de.beltano.drumherum.data.Artist;
import de.beltano.drumherum.data.Event;
import de.beltano.drumherum.data.News;
import de.beltano.drumherum.data.Stage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The rules the jobs rest on: the data files' fields, the loaders, what the preferences keep, and
 * the licence file.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	@Test
	public void artistLines() {
		// Only the id and category are given. The missing fields come out as null or false instead
		// of throwing.
		Artist bare = new Artist("5~1");
		assertEquals(1, bare.category);
		assertNull(bare.title);
		assertNull(bare.ensemble);
		assertFalse(bare.hideArtist);

		// The third field "1" sets hideArtist, and the fields run title, region, ensemble, web
		// link, two empty ones, image, then the three descriptions.
		Artist artist = new Artist("6~1~1~Title~Region~Anna Huber, Hackbrett|Solo~www.x.example~~~img.jpg~a<br>b<br><br>~c<br />d~");
		assertTrue(artist.hideArtist);
		// Only "1" counts as true; a value such as "yes" leaves hideArtist false.
		assertFalse(new Artist("7~1~yes").hideArtist);
		// An ensemble member written "name, instrument" becomes a bold name with the instrument
		// small in brackets. A member without a comma, like "Solo", stays as written. The "|"
		// separates members.
		assertEquals("<b>Anna Huber</b> <small>(Hackbrett)</small>", artist.ensemble.get(0).data);
		assertEquals("Solo", artist.ensemble.get(1).data);
		assertEquals("http://www.x.example", artist.webUrl);
		assertEquals("https://y.example", new Artist("8~1~0~T~R~~https://y.example").webUrl);
		// Each <br> or <br /> becomes a newline and one trailing break is dropped, so
		// "a<br>b<br><br>" gives "a\nb\n".
		assertEquals("a\nb\n", artist.descriptionOne);
		assertEquals("c\nd", artist.descriptionTwo);
		// An empty description is an empty string, not null.
		assertEquals("", artist.descriptionThree);
	}

	@Test
	public void eventLines() {
		// 01:30 on day 19 counts toward the festival day before, so date is 18, while
		// eventmillisec still points at 01:30 on 19 May.
		Event late = new Event("1~19~01:30~2~3~");
		assertEquals(18, late.date);
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(late.eventmillisec);
		assertEquals(19, start.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.MAY, start.get(Calendar.MONTH));
		assertEquals(1, start.get(Calendar.HOUR_OF_DAY));
		// An empty last field gives an empty tag array, whereas a line with no tag field at all
		// gives null, as the check on the next event shows.
		assertEquals(0, late.tagIds.length);

		Event evening = new Event("2~18~23:00~2~3~1,3");
		assertEquals(18, evening.date);
		assertArrayEquals(new int[] { 1, 3 }, evening.tagIds);
		// Sorting by eventmillisec therefore puts 23:00 on day 18 before 01:30 on day 19, although
		// both share date 18.
		assertTrue(evening.eventmillisec < late.eventmillisec);
		assertNull(new Event("3~18~05:00~2~3").tagIds);
		// 05:00 is past the cutoff, so it stays on its own day.
		assertEquals(18, new Event("3~18~05:00~2~3").date);
	}

	@Test
	public void newsAndStageLines() {
		News news = new News(RuntimeEnvironment.getApplication(), "9~1.5.~10:00~T~~Tea<br>ser<br />~~a<br>b<br>");
		// In the teaser the breaks are removed rather than turned into newlines, so "Tea<br>ser<br
		// />" becomes "Teaser".
		assertEquals("Teaser", news.teaserDe);
		assertEquals("a\nb", news.descriptionDe);
		// English phone, no English texts: the German ones
		assertEquals("T", news.getTitle());
		assertEquals("a\nb", news.getDescription());

		Stage stage = new Stage(RuntimeEnvironment.getApplication(), "4~Bühne~~x<br>~~~~~~");
		// Empty number and area fields come out as 0.
		assertEquals(0, stage.number);
		assertEquals(0, stage.areaId);
		// Unlike the news description, the stage keeps its trailing newline.
		assertEquals("x\n", stage.getDescription());
		assertEquals("Bühne", stage.getTitle());
	}

	@Test
	public void loadersReadTheDownloadedFileUnlessItIsFromBeforeThisYear() throws Exception {
		// Festival days run 17 to 21. Day 16 and day 22 at 20:00 are dropped, but 02:00 on day 22
		// belongs to day 21 and stays.
		DrumherumApplication app = (DrumherumApplication) startApp().getApplication();
		File downloaded = new File(app.getExternalFilesDir(null), Constants.EVENTS_FILE);
		// day 16 and day 22 are outside the festival
		FileUtils.writeStringToFile(downloaded, "1~17~20:00~1~1~\n2~16~20:00~1~1~\n3~22~20:00~1~1~\n4~22~02:00~1~2~\n", StandardCharsets.UTF_8);
		app.updateEvents();
		// Only ids 1 and 4 survive the filter, in file order.
		assertEquals(Arrays.asList(1, 4), Arrays.asList(app.getEvents().get(0).id, app.getEvents().get(1).id));
		assertEquals(2, app.getEvents().size());

		// A downloaded file dated before Constants.LAST_YEAR is deleted, and the loader falls back
		// to the bundled events, of which there are nine.
		downloaded.setLastModified(Constants.LAST_YEAR - 1000L);
		app.updateEvents();
		assertFalse(downloaded.exists());
		assertEquals(9, app.getEvents().size());

		// the image and the fields after it may be left off
		FileUtils.writeStringToFile(new File(app.getExternalFilesDir(null), Constants.ARTISTS_FILE), "20~1~0~Neue Gruppe~Tirol\n", StandardCharsets.UTF_8);
		app.updateArtists();
		assertEquals("Neue Gruppe", app.getArtistsMap().get(20).title);

		FileUtils.writeStringToFile(new File(app.getExternalFilesDir(null), Constants.AREAS_FILE), "7~Neu~New\n", StandardCharsets.UTF_8);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		app.updateAreas();
		// With external storage removed the downloaded areas file is ignored, so only the four
		// bundled areas load and area 7 does not appear.
		assertEquals(4, app.getAreasMap().size());
	}

	@Test
	public void favouritesReadNewsAndSortModeSurviveARestart() {
		DrumherumApplication app = (DrumherumApplication) startApp().getApplication();
		// Adds 3 and 1, then removes 3, leaving only 1.
		app.addFavorite(3);
		app.addFavorite(1);
		app.removeFavorite(3);
		app.setReadNews(new java.util.ArrayList<>(Arrays.asList(2, 1)));
		app.setEventsSortMode(Constants.SORT_MODE_TIME);
		app.setTimeTableUnlocked(true);

		// Clearing the in-memory lists and reloading proves that each setter has already written
		// to the preferences.
		app.getFavs().clear();
		app.getReadNews().clear();
		app.loadSettings();
		app.loadFavorites();
		assertEquals(Arrays.asList(1), app.getFavs());
		// The read-news list keeps its order, 2 before 1.
		assertEquals(Arrays.asList(2, 1), app.getReadNews());
		assertEquals(Constants.SORT_MODE_TIME, app.getEventsSortMode());
		assertTrue(app.isTimeTableUnlocked());
	}

	@Test
	public void licenceFileUnlocksOnlyWithTheDevicesKey() throws Exception {
		DrumherumApplication app = (DrumherumApplication) startApp().getApplication();
		// No licence file yet. Then a short file, then a 40-character key that is not this
		// device's key, each fails.
		assertFalse(app.checkLicenseFile());
		File licence = TestSupport.licenseFile();
		FileUtils.writeStringToFile(licence, "too short", StandardCharsets.US_ASCII);
		assertFalse(app.checkLicenseFile());
		FileUtils.writeStringToFile(licence, "0123456789012345678901234567890123456789", StandardCharsets.US_ASCII);
		assertFalse(app.checkLicenseFile());
		// A fresh start after the failed checks must not unlock the timetable.
		startApp();
		assertFalse(app.isTimeTableUnlocked());
	}
}
