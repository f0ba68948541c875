/*
 * Shows the workshop events of one of two festival days as a tabbed list, either grouped under
 * stage headers or ordered by time, and opens the artist details when a row is tapped. Tab
 * selection sets the day and calls updateListViews, which filters the application's events by that
 * day and keeps only workshop artists. It then builds section and entry rows into the shared items
 * field and installs a fresh adapter. Sort mode lives on the application object, so the menu
 * handlers change it there and rebuild the list. onResume interrupts with a non-cancelable unlock
 * dialog whenever the timetable is still locked.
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
import android.view.MenuInflater;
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

/**
 * Activity to display Workshops
 * 
 */
public class WorkshopListActivity extends AppCompatActivity implements ActionBar.TabListener {

    /**
     * Tag for the debug message logged when an event's stage is missing from the stage map.
     */
    private static String TAG = "WorkshopListActivity";

    /**
     * Looked up lazily by getListView from the android.R.id.list view in the R.layout.list layout.
     */
    private ListView listView;

    /**
     * Assigned in onCreate; events, artist and stage maps, sort mode and tab index all come from
     * it, so no handler may run before onCreate.
     */
    private DrumherumApplication app = null;
    
    /**
     * Compared with Event.date to pick the visible day; onTabSelected overwrites it with
     * FIRST_DAY_THIS_YEAR + position + 2, e.g. the second tab (position 1) gives
     * FIRST_DAY_THIS_YEAR + 3.
     */
    private int timeTableDay = 19;
    
    /**
     * Rows currently shown, in adapter order; the click listener indexes into this field, so it
     * must be replaced together with the adapter as updateListViews does.
     */
    private ArrayList<Item> items = new ArrayList<Item>();

    /**
     * Copied from the application's sort mode at the start of updateListViews.
     */
    private int displayedSortMode = 0;
    /**
     * Set in onCreateOptionsMenu; stays null until the menu exists, and updateListViews skips icon
     * changes while it is null.
     */
    private Menu topMenu = null;

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DrumherumApplication) getApplication();
        
        setContentView(R.layout.list);
        
        ListView list = getListView();
        list.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_dialog_background));
        list.setDivider(getResources().getDrawable(R.drawable.color_table_header_background));
        list.setDividerHeight(1);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setTitle(R.string.menu_mitmachen);
        actionBar.setDisplayHomeAsUpEnabled(true);
     
        ActionBar.Tab tab = actionBar.newTab();
        tab.setText(R.string.date_1905);
        tab.setTabListener(this);
        tab.setIcon(R.drawable.ic_tab_sa);
        // The stored tab index decides which tab is added as selected; selecting it goes through
        // onTabSelected, which sets timeTableDay from its position.
        actionBar.addTab(tab, (app.getCurrentSelectedTabWorkshops() == 0));
     
        tab = actionBar.newTab();
        tab.setText(R.string.date_2005);
        tab.setTabListener(this);
        tab.setIcon(R.drawable.ic_tab_su);
        actionBar.addTab(tab, (app.getCurrentSelectedTabWorkshops() == 1));
        
        // Rebuilds the rows once more after both tabs exist, using whatever day the tab selection
        // left in timeTableDay.
        updateListViews();
    }

    /**
     * @return ListView, and if it is not attached, then it is created.
     */
    protected ListView getListView() {
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
        }

        // The listener is attached again on every call, including each setListAdapter, replacing
        // the previous one rather than stacking.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Section headers are not clickable; only EntryItem rows lead to details.
                if(!items.get(index).isSection()) {
                    EntryItem entry = (EntryItem) items.get(index);
                    ArrayList<Event> events = app.getEvents();
                    // Linear scan over all events for the one with the row's id; if several match
                    // the last wins, and with no match artistId stays 0 and is still sent.
                    int artistId = 0;
                        for (int i = 0; i < events.size(); i++) {
                            Event event = events.get(i);
                            if(event.id == entry.id) {
                                artistId = event.artistId;
                            } 
                        }
                    
                    Intent intent = new Intent();
                    intent.setClass(WorkshopListActivity.this, ArtistDetailsActivity.class);
                    intent.putExtra(Constants.ARTIST_ID_EXTRA, artistId);
                    startActivity(intent);  
                }
            }
        });
        
        return listView;
    }

    /**
     * Set the active adapter for the listview.
     * 
     * @param adapter
     *            The adapter to set for this
     */
    protected void setListAdapter(ListAdapter adapter) {
        // Going through getListView also re-attaches the click listener before the adapter is set.
        this.getListView().setAdapter(adapter);
    }
    
    
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Every resume re-checks the lock, so returning from the purchase flow or the code dialog
        // shows the dialog again while the timetable is still locked.
        if(app.isTimeTableUnlocked() == false) {
            AlertDialog.Builder lockedDialog = new AlertDialog.Builder(this);
            lockedDialog.setTitle(R.string.dialog_title_timetable_not_enabled);
            lockedDialog.setMessage(getResources().getText(R.string.dialog_message_timetable_not_enabled));
            lockedDialog.setCancelable(false);
            
            lockedDialog.setPositiveButton(getResources().getText(R.string.button_unlock), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Without in-app billing there is no purchase path, so the activity simply
                    // closes.
                    if(app.isInAppBillingSupported()) {
                        app.launchPurchaseFlow(WorkshopListActivity.this);
                    } else {
                        finish();
                    }
                     
                }
            });
            
            lockedDialog.setNeutralButton(getResources().getText(R.string.button_code), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The lock dialog is dismissed before the code dialog is built, so only one
                    // dialog is visible at a time.
                    dialog.cancel();
                    AlertDialog.Builder inputAlert = new AlertDialog.Builder(WorkshopListActivity.this);
                    inputAlert.setTitle(R.string.dialog_title_enter_code);
                    // Use an EditText view to get user input.
                    
                    inputAlert.setCancelable(false);
                    View view = LayoutInflater.from(WorkshopListActivity.this).inflate(R.layout.dialog_labeledit, null);
                    final EditText labelEdit = (EditText) view.findViewById(R.id.labeledit_edittext);                     
                    inputAlert.setView(view);
                    inputAlert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int id) {
                            finish();
                        }
                    });
                    inputAlert.setPositiveButton(R.string.button_test, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int id) {
                            // The entered text goes to CheckLicenseTask, and the activity finishes
                            // right away without waiting for the task's result.
                            new CheckLicenseTask(WorkshopListActivity.this, app).execute(labelEdit.getEditableText().toString());                        
                            finish();
                        }
                    });
                    inputAlert.create().show();
                }
            });
            
            lockedDialog.setNegativeButton(getResources().getText(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                     dialog.cancel();
                     finish();
                }
            });
                lockedDialog.create().show();
    }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.timetable_sort_order_menu, menu);
        
        // Kept so that later sort changes made in updateListViews can swap the icons of this same
        // menu.
        topMenu = menu;
        MenuItem menuItemSortLocation = topMenu.findItem(R.id.menuSortLocation);
        MenuItem menuItemSortTime = topMenu.findItem(R.id.menuSortTime);
        
        if(menuItemSortLocation != null && menuItemSortTime != null) {
            // The active sort mode gets the full icon and the other one the dimmed variant; any
            // mode other than location counts as time.
            if(app.getEventsSortMode() == Constants.SORT_MODE_LOCATION) {
                menuItemSortLocation.setIcon(R.drawable.ic_action_sort_location);
                menuItemSortTime.setIcon(R.drawable.ic_action_sort_time_dimmed);
            } else {
                menuItemSortLocation.setIcon(R.drawable.ic_action_sort_location_dimmed);
                menuItemSortTime.setIcon(R.drawable.ic_action_sort_time);
            }
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            return true;
        case R.id.menuSortLocation:
            Toast.makeText(this, R.string.toast_sort_by_location, Toast.LENGTH_SHORT).show();
            // The mode is stored on the application object rather than in this activity, then the
            // rows are rebuilt with it.
            app.setEventsSortMode(Constants.SORT_MODE_LOCATION);
            updateListViews();
            return true;  
        case R.id.menuSortTime:
            Toast.makeText(this, R.string.toast_sort_by_time , Toast.LENGTH_SHORT).show();
            app.setEventsSortMode(Constants.SORT_MODE_TIME);
            updateListViews();
            return true;
        }  
        
        return super.onOptionsItemSelected(item);
     }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        timeTableDay = Constants.FIRST_DAY_THIS_YEAR + tab.getPosition() + 2;
        // Saving the position lets onCreate reselect the same tab next time.
        app.setCurrentSelectedTabWorkshops(tab.getPosition());
        updateListViews();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        
    }
    
    private void updateListViews() {
          //enable/disabel sort mode menu icons
        if (displayedSortMode != app.getEventsSortMode()) {
            displayedSortMode = app.getEventsSortMode();
        }
       
        // A new list object rather than clearing the old one; the old adapter keeps its own list
        // until it is replaced at the end.
        items = new ArrayList<Item>();
        
        ArrayList<Event> allEvents = app.getEvents();
        SparseArray<Artist> artistsMap = app.getArtistsMap();
        SparseArray<Stage> stagesMap = app.getStagesMap();

        ArrayList<Event> events = new ArrayList<Event>();
        // get only events for selected day
        for (int i = 0; i < allEvents.size(); i++) {
            Event event = allEvents.get(i);
            // Only events whose date equals the selected day are kept; with no match the list ends
            // up empty and only the adapter is replaced.
            if (event.date == timeTableDay) {
                events.add(event);
            }
        }
        
        MenuItem menuItemSortLocation = null;
        MenuItem menuItemSortTime = null;
        
        if(topMenu != null) {
            menuItemSortLocation = topMenu.findItem(R.id.menuSortLocation);
            menuItemSortTime = topMenu.findItem(R.id.menuSortTime);
        }
 
        //calc cur time in ms       
        long currentTimeMillis = System.currentTimeMillis();
        
        //check sort mode
        if(app.getEventsSortMode() == Constants.SORT_MODE_LOCATION) {
            //enable/disabel sort mode menu icons
            if(menuItemSortLocation != null && menuItemSortTime != null) {
                menuItemSortLocation.setIcon(R.drawable.ic_action_sort_location);
                menuItemSortTime.setIcon(R.drawable.ic_action_sort_time_dimmed);
            }
            
            
            
            //sort by stage than time
            
          Collections.sort(events, new EventsByStageAndTimeComparator());
            
            
            // Starts at 0, so the first event gets a stage header unless its stagesId is itself 0;
            // because events are sorted by stage, each stage emits one header when its id changes.
            int currentStageId = 0;
            
            
            for (int c = 0; c < events.size(); c++) {
                Event event = events.get(c);
                Artist artist = artistsMap.get(event.artistId);

                    if (artist != null) {
                        
                        if(artist.isWorkshop()) {
                        
                        if (event.stagesId != currentStageId) {
                            currentStageId = event.stagesId;
                            Stage stage = stagesMap.get(event.stagesId);
                            // A stage id missing from the map produces no header, only a log
                            // entry, but its entries are still added with a null stage.
                            if (stage != null) {
                                items.add(new SectionItem(stage.getTitle()));
                            } else {
                                Log.d(TAG, "unknown stage for event: " + event.id);
                            }
                        }
                        
                        if(event.tagIds.length == 0) {
                            // The boolean marks events whose time in milliseconds is still after
                            // now, i.e. not yet started.
                            items.add(new EntryItem(event.id, artist.title, event.time, artist.imageName, event.eventmillisec > currentTimeMillis, 0, artist, event, stagesMap.get(event.stagesId)));
                        } else {
                            StringBuilder tagSuffix = new StringBuilder();
                            
                            for (int y=0; y < event.tagIds.length; y++) {
                                // Only the final index is flagged, e.g. with three tags just y = 2
                                // passes true to getTagNameForId.
                                boolean lastTag = y >= event.tagIds.length-1;
                                String tagName = app.getTagNameForId(event.tagIds[y], lastTag);
                               
                                tagSuffix.append(tagName);
                            }

                            // Row text is the time, a space, then the concatenated tag names; the
                            // stage title is left out because the section header already shows it.
                            items.add(new EntryItem(event.id, artist.title, event.time + " " + tagSuffix, artist.imageName, event.eventmillisec > currentTimeMillis, 0, artist, event, stagesMap.get(event.stagesId)));
                        }
                     }
                    } 
                }
            //sort by time
            } else {
                //enable/disabel sort mode menu icons
                if(menuItemSortLocation != null && menuItemSortTime != null) {
                    menuItemSortLocation.setIcon(R.drawable.ic_action_sort_location_dimmed);
                    menuItemSortTime.setIcon(R.drawable.ic_action_sort_time);
                }
 
                // Time mode produces no section headers; the stage title is appended to each row's
                // text instead.
                Collections.sort(events, new EventsByTimeComparator());
                for (int z = 0; z < events.size(); z++) {
                    Event e = events.get(z);
                    Artist artist =  artistsMap.get(e.artistId);
                    
                        if(artist != null && artist.isWorkshop()) {
                    Stage stage = stagesMap.get(e.stagesId);
                    // Unlike location mode, an event whose stage is missing from the map is
                    // skipped here entirely.
                    if(stage != null) {

                        if(e.tagIds.length == 0) {
                            items.add(new EntryItem(e.id, artist.title, e.time + " " + stage.getTitle(), artist.imageName, e.eventmillisec > currentTimeMillis, 0, artist, e, stage));
                        } else {
                            StringBuilder tagSuffix = new StringBuilder();
                            
                            for (int y=0; y < e.tagIds.length; y++) {
                                boolean lastTag = y >= e.tagIds.length-1;
                                String tagName = app.getTagNameForId(e.tagIds[y], lastTag);
                               
                                tagSuffix.append(tagName);
                            }


                            // Row text is time, stage title and tag names joined by spaces, e.g. a
                            // start time, then the stage name, then the tags.
                            items.add(new EntryItem(e.id, artist.title, e.time + " " + stage.getTitle() + " " + tagSuffix, artist.imageName, e.eventmillisec > currentTimeMillis, 0, artist, e, stage));
                        }
                    }
                    }
                }
                
            }

        // A new adapter over the freshly built list keeps the rows and the click listener's
        // indices in step.
        setListAdapter(new EntryAdapter(this, items));
    }
}
