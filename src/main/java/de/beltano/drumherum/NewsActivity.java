/*
 * Lists the festival news, with read and unread items built differently. On each resume the list
 * is rebuilt from the application's news list, reloading it first if it is empty. The number of
 * unread items is sent to an unread-count content provider. Tapping an entry adds its id to the
 * application's read list and opens NewsDetailsActivity for that id.
 */
package de.beltano.drumherum;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.beltano.drumherum.data.News;
import de.beltano.drumherum.list.EntryAdapter;
import de.beltano.drumherum.list.EntryItem;
import de.beltano.drumherum.list.Item;

import java.util.ArrayList;

/**
 * Show daily news from the festival
 *
 */
public class NewsActivity extends AppCompatActivity {

    private static String TAG = "NewsActivity";
    
	private DrumherumApplication app;
	
	/**
	 * Replaced on every onResume. The click listener reads this field when a tap happens, so it
	 * always sees the list that backs the current adapter.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();

    private ListView listView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (DrumherumApplication) getApplication();
		setContentView(R.layout.list);
        
        ListView aListView =getListView();
        aListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_dialog_background));
        aListView.setDivider(getResources().getDrawable(R.drawable.color_table_header_background));
        aListView.setDividerHeight(1);

    	final ActionBar actionBar = getSupportActionBar();   
    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);   
    	actionBar.setTitle(R.string.menu_news);   
    	actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * The ListView is looked up only once. However, a new click listener is attached on every
	 * call, including the call from setListAdapter, and the listener replaces any earlier one.
	 */
	protected ListView getListView() {
		if (listView == null) {
			listView = (ListView) findViewById(android.R.id.list);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

	            	if (!items.get(position).isSection()) {
	            	
		            	EntryItem row = (EntryItem) items .get(position);
		            	
		            	// The id is added to the read list before the details screen opens, so the
		            	// entry shows as read when this activity resumes. Duplicates are avoided
		            	// with contains.
		            	ArrayList<Integer> readList = app.getReadNews();
		            	if (!readList.contains(row.id)) {
		            		readList.add(row.id);
		            		app.setReadNews(readList);
		            	}
		            	
		            	Intent newsDetailsIntent = new Intent();
		            	newsDetailsIntent.setClass(NewsActivity.this, NewsDetailsActivity.class);
		            	newsDetailsIntent.putExtra(Constants.NEWS_ID_EXTRA, row.id);
		            	startActivity(newsDetailsIntent);
	            	}
	            }

	        });
		return listView;
	}

    /**
     * Set the adapter for the list view.
     */
    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

	@Override
	public void onResume() {
		super.onResume();

		// create the list items
		items = new ArrayList<Item>();
		String date;
		
		// An empty list triggers a reload before the list is read again below. If the reload also
		// yields nothing, the adapter is simply empty.
		if (app.getNewsList().size() == 0) {
			app.reloadNews();
		}
		ArrayList<News> newsList = app.getNewsList();

		// unread and read items are displayed differently
		ArrayList<Integer> readNews = app.getReadNews();
		int unreadCount = 0;
		for (int i=0; i<newsList.size(); i++) {
			News n = newsList.get(i);			
			// Read and unread entries differ only in the fifth EntryItem argument, false for read
			// and true for unread. For example, news ids 4, 5 and 6 with read list [5] give an
			// unreadCount of 2.
			if (readNews.contains(n.id)) {
				date = n.date + "  " + n.time;
				items.add(new EntryItem(n.id, n.getTeaser(), date, null, false, 0));
			} else {
				date = n.date + "  " + n.time;
				items.add(new EntryItem(n.id, n.getTeaser(), date, null, true, 0));
				unreadCount++;
			}
		}

        // set the actual unread count in notifier widget (only if installed)
        try
        {
            ContentValues values = new ContentValues();

            values.put("tag", "de.beltano.drumherum/de.beltano.drumherum.DrumherumActivity");
            values.put("count", unreadCount);

            // The count is tagged with a component name of this app. Any exception, such as a
            // missing provider, is caught and only logged, so the list is still shown.
            getContentResolver().insert(
                    Uri.parse("content://com.teslacoilsw.notifier/unread_count"),
                    values);
        }
        catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

		EntryAdapter adapter = new EntryAdapter(this, items);
		setListAdapter(adapter);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; return to parent activity
		    finish();
		    return true;
		default:
		    return super.onOptionsItemSelected(item);
		}

	}
	
}
