/*
 * Drives the start screen under Robolectric and checks what a user meets first: the permission
 * request, the billing state, the data loaded from the bundled files, where each button leads, and
 * which language the texts come in. Each test starts the app through TestSupport.startApp, which
 * mounts external storage and drains the intents started during setup, so later intent checks see
 * only what a click starts.
 */
package de.beltano.drumherum;

import static de.beltano.drumherum.TestSupport.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void startAsksPermissionsLoadsTheBundledDataAndOpensEveryScreen() {
		DrumherumActivity activity = startApp();
		DrumherumApplication app = (DrumherumApplication) activity.getApplication();

		// The shadow keeps only the last request, so this checks the one made during setup, and
		// the three permissions must come in exactly this order.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET }, request.requestedPermissions);
		// no licence file: billing is set up, finds no purchase, and the timetable stays locked
		assertTrue(app.isInAppBillingSupported());
		assertFalse(app.isTimeTableUnlocked());

		// These counts are the record counts of the data files shipped with the app, so editing
		// those files means updating these numbers.
		assertEquals(4, app.getAreasMap().size());
		assertEquals(9, app.getArtistsList().size());
		assertEquals(9, app.getEvents().size());
		assertEquals(5, app.getStagesMap().size());
		assertEquals(3, app.getTagsMap().size());
		assertEquals(2, app.getNewsList().size());

		// buttons and screens are parallel lists: a click on buttons[i] must start screens.get(i),
		// so a new button needs an entry at the same index in both.
		int[] buttons = { R.id.artistsButton, R.id.programmButton, R.id.drumherumButton, R.id.mitmachenButton,
				R.id.newsButton, R.id.infoButton, R.id.busButton, R.id.favsButton };
		List<Class<?>> screens = Arrays.asList(ArtistsListActivity.class, TimetableListActivity.class, DrumherumInfosActivity.class,
				WorkshopListActivity.class, NewsActivity.class, InfoActivity.class, ShuttleInfoActivity.class, FavsActivity.class);
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes intents off a queue that startApp left empty, so each
			// click's own intent is the one compared.
			assertEquals(screens.get(i).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		activity.findViewById(R.id.websiteButton).performClick();
		Intent website = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://www.festival.example/", website.getDataString());
	}

	@Test
	@Config(qualifiers = "de")
	public void germanPhoneShowsTheGermanTexts() {
		DrumherumApplication app = (DrumherumApplication) startApp().getApplication();
		assertEquals("Marktbühne", app.getStagesMap().get(1).getTitle());
		assertEquals("Bühnenänderung", app.getNewsMap().get(2).getTitle());
		assertEquals("Festgelände Nord", app.getAreasMap().get(1).getDescription());
	}

	@Test
	public void englishPhoneShowsTheEnglishTextsAndGermanWhereNoneIsGiven() {
		DrumherumApplication app = (DrumherumApplication) startApp().getApplication();
		assertEquals("Market stage", app.getStagesMap().get(1).getTitle());
		// Stage 2 and tag 3 carry no English text, so the German one is expected even on the
		// default locale.
		assertEquals("Im Hof der Stadtkirche.", app.getStagesMap().get(2).getDescription());
		assertEquals("Uraufführung", app.getTagsMap().get(3).getDescription());
		assertEquals("Stage change", app.getNewsMap().get(2).getTitle());
	}
}
