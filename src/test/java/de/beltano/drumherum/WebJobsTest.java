/*
 * Checks the app's downloads against a local StandInServer that serves a per-test copy of the
 * app's asset folder over http and https. Before each test the folder is copied and the server
 * started, and after it the server is stopped so the next test can bind the same ports. Tests
 * either start the app or run its tasks directly. They then call waitForTasks so the AsyncTasks
 * and the main looper finish, and read the results from files, shared preferences, alarms,
 * notifications and toasts.
 */
package de.beltano.drumherum;

import static de.beltano.drumherum.TestSupport.idle;
import static de.beltano.drumherum.TestSupport.latestDialog;
import static de.beltano.drumherum.TestSupport.open;
import static de.beltano.drumherum.TestSupport.press;
import static de.beltano.drumherum.TestSupport.startApp;
import static de.beltano.drumherum.TestSupport.waitForTasks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import de.beltano.drumherum.utils.WebUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The jobs that talk to the festival's web hosts, here the stand-in server of stubs/ serving a
 * folder made from the bundled data.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	/**
	 * Its path starts with the server's data prefix, so the server answers with news.dat from the
	 * copied folder.
	 */
	private static final String NEWS_URL = "https://data.example/api/app/2018/news.dat";

	private File folder;
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// A fresh temporary copy per test keeps one test's edits to the served files from reaching
		// the next, and leaves the real assets untouched.
		folder = Files.createTempDirectory("festival").toFile();
		FileUtils.copyDirectory(new File("src/main/assets"), folder);
		server = new StandInServer(folder);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);
	}

	@Test
	public void startDownloadsTheDataFilesReloadsThemAndSetsTheNewsAlarm() throws Exception {
		// Replacing areas.dat with a single record tells the downloaded data from the bundled
		// data: after the reload the map holds one area, id 7, whose English description is New.
		Files.write(new File(folder, Constants.AREAS_FILE).toPath(), "7~Neu~New\n".getBytes(StandardCharsets.UTF_8));
		DrumherumApplication app = (DrumherumApplication) startApp().getApplication();
		waitForTasks();

		File files = app.getExternalFilesDir(null);
		for (String name : new String[] { "areas.dat", "artists.dat", "events.dat", "news.dat", "stages.dat", "tags.dat" }) {
			assertArrayEquals(name, Files.readAllBytes(new File(folder, name).toPath()), Files.readAllBytes(new File(files, name).toPath()));
		}
		assertEquals(1, app.getAreasMap().size());
		assertEquals("New", app.getAreasMap().get(7).getDescription());
		assertNotNull(preferences().getString(Constants.PREF_AREAS_LAST_MODIFIED_KEY, null));
		assertNotNull(preferences().getString(Constants.PREF_TAGS_LAST_MODIFIED_KEY, null));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Constants.ACTION_UPDATE_NEWS, service.getAction());
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// The alarm should fire a day from now, 86,400,000 ms ahead, with 60 s allowed for the
		// time the test itself takes.
		assertEquals(System.currentTimeMillis() + 24 * 3600 * 1000L, alarm.triggerAtTime, 60 * 1000L);

		// a second start sends If-Modified-Since, gets 304 and leaves the files alone
		File areas = new File(files, Constants.AREAS_FILE);
		// This mtime is a marker, because a rewrite of the file would change it; the server
		// answers 304 since the stored Last-Modified is not older than the served file.
		areas.setLastModified(Constants.LAST_YEAR + 1000L);
		startApp();
		waitForTasks();
		assertEquals(Constants.LAST_YEAR + 1000L, areas.lastModified());
	}

	@Test
	public void webUtilitiesKeepsLastModifiedOn200AndAnswersEmptyOn304() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WebUtilities web = new WebUtilities();

		String body = web.executeHttpGet(context, NEWS_URL, null, Constants.PREF_NEWS_LAST_MODIFIED_KEY);
		assertEquals(FileUtils.readFileToString(new File(folder, Constants.NEWS_FILE), StandardCharsets.UTF_8), body);
		String lastModified = preferences().getString(Constants.PREF_NEWS_LAST_MODIFIED_KEY, null);
		assertNotNull(lastModified);

		// Sending back the stored value makes the server see an unchanged file and answer 304,
		// which comes back as an empty string and stores nothing under the new key.
		assertEquals("", web.executeHttpGet(context, NEWS_URL, lastModified, "other_key"));
		assertNull(preferences().getString("other_key", null));

		try {
			// The folder holds no missing.dat, so the server answers 404, and the call must throw
			// and store no key.
			web.executeHttpGet(context, "https://data.example/api/app/2018/missing.dat", null, "missing_key");
			fail("404 must throw");
		} catch (IOException expected) {
			assertNull(preferences().getString("missing_key", null));
		}
		// The server refuses every voucher with 403, so no code is accepted.
		assertFalse(web.checkLicenseCode("FREI2018"));
	}

	@Test
	public void failedWritePutsTheOldLastModifiedBack() throws Exception {
		DrumherumApplication app = (DrumherumApplication) RuntimeEnvironment.getApplication();
		// This test does not call startApp, so it mounts external storage itself before the task
		// looks for its files.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// news.dat can't be written where a folder stands under its name
		new File(app.getExternalFilesDir(null), Constants.NEWS_FILE).mkdirs();
		new UpdateTask(app, app, false).execute("a", "b", "c", "Mon, 01 Jan 2018 00:00:00 GMT", "e", "f");
		waitForTasks();
		// The fourth argument is the value the news key must hold once the write has failed.
		assertEquals("Mon, 01 Jan 2018 00:00:00 GMT", preferences().getString(Constants.PREF_NEWS_LAST_MODIFIED_KEY, null));
		// a news-only task leaves the other files alone
		assertNull(preferences().getString(Constants.PREF_AREAS_LAST_MODIFIED_KEY, null));
	}

	@Test
	public void newsAlarmNotifiesNewNewsAndOpeningOneMarksItRead() throws Exception {
		DrumherumApplication app = (DrumherumApplication) startApp().getApplication();
		waitForTasks();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, notifications.getActiveNotifications().length);

		FileUtils.writeStringToFile(new File(folder, Constants.NEWS_FILE), FileUtils.readFileToString(new File(folder, Constants.NEWS_FILE), StandardCharsets.UTF_8)
				+ "3~18.05.2018~09:00~Zusatzkonzert~Extra concert~Heute Abend.~Tonight.~Um 21 Uhr.~At 9 pm.\n", StandardCharsets.UTF_8);
		// The server compares times in whole seconds, so moving the file five seconds ahead makes
		// it newer than the Last-Modified kept from the first download; the service then gets 200
		// and the new record rather than 304.
		new File(folder, Constants.NEWS_FILE).setLastModified(System.currentTimeMillis() + 5000);
		Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation).getSavedIntent();
		// The alarm's saved intent is replayed to start UpdateService as the alarm would.
		Robolectric.buildService(UpdateService.class, alarm).create().startCommand(0, 1);
		// The service's work may finish off the test thread, so this polls up to 100 times at 100
		// ms, about ten seconds, draining tasks each time.
		for (int i = 0; i < 100 && notifications.getActiveNotifications().length == 0; i++) {
			Thread.sleep(100);
			waitForTasks();
		}
		assertEquals(1, notifications.getActiveNotifications().length);
		// The notification id is news id 3 from the appended record, which is also the id the
		// detail screen is opened with below.
		assertEquals(3, notifications.getActiveNotifications()[0].getId());
		assertEquals("drumherum-News: Extra concert: Tonight.", shadowOf(notifications).getNotification(3).extras.getString("android.title"));

		open(NewsDetailsActivity.class, new Intent().putExtra(Constants.NEWS_ID_EXTRA, 3));
		assertEquals(0, notifications.getActiveNotifications().length);
		assertTrue(app.getReadNews().contains(3));
	}

	@Test
	public void imageUpdateFetchesTheFullImageAndTheThumbnail() throws Exception {
		File full = new File(folder, "images/full/alpenklang.jpg");
		File thumb = new File(folder, "images/thumbs/alpenklang.jpg");
		FileUtils.writeStringToFile(full, "full image", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(thumb, "thumbnail", StandardCharsets.UTF_8);
		DrumherumApplication app = (DrumherumApplication) startApp().getApplication();

		// The task for artist 1 reads both image files from the server into the images folder of
		// the external files dir, as checked below.
		new ImageUpdateTask(app, app, app.getArtistsMap().get(1)).execute();
		waitForTasks();
		File images = new File(app.getExternalFilesDir(null), "images");
		assertEquals("full image", FileUtils.readFileToString(new File(images, "full/alpenklang.jpg"), StandardCharsets.UTF_8));
		assertEquals("thumbnail", FileUtils.readFileToString(new File(images, "thumbs/alpenklang.jpg"), StandardCharsets.UTF_8));
		// no image on the server: nothing is written
		assertFalse(new File(images, "full/blechhaufen.jpg").exists());
	}

	@Test
	public void voucherCodeIsRefusedAndTheTimetableStaysLocked() throws Exception {
		DrumherumApplication app = (DrumherumApplication) startApp().getApplication();
		TimetableListActivity timetable = open(TimetableListActivity.class, null);
		// Opening the locked timetable shows a dialog, and its neutral button opens the code entry
		// dialog read next.
		press(latestDialog(), TestSupport.CODE);
		AlertDialog codeDialog = latestDialog();
		((EditText) codeDialog.findViewById(R.id.labeledit_edittext)).setText("FREI 2018");
		press(codeDialog, TestSupport.UNLOCK);
		// Pressing unlock closes the timetable at once, but the refusal toast appears only after
		// waitForTasks.
		assertTrue(timetable.isFinishing());
		waitForTasks();

		assertEquals(app.getString(R.string.toast_timetable_not_unlocked), ShadowToast.getTextOfLatestToast());
		assertFalse(app.isTimeTableUnlocked());
		assertFalse(TestSupport.licenseFile().exists());
	}
}
