package de.beltano.drumherum;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a phone would: the start screen from the manifest's launcher activity, with
 * external storage mounted, and prints what it shows. Not a test (surefire's names leave it out):
 * README's start command runs it with -Dtest=DrumherumStart.
 */
@RunWith(RobolectricTestRunner.class)
public class DrumherumStart {

	@Test
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DrumherumActivity activity = Robolectric.buildActivity(DrumherumActivity.class).setup().get();
		System.out.println("Start screen:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
