/*
 * Opens each screen reachable from the start screen over the bundled data and checks what it shows
 * and where taps lead. A fresh app is started before every test, and a test changes favourites,
 * unlock state or sort mode through the application before opening a screen. Lists are compared
 * through TestSupport.rows, where a section row starts with "#", an info row with "i", and an
 * entry reads "title | subtitle". Tap positions count section and info rows too. Taps and clicks
 * are checked through the intent they start rather than by opening the next screen.
 */
package de.beltano.drumherum;

import static de.beltano.drumherum.TestSupport.latestDialog;
import static de.beltano.drumherum.TestSupport.list;
import static de.beltano.drumherum.TestSupport.open;
import static de.beltano.drumherum.TestSupport.press;
import static de.beltano.drumherum.TestSupport.rows;
import static de.beltano.drumherum.TestSupport.selectTab;
import static de.beltano.drumherum.TestSupport.startApp;
import static de.beltano.drumherum.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import de.beltano.drumherum.list.EntryItem;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens the start screen opens, over the bundled data, on an English phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Set by start before each test, so state changed in one test does not reach the next.
	 */
	private DrumherumApplication app;

	@Before
	public void start() {
		app = (DrumherumApplication) startApp().getApplication();
	}

	/**
	 * Builds the intent that a details screen reads its id from.
	 */
	private static Intent withExtra(String key, int value) {
		return new Intent().putExtra(key, value);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int visibility(android.app.Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void artistsListHasALetterSectionPerInitialAndOpensTheArtist() {
		ArtistsListActivity activity = open(ArtistsListActivity.class, null);
		// "brassband Ost" sorts among the B titles because artists are compared ignoring case.
		assertEquals(Arrays.asList("# A", "Alpenklang | Tirol", "# B", "Blechhaufen | Franken", "brassband Ost | Sachsen",
				"# Z", "Zitherfreunde | Bayern"), rows(list(activity)));
		// Position 4 counts the two section rows before it, so it is brassband Ost, artist 3.
		Intent details = tap(activity, list(activity), 4);
		assertEquals(ArtistDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(3, details.getIntExtra(Constants.ARTIST_ID_EXTRA, 0));
	}

	@Test
	public void artistDetailsShowMembersTextsLinksAndStageTimesOnceUnlocked() {
		// While the timetable is locked the stage times list is hidden.
		ArtistDetailsActivity locked = open(ArtistDetailsActivity.class, withExtra(Constants.ARTIST_ID_EXTRA, 1));
		assertEquals(View.GONE, visibility(locked, R.id.locationListView));

		app.setTimeTableUnlocked(true);
		ArtistDetailsActivity activity = open(ArtistDetailsActivity.class, withExtra(Constants.ARTIST_ID_EXTRA, 1));
		assertEquals("Alpenklang", text(activity, R.id.bandNameTextView));
		assertEquals("Anna Huber (Hackbrett)\nSepp Maier (Tuba)", text(activity, R.id.membersTextView).trim());
		assertEquals("Vier Musiker aus Tirol.\nSeit 1998 unterwegs.", text(activity, R.id.bandInfo1TextView));
		assertEquals("Neue CD 2018.", text(activity, R.id.bandInfo3TextView));

		ListView times = (ListView) activity.findViewById(R.id.locationListView);
		assertEquals(View.VISIBLE, times.getVisibility());
		// Each stage time shows the stage as title and the day and time as subtitle. Position 1 is
		// the churchyard, stage 2.
		assertEquals(Arrays.asList("Market stage | Donnerstag, 20:00 Uhr", "Churchyard | Samstag, 18:00 Uhr"), rows(times));
		Intent stage = tap(activity, times, 1);
		assertEquals(StageDetailsActivity.class.getName(), stage.getComponent().getClassName());
		assertEquals(2, stage.getIntExtra(Constants.STAGE_ID_EXTRA, 0));

		activity.findViewById(R.id.webLinkImageView).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.alpenklang.example", web.getDataString());

		// The star toggles: the first click adds artist 1 with a toast, and the second removes it
		// again.
		activity.findViewById(R.id.favImageView).performClick();
		assertEquals(Arrays.asList(1), app.getFavs());
		assertEquals(app.getString(R.string.toast_added_to_favs), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.favImageView).performClick();
		assertTrue(app.getFavs().isEmpty());
	}

	@Test
	public void artistWithoutLinksHidesTheLinkRowAndOtherCategoriesShowOnlyTheirText() {
		ArtistDetailsActivity artist = open(ArtistDetailsActivity.class, withExtra(Constants.ARTIST_ID_EXTRA, 2));
		// An artist with no links hides the whole link row but keeps the star.
		assertEquals(View.GONE, visibility(artist, R.id.socialButtonsLayout));
		assertEquals(View.VISIBLE, visibility(artist, R.id.favImageView));

		// Artist 7 is of another category: only its first text shows, and the members, star,
		// further texts and stage times are all hidden.
		ArtistDetailsActivity exhibitor = open(ArtistDetailsActivity.class, withExtra(Constants.ARTIST_ID_EXTRA, 7));
		assertEquals("Geigen und Bratschen.", text(exhibitor, R.id.bandInfo1TextView));
		for (int hidden : new int[] { R.id.membersTextView, R.id.favImageView, R.id.bandInfo1HeaderTextView, R.id.bandInfo2TextView,
				R.id.bandInfo3TextView, R.id.locationListView }) {
			assertEquals(View.GONE, visibility(exhibitor, hidden));
		}
	}

	@Test
	public void favouritesListTheFavouriteArtistsAndDropOnesRemovedMeanwhile() {
		// Added as 2 then 1, yet the list shows title order, so Alpenklang comes first and
		// position 1 is artist 2.
		app.addFavorite(2);
		app.addFavorite(1);
		ActivityController<FavsActivity> controller = Robolectric.buildActivity(FavsActivity.class).setup();
		FavsActivity activity = controller.get();
		assertEquals(Arrays.asList("Alpenklang | Tirol", "Blechhaufen | Franken"), rows(list(activity)));
		assertEquals(2, tap(activity, list(activity), 1).getIntExtra(Constants.ARTIST_ID_EXTRA, 0));

		app.removeFavorite(1);
		// Pause and resume rebuild the list, so the artist removed meanwhile is gone without
		// reopening the screen.
		controller.pause().resume();
		assertEquals(Arrays.asList("Blechhaufen | Franken"), rows(list(activity)));
	}

	@Test
	public void timetableShowsEachDayByStageOrByTimeAndOpensTheArtist() {
		app.setTimeTableUnlocked(true);
		TimetableListActivity activity = open(TimetableListActivity.class, null);
		// Unlocked beforehand, so no lock dialog appears. The five tabs are the festival days 17
		// to 21.
		assertNull(latestDialog());
		assertEquals(5, activity.getSupportActionBar().getTabCount());
		// the set after midnight belongs to the evening before
		assertEquals(Arrays.asList("# Market stage", "Alpenklang | 20:00 Dance music", "Zitherfreunde | 01:30", "# Churchyard",
				"Blechhaufen | 22:00"), rows(list(activity)));

		// Time order drops the stage sections, moves the stage name into the subtitle and sorts by
		// start instant, so the 01:30 set comes last. The chosen mode is stored in the
		// application.
		shadowOf(activity).clickMenuItem(R.id.menuSortTime);
		assertEquals(Constants.SORT_MODE_TIME, app.getEventsSortMode());
		assertEquals(Arrays.asList("Alpenklang | 20:00 Market stage Dance music", "Blechhaufen | 22:00 Churchyard",
				"Zitherfreunde | 01:30 Market stage"), rows(list(activity)));

		// Tab 1 is the second day, with a single event whose tags follow the stage.
		selectTab(activity, 1);
		assertEquals(Arrays.asList("brassband Ost | 19:00 Market stage Dance music, Uraufführung"), rows(list(activity)));
		Intent details = tap(activity, list(activity), 0);
		assertEquals(ArtistDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(3, details.getIntExtra(Constants.ARTIST_ID_EXTRA, 0));

		// Back to stage order on the same tab: a stage section appears and the stage name leaves
		// the subtitle.
		shadowOf(activity).clickMenuItem(R.id.menuSortLocation);
		assertEquals(Arrays.asList("# Market stage", "brassband Ost | 19:00 Dance music, Uraufführung"), rows(list(activity)));
		// the workshop and the day outside 17 to 21 never show
		selectTab(activity, 4);
		// Tab 4 is the last day, and only the churchyard set remains on it.
		assertEquals(Arrays.asList("# Churchyard", "Zitherfreunde | 12:00"), rows(list(activity)));
	}

	@Test
	public void workshopsShowTheirTwoDays() {
		app.setTimeTableUnlocked(true);
		WorkshopListActivity activity = open(WorkshopListActivity.class, null);
		// Workshops have two day tabs. Stage order shows the tent as a section, and time order on
		// the second day puts the tent into the subtitle.
		assertEquals(2, activity.getSupportActionBar().getTabCount());
		assertEquals(Arrays.asList("# Tent by the river", "Jodelkurs | 14:00 For children"), rows(list(activity)));
		selectTab(activity, 1);
		shadowOf(activity).clickMenuItem(R.id.menuSortTime);
		assertEquals(Arrays.asList("Tanzworkshop | 11:00 Tent by the river Dance music"), rows(list(activity)));
		// Tapping the workshop opens its entry in the artist details, id 6.
		assertEquals(6, tap(activity, list(activity), 0).getIntExtra(Constants.ARTIST_ID_EXTRA, 0));
	}

	@Test
	public void lockDialogOffersPurchaseCodeAndCancel() {
		TimetableListActivity cancelled = open(TimetableListActivity.class, null);
		// Without an unlock, opening the timetable shows the lock dialog, and cancelling it
		// finishes the screen.
		assertEquals(app.getString(R.string.dialog_title_timetable_not_enabled), shadowOf(latestDialog()).getTitle());
		press(latestDialog(), TestSupport.CANCEL);
		assertTrue(cancelled.isFinishing());

		// the billing stand-in answers "user cancelled": the screen stays, and stays locked
		WorkshopListActivity purchase = open(WorkshopListActivity.class, null);
		// The purchase answers with result 1 as a toast. The screen stays open and the timetable
		// stays locked.
		press(latestDialog(), TestSupport.UNLOCK);
		assertEquals("OnPurchaseFinished result: 1", ShadowToast.getTextOfLatestToast());
		assertFalse(purchase.isFinishing());
		assertFalse(app.isTimeTableUnlocked());

		WorkshopListActivity code = open(WorkshopListActivity.class, null);
		// The code button replaces the lock dialog with the code entry dialog, and cancelling that
		// also finishes the screen.
		press(latestDialog(), TestSupport.CODE);
		assertEquals(app.getString(R.string.dialog_title_enter_code), shadowOf(latestDialog()).getTitle());
		press(latestDialog(), TestSupport.CANCEL);
		assertTrue(code.isFinishing());
	}

	@Test
	public void newsListShowsNewestFirstAndDimsReadNewsWhichDetailsShow() {
		ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
		NewsActivity activity = controller.get();
		// Newest first: news 2 above news 1.
		assertEquals(Arrays.asList("Blechhaufen plays in the churchyard. | 17.05.2018  18:30", "The festival starts soon. | 15.05.2018  10:00"),
				rows(list(activity)));
		// Tapping position 1 opens news 1.
		Intent details = tap(activity, list(activity), 1);
		assertEquals(1, details.getIntExtra(Constants.NEWS_ID_EXTRA, 0));
		// Once the list is rebuilt on resume, the opened news shows as read (inactive, so dimmed)
		// while the other stays active.
		controller.pause().resume();
		assertTrue(((EntryItem) list(activity).getAdapter().getItem(0)).active);
		assertFalse(((EntryItem) list(activity).getAdapter().getItem(1)).active);

		NewsDetailsActivity news = open(NewsDetailsActivity.class, details);
		assertEquals("Welcome", text(news, R.id.newsDetailsTitleTextView));
		assertEquals("15.05.2018  10:00", text(news, R.id.newsDetailsDateTimeTextView));
		// The details screen shows the title, the date and time, and the text with its breaks as
		// newlines.
		assertEquals("Music plays from 17 to 21 May.\nSee you there.", text(news, R.id.newsDetailsTextView));
	}

	@Test
	public void festivalInfosListPlacesMuseumCraftsmenAndExhibitors() {
		DrumherumInfosActivity activity = open(DrumherumInfosActivity.class, null);
		ListView places = (ListView) activity.findViewById(R.id.locationListView);
		// Place rows carry no subtitle, which rows prints as null. Position 1 is the market
		// stalls, stage 4.
		assertEquals(Arrays.asList("# Food & drink at the market", "Market stalls | null", "# Beer garden", "Beer garden at the gate | null"),
				rows(places));
		assertEquals(4, tap(activity, places, 1).getIntExtra(Constants.STAGE_ID_EXTRA, 0));

		selectTab(activity, 1);
		assertTrue(text(activity, R.id.museumTextView).startsWith("Museum"));

		selectTab(activity, 2);
		ListView craftsmen = (ListView) activity.findViewById(R.id.kunsthandwerkerListView);
		// The craftsmen list begins with an info row, which is disabled because InfoItem counts as
		// a section. Position 2 is the first craftsman, artist 9.
		assertEquals(Arrays.asList("i Kunsthandwerker\nHandwerk zum Zuschauen und Mitnehmen.", "# D", "Drechslerei Holz | Franken", "# K",
				"Korbflechterei Weide | Oberpfalz"), rows(craftsmen));
		assertFalse(craftsmen.getAdapter().isEnabled(0));
		assertEquals(9, tap(activity, craftsmen, 2).getIntExtra(Constants.ARTIST_ID_EXTRA, 0));

		selectTab(activity, 3);
		ListView exhibitors = (ListView) activity.findViewById(R.id.volksmusikmesseListView);
		// Exhibitors start after their own header rows, so the first exhibitor sits at position 2.
		assertEquals("Geigenbau Klein | Mittenwald", rows(exhibitors).get(2));
		assertEquals(7, tap(activity, exhibitors, 2).getIntExtra(Constants.ARTIST_ID_EXTRA, 0));
	}

	@Test
	public void infoShowsTextLocationsParkAndRideAndTheContactPage() {
		InfoActivity activity = open(InfoActivity.class, null);
		assertTrue(text(activity, R.id.infoDetailsTextView).startsWith("Drumherum 2018"));

		selectTab(activity, 1);
		ListView locations = (ListView) activity.findViewById(R.id.locationListView);
		// Locations are grouped under their area. Position 2 is the tent by the river, stage 3.
		assertEquals(Arrays.asList("# Festival grounds north", "Market stage | null", "Tent by the river | null", "# Old town",
				"Churchyard | null"), rows(locations));
		assertEquals(3, tap(activity, locations, 2).getIntExtra(Constants.STAGE_ID_EXTRA, 0));

		selectTab(activity, 2);
		assertTrue(text(activity, R.id.prDetailsTextView).startsWith("Park & Ride"));

		selectTab(activity, 3);
		WebView contact = (WebView) activity.findViewById(R.id.webviewContent);
		// The last tab loads the contact page into a web view.
		assertEquals("https://info.festival.example/api/app/kontakt", shadowOf(contact).getLastLoadedUrl());
	}

	@Test
	public void shuttlePageLoadsHttpsAndHandsOtherLinksOn() {
		ShuttleInfoActivity activity = open(ShuttleInfoActivity.class, null);
		WebView page = (WebView) activity.findViewById(R.id.webviewContent);
		assertEquals("https://info.festival.example/api/app/fahrplan", shadowOf(page).getLastLoadedUrl());

		// An https link is loaded in the same web view, and the client returns true because it
		// handled it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://info.festival.example/api/app/linie2"));
		assertEquals("https://info.festival.example/api/app/linie2", shadowOf(page).getLastLoadedUrl());
		// A tel: link is not loaded; it is handed on as an intent to another app.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:0911123"));
		assertEquals("tel:0911123", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void stageDetailsOpenTheMapOnlyWithCoordinates() {
		StageDetailsActivity activity = open(StageDetailsActivity.class, withExtra(Constants.STAGE_ID_EXTRA, 1));
		assertEquals("Market stage", text(activity, R.id.stageDetailsHeaderTextView));
		assertEquals("The big stage on the market square.\nRoofed.", text(activity, R.id.stageDetailsDescriptionTextView));
		activity.findViewById(R.id.stageDetailsMapsButton).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// With coordinates the map button starts a view intent whose query carries the coordinates
		// and the quoted stage name.
		assertEquals("https://maps.google.com/maps?q=11.0712,49.4521 (%22Market+stage%22)&dirflg=w", map.getDataString());

		// Stage 5 has no coordinates, so the button starts nothing.
		StageDetailsActivity noCoordinates = open(StageDetailsActivity.class, withExtra(Constants.STAGE_ID_EXTRA, 5));
		noCoordinates.findViewById(R.id.stageDetailsMapsButton).performClick();
		assertNull(shadowOf(noCoordinates).getNextStartedActivity());
	}
}
