package de.beltano.drumherum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.beltano.drumherum.list.EntryItem;
import de.beltano.drumherum.list.InfoItem;
import de.beltano.drumherum.list.SectionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the tests share: starting the app as a user does, waiting for its tasks, and reading lists.
 */
final class TestSupport {

	private TestSupport() {
	}

	/** The start screen, with external storage mounted as on a phone; its permission request is answered. */
	static DrumherumActivity startApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DrumherumActivity activity = Robolectric.buildActivity(DrumherumActivity.class).setup().get();
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// the permission request's screen
		}
		return activity;
	}

	static <T extends Activity> T open(Class<T> activity, Intent intent) {
		T opened = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return opened;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the AsyncTasks queued so far, and those they queue, then runs what they posted. */
	static void waitForTasks() throws InterruptedException {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(1, TimeUnit.MINUTES);
		}
		idle();
	}

	/** The rows of a list: "# title" for a section, "i text" for an info row, else "title | subtitle". */
	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof SectionItem) {
				rows.add("# " + ((SectionItem) item).title);
			} else if (item instanceof InfoItem) {
				rows.add("i " + ((InfoItem) item).text.toString().trim());
			} else {
				rows.add(((EntryItem) item).title + " | " + ((EntryItem) item).subtitle);
			}
		}
		return rows;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** Taps row position of list and returns the intent it started. */
	static Intent tap(Activity activity, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	static void selectTab(AppCompatActivity activity, int position) {
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(position));
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static File licenseFile() {
		return new File(Environment.getExternalStorageDirectory(), Constants.LICENSE_DIR + File.separator + Constants.LICENSE_FILE);
	}

	static final int UNLOCK = DialogInterface.BUTTON_POSITIVE;
	static final int CODE = DialogInterface.BUTTON_NEUTRAL;
	static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
