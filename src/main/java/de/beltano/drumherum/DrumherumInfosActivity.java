/*
 * Shows venue and artist information in four action-bar tabs, where selecting a tab swaps in that
 * tab's layout and rebuilds its content. The shared items field always holds the list currently on
 * screen, and each tab's click listener reads it by position when tapped. Section rows ignore
 * clicks; entry rows open a stage or artist details activity with the entry id as an intent extra.
 */
package de.beltano.drumherum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import de.beltano.drumherum.data.Area;
import de.beltano.drumherum.data.Artist;
import de.beltano.drumherum.data.Stage;
import de.beltano.drumherum.list.EntryAdapter;
import de.beltano.drumherum.list.EntryItem;
import de.beltano.drumherum.list.InfoItem;
import de.beltano.drumherum.list.Item;
import de.beltano.drumherum.list.SectionItem;

import java.util.ArrayList;

public class DrumherumInfosActivity extends AppCompatActivity implements ActionBar.TabListener {

	private DrumherumApplication app;

	private static final String TAG = DrumherumInfosActivity.class.getSimpleName();

	/**
	 * Backs whichever ListView is showing; reassigned on every tab selection, and the listeners
	 * look it up at click time, so positions always resolve against the newest list.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (DrumherumApplication) getApplication();

		setTitle(R.string.menu_drumherum);

		final ActionBar actionBar = getSupportActionBar();
		// Tab positions follow the order of the addTab calls below, which must stay in step with
		// the case numbers in onTabSelected.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setTitle(R.string.menu_drumherum);
		actionBar.setDisplayHomeAsUpEnabled(true);

		Tab tab = actionBar.newTab();
		tab.setText(R.string.menu_eat_and_drink);
		tab.setTabListener(this);
		actionBar.addTab(tab);

		Tab museumTab = actionBar.newTab();
		museumTab.setText(R.string.menu_museum);
		museumTab.setTabListener(this);
		actionBar.addTab(museumTab);

		Tab kunsthandwerkerTab = actionBar.newTab();
		kunsthandwerkerTab.setText(R.string.menu_kunsthandwerker);
		kunsthandwerkerTab.setTabListener(this);
		actionBar.addTab(kunsthandwerkerTab);

		Tab volksmusikmesseTab = actionBar.newTab();
		volksmusikmesseTab.setText(R.string.menu_volksmusikmesse);
		volksmusikmesseTab.setTabListener(this);
		actionBar.addTab(volksmusikmesseTab);
	}

	/**
	 * Nothing to undo here because onTabSelected replaces the whole content view for the next tab.
	 */
	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Reselecting the current tab keeps the existing list without rebuilding it.
	 */
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		switch (tab.getPosition()) {

		case 0:
			setContentView(R.layout.location_details);

			items = new ArrayList<Item>();

			SparseArray<Area> areas = app.getAreasMap();
			SparseArray<Stage> stages = app.getStagesMap();

			for (int i = 0; i < areas.size(); i++) {
				int areaId = areas.keyAt(i);
				if (areaId < 100) {
					// only areas with an id of 100 or above are listed here
					continue;
				}
				Area area = areas.get(areaId);
				items.add(new SectionItem(area.getDescription()));
				// Every stage is scanned for each qualifying area, so each area header is followed
				// by its stages in the stage map's key order; an area without stages still gets a
				// header with nothing under it.
				for (int j = 0; j < stages.size(); j++) {
					Stage stage = stages.get(stages.keyAt(j));
					if (stage.areaId == areaId) {
						// Stage rows carry only id and title, with no subtitle, image or category.
						items.add(new EntryItem(stage.id, stage.getTitle(), null, null, true, 0));
					}
				}
			}

			EntryAdapter adapter = new EntryAdapter(this, items);
			ListView stageList = (ListView) findViewById(R.id.locationListView);
			stageList.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_dialog_background));
			stageList.setDivider(getResources().getDrawable(R.drawable.color_table_header_background));
			stageList.setDividerHeight(1);
			stageList.setAdapter(adapter);

			stageList.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Header rows are not entries, and returning early keeps the cast to EntryItem
					// below from failing.
					if (items.get(position).isSection()) {
						return;
					}
					EntryItem entryItem = (EntryItem) items.get(position);

					Intent intent = new Intent();
					intent.setClass(DrumherumInfosActivity.this, StageDetailsActivity.class);
					intent.putExtra(Constants.STAGE_ID_EXTRA, entryItem.id);
					DrumherumInfosActivity.this.startActivity(intent);
				}
			});
			break;

		case 1:
			setContentView(R.layout.museum_details);
			TextView museumTextView = (TextView) findViewById(R.id.museumTextView);
			museumTextView.setMovementMethod(LinkMovementMethod.getInstance());
			// The resource is flattened to a plain string and then parsed as HTML; the movement
			// method set above makes its links respond to taps.
			museumTextView.setText(Html.fromHtml(getText(R.string.info_museum_message).toString()));
			break;

		case 2:
			setContentView(R.layout.kunsthandwerker_details);

			items = new ArrayList<Item>();
			// The explanatory text row comes first, ahead of any artist header.
			items.add(new InfoItem(Html.fromHtml(getText(R.string.info_kunsthandwerker_message).toString())));

			// Starting with a space means the first craftsman always opens a new header. Headers
			// only group correctly if the list is ordered by title: for titles "alpha", "Beta",
			// "bravo" the rows are A, alpha, B, Beta, bravo. A title starting with 'Ç' never opens
			// a header and falls under the previous letter's section.
			char lastArtistsInitial = ' ';
			ArrayList<Artist> artists = app.getArtistsList();
			for (int i = 0; i < artists.size(); i++) {
				Artist artist = artists.get(i);
				if (artist.category != Constants.CATEGORY_CRAFTSMAN) {
					continue;
				}
				// Titles must be non-empty, otherwise charAt(0) throws.
				char initial = Character.toUpperCase(artist.title.charAt(0));
				if (initial != Character.toUpperCase(lastArtistsInitial) && !(artist.title.charAt(0) == 'Ç')) {
					lastArtistsInitial = initial;
					items.add(new SectionItem(String.valueOf(initial)));
				}
				items.add(new EntryItem(artist.id, artist.title, artist.region, artist.imageName, true, artist.category));
			}

			// The adapter variable declared in case 0 is only reassigned here, because all cases
			// of a switch share one scope.
			adapter = new EntryAdapter(this, items);
			ListView kunsthandwerkerList = (ListView) findViewById(R.id.kunsthandwerkerListView);
			kunsthandwerkerList.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_dialog_background));
			kunsthandwerkerList.setDivider(getResources().getDrawable(R.drawable.color_table_header_background));
			kunsthandwerkerList.setDividerHeight(1);
			kunsthandwerkerList.setAdapter(adapter);

			// Both artist tabs open the same details activity and differ only in the category
			// filter used to build the list.
			kunsthandwerkerList.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (items.get(position).isSection()) {
						return;
					}

					EntryItem entryItem = (EntryItem) items.get(position);
					Intent intent = new Intent();
					intent.setClass(DrumherumInfosActivity.this, ArtistDetailsActivity.class);
					intent.putExtra(Constants.ARTIST_ID_EXTRA, entryItem.id);
					DrumherumInfosActivity.this.startActivity(intent);
				}
			});
			break;

		case 3:
			setContentView(R.layout.volksmusikmesse_details);

			items = new ArrayList<Item>();
			items.add(new InfoItem(Html.fromHtml(getText(R.string.info_volksmusikmesse_message).toString())));

			// Same grouping as the craftsman tab, with a fresh initial so headers from that tab
			// don't carry over.
			char lastExhibitorsInitial = ' ';
			ArrayList<Artist> exhibitors = app.getArtistsList();
			for (int i = 0; i < exhibitors.size(); i++) {
				Artist exhibitor = exhibitors.get(i);
				// Only exhibitors are listed here; craftsmen and other categories are skipped.
				if (exhibitor.category != Constants.CATEGORY_EXHIBITOR) {
					continue;
				}
				char initial = Character.toUpperCase(exhibitor.title.charAt(0));
				if (initial != Character.toUpperCase(lastExhibitorsInitial) && !(exhibitor.title.charAt(0) == 'Ç')) {
					lastExhibitorsInitial = initial;
					items.add(new SectionItem(String.valueOf(initial)));
				}
				items.add(new EntryItem(exhibitor.id, exhibitor.title, exhibitor.region, exhibitor.imageName, true, exhibitor.category));
			}

			adapter = new EntryAdapter(this, items);
			ListView volksmusikmesseList = (ListView) findViewById(R.id.volksmusikmesseListView);
			volksmusikmesseList.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_dialog_background));
			volksmusikmesseList.setDivider(getResources().getDrawable(R.drawable.color_table_header_background));
			volksmusikmesseList.setDividerHeight(1);
			volksmusikmesseList.setAdapter(adapter);

			volksmusikmesseList.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (items.get(position).isSection()) {
						return;
					}

					EntryItem entryItem = (EntryItem) items.get(position);
					Intent intent = new Intent();
					intent.setClass(DrumherumInfosActivity.this, ArtistDetailsActivity.class);
					intent.putExtra(Constants.ARTIST_ID_EXTRA, entryItem.id);
					DrumherumInfosActivity.this.startActivity(intent);
				}
			});

			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The up arrow enabled in onCreate simply closes this screen and returns to whatever
		// started it.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
