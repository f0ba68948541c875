/*
 * Shows a stage's title and description, looked up in the application's stages map by the id
 * passed in the intent. The maps button builds a map query from the stage's coordinates and title.
 * When the maps package is found by isAppInstalled, the intent is pinned to that app's activity;
 * otherwise the system picks a handler.
 */
package de.beltano.drumherum;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.beltano.drumherum.data.Stage;
import de.beltano.drumherum.utils.StringUtils;

import java.net.URLEncoder;

/**
 * Show details of the stages
 *
 */
public class StageDetailsActivity extends AppCompatActivity {
	
    private static String TAG = "StageDetailsActivity";

	private DrumherumApplication app;
    
    private int stageId = 0;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.stage_details);

		app = (DrumherumApplication) getApplication();
	    
		
    	final ActionBar actionBar = getSupportActionBar();   
    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);   
    	actionBar.setTitle(R.string.menu_stage);   
    	actionBar.setDisplayHomeAsUpEnabled(true);

		Intent myIntent = getIntent(); // gets the previously created intent
		if (myIntent != null) {
			// With no extra, the id defaults to 0, which is then looked up like any other key.
			stageId = myIntent.getIntExtra(Constants.STAGE_ID_EXTRA, 0);
		}
		
		SparseArray<Stage> stagesMap = app.getStagesMap();
		final Stage s = stagesMap.get(stageId);

		((TextView)findViewById(R.id.stageDetailsHeaderTextView)).setText(s.getTitle());
		((TextView)findViewById(R.id.stageDetailsDescriptionTextView)).setText(s.getDescription());        
		((Button) findViewById(R.id.stageDetailsMapsButton)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				

				
				// The button does nothing unless both coordinates are non-empty strings.
				if (s != null && StringUtils.isNotEmpty(s.lon) && StringUtils.isNotEmpty(s.lat)) {
					// The query is the longitude, then the latitude, then a space and the
					// URL-encoded title inside %22 marks, the encoded form of double quotes,
					// followed by the dirflg parameter.
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q="+s.lon+","+s.lat+ " (%22"+URLEncoder.encode(s.getTitle())+"%22)" + "&dirflg=w"));
					String packageName =  "com.google.android.apps.maps";

					if(isAppInstalled(packageName))
						mapIntent.setClassName(packageName, "com.google.android.maps.MapsActivity");

					// If no activity can handle the intent, the exception is dropped and the tap
					// has no effect.
					try {
					    startActivity(mapIntent);
					} catch (ActivityNotFoundException ex) {
					}
				}			
			}
        });            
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
	


    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getApplicationContext().getPackageManager();
        boolean installed = false;
        try {
           // getPackageInfo throws NameNotFoundException for a package that is not installed,
           // which leaves installed false.
           pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
           installed = true;
        } catch (PackageManager.NameNotFoundException e) {
           installed = false;
        }
        return installed;
    }
}
