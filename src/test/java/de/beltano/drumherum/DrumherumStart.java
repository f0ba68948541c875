/*
 * Runs the app headless against a local StandInServer that serves a temporary copy of the data
 * folder, and prints what a user would meet. It prints the start screen's visible texts, the
 * counts of loaded data, the files downloaded to external storage, the next alarm and any
 * notifications, then starts the screen a second time. When the drumherum.news property is set, it
 * swaps in a news file and fires the alarm's service. When the drumherum.code property is set, it
 * enters the code in the timetable's lock dialog. The server is stopped however the run ends.
 */
package de.beltano.drumherum;

import static de.beltano.drumherum.TestSupport.waitForTasks;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Starts the app as a phone would, against the stand-in server (stubs/) serving a copy of the
 * folder -Ddrumherum.folder (default src/main/assets): the start screen from the manifest's
 * launcher activity, with external storage mounted, and what its UpdateTask loaded; then a second
 * start of the screen. With -Ddrumherum.news=FILE the festival posts FILE as its news.dat and the
 * news alarm fires; with -Ddrumherum.code=CODE the code is entered in the timetable's lock dialog.
 * Not a test (surefire's names leave it out): README's start command runs it with -Dtest=DrumherumStart.
 */
@RunWith(RobolectricTestRunner.class)
public class DrumherumStart {

	@Test
	public void start() throws Exception {
		// The folder is copied so that replacing news.dat later never touches the source folder.
		File folder = Files.createTempDirectory("drumherum-server").toFile();
		FileUtils.copyDirectory(new File(System.getProperty("drumherum.folder", "src/main/assets")), folder);
		StandInServer server = new StandInServer(folder);
		try {
			DrumherumActivity activity = TestSupport.startApp();
			System.out.println("Start screen:");
			print(activity.getWindow().getDecorView());
			// The counts below are only complete once the start screen's background tasks have
			// finished.
			waitForTasks();
			DrumherumApplication app = (DrumherumApplication) activity.getApplication();
			System.out.println("Loaded: " + app.getAreasMap().size() + " areas, " + app.getArtistsList().size() + " artists, "
					+ app.getEvents().size() + " events, " + app.getStagesMap().size() + " stages, "
					+ app.getTagsMap().size() + " tags, " + app.getNewsList().size() + " news");
			File files = app.getExternalFilesDir(null);
			for (File file : FileUtils.listFiles(files, null, true)) {
				System.out.println("  downloaded " + files.toPath().relativize(file.toPath()));
			}
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			// Assumes the start scheduled an alarm. Its PendingIntent is kept so the same intent
			// can drive the service later.
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
			System.out.println("Alarm set: " + alarmIntent.getAction() + " for " + alarmIntent.getComponent().getShortClassName()
					+ " in " + (alarm.triggerAtTime - System.currentTimeMillis() + 59999) / 60000 + " min");
			printNotifications(app);

			System.out.println("Second start:");
			TestSupport.startApp();
			waitForTasks();

			String news = System.getProperty("drumherum.news");
			if (news != null) {
				System.out.println("The festival posts " + news + "; the news alarm fires:");
				// The server now serves the given file as the festival's news file, replacing the
				// copied one.
				Files.copy(new File(news).toPath(), new File(folder, Constants.NEWS_FILE).toPath(), StandardCopyOption.REPLACE_EXISTING);
				// Starts the update service with the intent the alarm carries, as if the alarm had
				// fired.
				Robolectric.buildService(UpdateService.class, alarmIntent).create().startCommand(0, 1);
				Thread.sleep(1000);
				waitForTasks();
				for (StatusBarNotification notification : printNotifications(app)) {
					// Each notification's id is passed as the news id, and the read state printed
					// after opening shows whether opening marked it read.
					Robolectric.buildActivity(NewsDetailsActivity.class,
							new Intent().putExtra(Constants.NEWS_ID_EXTRA, notification.getId())).setup();
					System.out.println("  opened news " + notification.getId() + ": read " + app.getReadNews().contains(notification.getId()));
				}
				// Printed again to show which notifications remain after the news items were
				// opened.
				printNotifications(app);
			}

			String code = System.getProperty("drumherum.code");
			if (code != null) {
				// The timetable is still locked, so opening it shows the lock dialog, which is
				// taken as the latest dialog.
				Robolectric.buildActivity(TimetableListActivity.class).setup();
				AlertDialog lock = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				System.out.println("Timetable: dialog \"" + shadowOf(lock).getTitle() + "\", voucher code " + code);
				// The neutral button leads to code entry. After idling, the latest dialog is the
				// one holding the labeledit text field.
				lock.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
				TestSupport.idle();
				AlertDialog codeDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				((EditText) codeDialog.findViewById(R.id.labeledit_edittext)).setText(code);
				codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				TestSupport.idle();
				// The code check runs as a task, so it must finish before the toast, the unlock
				// flag and the licence file are printed.
				waitForTasks();
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast() + "; unlocked " + app.isTimeTableUnlocked()
						+ "; licence file " + TestSupport.licenseFile().exists());
			}
		} finally {
			// Runs even when a step above throws, so the server never outlives the run.
			server.stop();
		}
	}

	/**
	 * Prints the title of each active notification and returns them, so the news branch can open
	 * each one by its id.
	 */
	private static Collection<StatusBarNotification> printNotifications(Context context) {
		ArrayList<StatusBarNotification> shown = new ArrayList<>();
		for (StatusBarNotification notification : ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
			shown.add(notification);
			System.out.println("  notification " + notification.getId() + ": " + notification.getNotification().extras.get("android.title"));
		}
		System.out.println("  " + shown.size() + " notification(s)");
		return shown;
	}

	private static void print(View view) {
		// Walks the view tree depth first and prints only visible text views; views that are
		// neither a text view nor a group print nothing.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
