/*
 * Shows one news item chosen by the id in the starting intent. Opening it cancels the notification
 * with the same id and adds the id to the application's read list. It then fills the title,
 * date/time and text views if that id exists in the news map.
 */
package de.beltano.drumherum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.MenuItem;
import android.widget.TextView;

import de.beltano.drumherum.data.News;

import java.util.ArrayList;

/**
 * Show details of the daily news from the festival
 *
 */
public class NewsDetailsActivity extends AppCompatActivity {
	
    private static String TAG = "NewsDetailsActivity";

	private DrumherumApplication app;
    
    private int newsId = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.news_details);

		app = (DrumherumApplication) getApplication();
	    
    	final ActionBar actionBar = getSupportActionBar();   
    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);   
    	actionBar.setTitle(R.string.menu_news);   
    	actionBar.setDisplayHomeAsUpEnabled(true);

    	SparseArray<News> newsMap = app.getNewsMap();

		Intent myIntent = getIntent(); // gets the previously created intent
		if (myIntent != null) {
			// With no extra, the id stays 0. That value is then still used for cancelling and for
			// the read list.
			newsId = myIntent.getIntExtra(Constants.NEWS_ID_EXTRA, 0);
		}

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getBaseContext());

        // Cancelling with the news id works only because the notification for a news item is
        // posted with that id as its notification id.
        notificationManager.cancel(newsId);

    	ArrayList<Integer> readList = app.getReadNews();
    	if (!readList.contains(newsId)) {
    		readList.add(newsId);
    		app.setReadNews(readList);
    	}
    	
    	News n = newsMap.get(newsId);
    	// An unknown id leaves the three text views as the layout defines them.
    	if (n != null) {
    		((TextView)(findViewById(R.id.newsDetailsTitleTextView))).setText(n.getTitle());
    		((TextView)(findViewById(R.id.newsDetailsDateTimeTextView))).setText(n.date + "  " + n.time);
    		((TextView)(findViewById(R.id.newsDetailsTextView))).setText(n.getDescription());
    	}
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
