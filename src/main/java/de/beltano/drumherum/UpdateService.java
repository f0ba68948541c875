package de.beltano.drumherum;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Started service that, for the news update action, runs a news-only UpdateTask from a separate
 * thread.
 */
public class UpdateService extends Service implements Runnable {

	// tag for logging
	private static final String TAG = "UpdateService"; 
	
	// current update mode for service
	private String updateMode = null;

	// reference to application class
	private DrumherumApplication app = null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
	    super.onStartCommand(intent, flags, startId);

	    // the worker thread uses the application reference, so set it first
	    app = (DrumherumApplication)this.getApplication();

	    // check action type
	    if ((intent != null) && Constants.ACTION_UPDATE_NEWS.equals(intent.getAction())) {
	    	updateMode = Constants.ACTION_UPDATE_NEWS;
	    	
	    	// do this in a thread as it may take some time
	    	Thread thread = new Thread(this);
	    	thread.start();
	    }
	    
	    return START_STICKY;
	}

	@Override
	public void run() {
		// only news updates are handled by this service
		if (Constants.ACTION_UPDATE_NEWS.equals(updateMode)) {
			// retrieve last captured last modified headers from preferences
			SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREFS_NAME_DRUMHERUM, MODE_PRIVATE);
			
			// update news data in background task		
	    	UpdateTask task = new UpdateTask(UpdateService.this, app, false);
	    	// The order must match the parameter indexes read by UpdateTask: areas, artists,
	    	// events, news, stages, tags.
	    	task.execute(new String[]{
	    			sharedPreferences.getString(Constants.PREF_AREAS_LAST_MODIFIED_KEY, null),
	    			sharedPreferences.getString(Constants.PREF_ARTISTS_LAST_MODIFIED_KEY, null),
	    			sharedPreferences.getString(Constants.PREF_EVENTS_LAST_MODIFIED_KEY, null),
	    			sharedPreferences.getString(Constants.PREF_NEWS_LAST_MODIFIED_KEY, null),
	    			sharedPreferences.getString(Constants.PREF_STAGES_LAST_MODIFIED_KEY, null),
	    			sharedPreferences.getString(Constants.PREF_TAGS_LAST_MODIFIED_KEY, null)});	    			
	    	try {
	    		// wait for the update, then the service is no longer needed
	    		task.get();
	    	} catch (Exception e) {
	    	}
		}
		stopSelf();
	}	

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}
			
}
