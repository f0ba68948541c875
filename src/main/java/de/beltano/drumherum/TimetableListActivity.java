/*
 * Shows the event timetable for one festival day per action-bar tab and opens an artist's details
 * when an entry is tapped. Selecting a tab or a sort menu item stores the choice in the shared
 * DrumherumApplication and calls updateListViews. That method filters the application's events to
 * the chosen day and builds the item list, either grouped under stage headers or in time order. It
 * then replaces the list adapter, which also re-registers the click handler. The items field is
 * shared state: updateListViews replaces it and the click handler indexes into it by list
 * position. While the timetable is locked, onResume shows a blocking dialog whose buttons either
 * start unlocking or close the screen.
 */
package de.beltano.drumherum;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import de.beltano.drumherum.data.Artist;
import de.beltano.drumherum.data.Event;
import de.beltano.drumherum.data.Stage;
import de.beltano.drumherum.list.EntryAdapter;
import de.beltano.drumherum.list.EntryItem;
import de.beltano.drumherum.list.Item;
import de.beltano.drumherum.list.SectionItem;
import de.beltano.drumherum.utils.EventsByStageAndTimeComparator;
import de.beltano.drumherum.utils.EventsByTimeComparator;

import java.util.ArrayList;
import java.util.Collections;

public class TimetableListActivity extends AppCompatActivity implements ActionBar.TabListener {
		
	/**
	 * Log tag; used only when an event refers to a stage id missing from the stages map.
	 */
	private static String TAG = "TimetableListActivity";
	/**
	 * Looked up lazily by getListView, so any earlier call resolves it.
	 */
	private ListView listView;
	
	/**
	 * Assigned first in onCreate, because the tab callbacks and updateListViews read it.
	 */
	private DrumherumApplication app = null;
	
	/**
	 * Day value compared with Event.date; always FIRST_DAY_THIS_YEAR plus the selected tab
	 * position.
	 */
	private int timeTableDay = Constants.FIRST_DAY_THIS_YEAR;
	
	/**
	 * Index-aligned with the adapter rows, so a click position maps straight to an item; rebuilt
	 * on each updateListViews.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();
	
	/**
	 * Updated to the application's sort mode by updateListViews; nothing in this class reads it to
	 * make a decision.
	 */
	private int displayedSortMode = 0; 
	
	/**
	 * Null until onCreateOptionsMenu runs; updateListViews skips icon updates while it is null.
	 */
	private Menu topMenu = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the tabs are added, since tab selection and updateListViews read the
        // application's stored tab and data.
        app = (DrumherumApplication)getApplication();
        
        this.setContentView(R.layout.list);
        
        // setup list view to fit app layout / background color
        ListView lv = this.getListView();
        lv.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_dialog_background));
        lv.setDivider(getResources().getDrawable(R.drawable.color_table_header_background));
        lv.setDividerHeight(1);
        
        // setup action bar for tabs
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setTitle(R.string.menu_programm);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // total of five day tabs
        // thursday
        ActionBar.Tab tab = actionBar.newTab();
        tab.setText(R.string.date_1705);
        tab.setTabListener(this);
        tab.setIcon(R.drawable.ic_tab_th);
        // The tab whose index equals the stored tab position is added selected, so the last viewed
        // day is restored.
        actionBar.addTab(tab, app.getCurrentSelectedTabStage() == 0);

        // friday
        tab = actionBar.newTab();
        tab.setText(R.string.date_1805);
        tab.setTabListener(this);
        tab.setIcon(R.drawable.ic_tab_fr);
        actionBar.addTab(tab, app.getCurrentSelectedTabStage() == 1);

        // saturday
        tab = actionBar.newTab();
        tab.setText(R.string.date_1905);
        tab.setTabListener(this);
        tab.setIcon(R.drawable.ic_tab_sa);
        actionBar.addTab(tab, app.getCurrentSelectedTabStage() == 2);

        // sunday
        tab = actionBar.newTab();
        tab.setText(R.string.date_2005);
        tab.setTabListener(this);
        tab.setIcon(R.drawable.ic_tab_su);
        actionBar.addTab(tab, app.getCurrentSelectedTabStage() == 3);

        // monday
        tab = actionBar.newTab();
        tab.setText(R.string.date_2105);
        tab.setTabListener(this);
        tab.setIcon(R.drawable.ic_tab_mo);
        actionBar.addTab(tab, app.getCurrentSelectedTabStage() == 4);
        
        // Builds the list for timeTableDay, which by now holds either its default or the value set
        // by a tab selection.
        this.updateListViews();        
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// show dialog that timetable is not enabled
		if (app.isTimeTableUnlocked() == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_timetable_not_enabled);
			builder.setMessage(this.getResources().getText(R.string.dialog_message_timetable_not_enabled));
			// Not cancelable, so the user must pick a button; each choice either unlocks, starts
			// code entry or closes the screen.
			builder.setCancelable(false);
			builder.setPositiveButton(this.getResources().getText(R.string.button_unlock), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // purchase this if in app billing is supported
			        	   if (app.isInAppBillingSupported()) {
			        		   app.launchPurchaseFlow(TimetableListActivity.this);
			        	   } else {
			        		   // simply close this screen
			        		   TimetableListActivity.this.finish();
			        	   }
			           }
			       });
			builder.setNeutralButton(this.getResources().getText(R.string.button_code), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	    // cancel current dialog box and display new one
		        	    dialog.cancel();

		        	    AlertDialog.Builder labelDialogBuilder = new AlertDialog.Builder(TimetableListActivity.this);
		  
		        		labelDialogBuilder.setTitle(R.string.dialog_title_enter_code);
		        		labelDialogBuilder.setCancelable(false);		
		        		
		        		LayoutInflater layoutInflater = LayoutInflater.from(TimetableListActivity.this);
		        		View promptView = layoutInflater.inflate(R.layout.dialog_labeledit, null);
		        		final EditText labelEdit = (EditText) promptView.findViewById(R.id.labeledit_edittext); 		
		        		
		        		labelDialogBuilder.setView(promptView);
		        		
		        		labelDialogBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
		        				TimetableListActivity.this.finish();
		        		    }
		        		});
		        		
		        		labelDialogBuilder.setPositiveButton(R.string.button_test, new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
		        				Toast.makeText(TimetableListActivity.this, R.string.toast_code_checking, Toast.LENGTH_SHORT).show();
		        				// launch task to check the entered code
		        				CheckLicenseTask task = new CheckLicenseTask(TimetableListActivity.this, app);
		        				// The entered text is the only parameter; CheckLicenseTask does
		        				// the check on its own, and the screen closes at once without
		        				// waiting for the result.
		        				task.execute(new String[]{labelEdit.getEditableText().toString()});
		        				
		        				TimetableListActivity.this.finish();
		        		    }
		        		});
		        		
		        		AlertDialog labelDialog = labelDialogBuilder.create();		
		        		labelDialog.show();        		        	    
		           }
		       });
			builder.setNegativeButton(this.getResources().getText(R.string.button_cancel), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	    dialog.cancel();
		        	    
		        	   TimetableListActivity.this.finish();
		           }
		       });
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	
    protected ListView getListView() {
        // The view is found once; later calls reuse the stored reference.
        if (listView == null) {
                listView = (ListView) findViewById(android.R.id.list);
        }

        // Runs on every call, and setListAdapter calls this method, so each list rebuild installs
        // a new listener that replaces the previous one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                        // Reads the field at click time, so the position matches the items of the
                        // most recent rebuild.
                        Item item = items.get(position);
        				
        				// ignore clicks to headers
        				if (item.isSection() == false) {
        					// find artist id for this element
        					EntryItem entry = (EntryItem)items.get(position);
        					
        					// Linear scan over all events of all days; if several share the id the
        					// last one wins, and if none matches artistId stays 0 and is still
        					// passed on.
        					ArrayList<Event> events = app.getEvents();
        					
        					int artistId = 0;
        					
        					// find corresponding event for entry and get artist id
        					for (int i=0; i < events.size(); i++) {
        						Event event = events.get(i);
        						if (event.id == entry.id) {
        							artistId = event.artistId;
        						}
        					}
        					
        					// launch artist details activity
        					Intent intent = new Intent();
        					intent.setClass(TimetableListActivity.this, ArtistDetailsActivity.class);
        					intent.putExtra(Constants.ARTIST_ID_EXTRA, artistId);
        					startActivity(intent);
        				}
                }
        });

        return listView;
    }
    
    protected void setListAdapter(ListAdapter adapter) {
        // Going through getListView also refreshes the click listener.
        getListView().setAdapter(adapter);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.timetable_sort_order_menu, menu);
		
		// Kept so updateListViews can change the sort icons after later mode changes.
		this.topMenu = menu;
		
		MenuItem sortByLocation = topMenu.findItem(R.id.menuSortLocation);
		MenuItem sortByTime = topMenu.findItem(R.id.menuSortTime);
		
		if ((sortByLocation != null) && (sortByTime != null)) {
			// The active sort mode gets the normal icon and the other the dimmed one, matching
			// what updateListViews does.
			if (app.getEventsSortMode() == Constants.SORT_MODE_LOCATION) {
				sortByLocation.setIcon(R.drawable.ic_action_sort_location);
				sortByTime.setIcon(R.drawable.ic_action_sort_time_dimmed);
			} else {
				sortByLocation.setIcon(R.drawable.ic_action_sort_location_dimmed);
				sortByTime.setIcon(R.drawable.ic_action_sort_time);				
			}			
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.menuSortLocation:
			Toast.makeText(TimetableListActivity.this, R.string.toast_sort_by_location, Toast.LENGTH_SHORT).show();
			
			// change sort mode and update displayed items
			app.setEventsSortMode(Constants.SORT_MODE_LOCATION);
			this.updateListViews();
			return true;
        case R.id.menuSortTime:
			Toast.makeText(TimetableListActivity.this, R.string.toast_sort_by_time, Toast.LENGTH_SHORT).show();

			// change sort mode and update displayed items
			app.setEventsSortMode(Constants.SORT_MODE_TIME);
			this.updateListViews();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab position is the day offset, e.g. position 2 gives FIRST_DAY_THIS_YEAR + 2.
		timeTableDay = Constants.FIRST_DAY_THIS_YEAR + tab.getPosition();
		// Stored so onCreate can reselect this tab next time.
		app.setCurrentSelectedTabStage(tab.getPosition());
		updateListViews();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	private void updateListViews() {
		// Afterwards displayedSortMode always equals the application's mode; the comparison only
		// skips a redundant assignment.
		if (displayedSortMode != app.getEventsSortMode()) {
			// remember the sort mode that is displayed now
			displayedSortMode = app.getEventsSortMode();
		}

		// new list of items to display
		items = new ArrayList<Item>();

		// get data from application
		ArrayList<Event> events = app.getEvents();
		// Both maps are keyed by id; a missing key yields null, which the loops below handle.
		SparseArray<Artist> artistsMap = app.getArtistsMap();
		SparseArray<Stage> stagesMap = app.getStagesMap();

		// create a copy of the events array that only contains the selected
		// timetable day events
		ArrayList<Event> selectedDayEvents = new ArrayList<Event>();

		for (int i = 0; i < events.size(); i++) {
			Event event = events.get(i);
			// Only events whose date equals the selected day are kept; the sorts below then work
			// on this copy, not on the application's list.
			if (event.date == timeTableDay) {
				selectedDayEvents.add(event);
			}
		}
		
		// A single timestamp for the whole rebuild, so every entry is judged upcoming or past
		// against the same moment.
		long currentMillisTime = System.currentTimeMillis();
		
		MenuItem sortByLocation = null;
		MenuItem sortByTime = null;
		
		// The menu may not exist yet on the first build; onCreateOptionsMenu sets the icons when
		// it is created.
		if (topMenu != null) {
			sortByLocation = topMenu.findItem(R.id.menuSortLocation);
			sortByTime = topMenu.findItem(R.id.menuSortTime);
		}

		// do we need to sort by location
		if (app.getEventsSortMode() == Constants.SORT_MODE_LOCATION) {
			
			if ((sortByLocation != null) && (sortByTime != null)) {
				sortByLocation.setIcon(R.drawable.ic_action_sort_location);
				sortByTime.setIcon(R.drawable.ic_action_sort_time_dimmed);
			}

			// sort by stage
			Collections.sort(selectedDayEvents, new EventsByStageAndTimeComparator());

			// A header is emitted each time the stage id differs from the previous kept event's;
			// starting at 0 means stage id 0 never gets a header.
			int lastStageId = 0;

			for (int i = 0; i < selectedDayEvents.size(); i++) {
				Event event = selectedDayEvents.get(i);

				Artist artist = artistsMap.get(event.artistId);

				// do not display areas in list
				if ((artist == null) || (artist.isArtist() == false)) {
					// Non-artist entries are skipped before the stage check, so a stage header
					// appears only when at least one artist plays there.
					continue;
				}

				if (event.stagesId != lastStageId) {
					// Updated even when the stage is unknown, so the log line below is written
					// once per run of such events rather than per event.
					lastStageId = event.stagesId;

					// retrieve stage object from its id
					Stage stage = stagesMap.get(event.stagesId);
					
					if (stage != null) {
						// add section item
						items.add(new SectionItem(stage.getTitle()));						
					} else {
						// No header for an unknown stage; its entries are still added, with a null
						// stage object.
						Log.d(TAG, "unknown stage for event: " + event.id);
					}
				}

				// check if there are tags that we can add
				if (event.tagIds.length == 0) {
					// add entry item
					EntryItem entryItem = new EntryItem(event.id, artist.title, event.time, artist.imageName, (event.eventmillisec > currentMillisTime), 0, artist, event, stagesMap.get(event.stagesId));
					items.add(entryItem);
				} else {
					// add entry item with tags
					StringBuilder tagsList = new StringBuilder();
					
					// add all tags to a string
					for (int tagInt=0; tagInt < event.tagIds.length; tagInt++) {										
						// The flag is true only for the last tag, e.g. three tags pass false,
						// false, true.
						tagsList.append(app.getTagNameForId(event.tagIds[tagInt], (tagInt >= event.tagIds.length-1)));						
					}
					
					// add entry item
					EntryItem entryItem = new EntryItem(event.id, artist.title, event.time + " " + tagsList, artist.imageName, (event.eventmillisec > currentMillisTime), 0, artist, event, stagesMap.get(event.stagesId));
					items.add(entryItem);
				}
			}
		} else {
			// sort by time
			if ((sortByLocation != null) && (sortByTime != null)) {
				sortByLocation.setIcon(R.drawable.ic_action_sort_location_dimmed);
				sortByTime.setIcon(R.drawable.ic_action_sort_time);
			}
	
			// sort by time
			Collections.sort(selectedDayEvents, new EventsByTimeComparator());

			for (int i = 0; i < selectedDayEvents.size(); i++) {
				Event event = selectedDayEvents.get(i);

				Artist artist = artistsMap.get(event.artistId);

				// do not display areas in list
				if ((artist == null) || (artist.isArtist() == false)) {
					// Same filter as the location branch.
					continue;
				}
				
				Stage stage = stagesMap.get(event.stagesId);
				
				if (stage == null) {
					// Unlike the location branch, events with an unknown stage are dropped
					// entirely, since their text needs the stage title.
					continue;
				}
				
				// check if there are tags that we can add
				if (event.tagIds.length == 0) {
					// add entry item
					EntryItem entry = new EntryItem(event.id, artist.title, event.time + " " + stage.getTitle(), artist.imageName, (event.eventmillisec > currentMillisTime), 0, artist, event, stage);
					items.add(entry);
				} else {
					// add entry item with tags
					StringBuilder tagsList = new StringBuilder();
					
					// add all tags to a string
					for (int tagInt=0; tagInt < event.tagIds.length; tagInt++) {										
						tagsList.append(app.getTagNameForId(event.tagIds[tagInt], (tagInt >= event.tagIds.length-1)));						
					}
					
					// add entry item
					EntryItem entryItem = new EntryItem(event.id, artist.title, event.time + " " + stage.getTitle() + " " + tagsList, artist.imageName, (event.eventmillisec > currentMillisTime), 0, artist, event, stage);
					items.add(entryItem);
				}
			}
		}

		// A fresh adapter over the new items list; setListAdapter also replaces the click
		// listener.
		setListAdapter(new EntryAdapter(this, items));
	}

}
