package de.beltano.drumherum;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import de.beltano.drumherum.utils.WebUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Downloads news and, if requested, the other data files into the app's external files directory,
 * reloads each changed data set, and then schedules the next news-only update.
 */
public class UpdateTask extends AsyncTask<String, Integer, String> {

	// tag for logging
	private static String TAG = "UpdateTask";
	
	// context used for files, preferences and the alarm
	private Context context = null;
	
	private DrumherumApplication app = null;
	
	// flag to configure if this task should also update event data / artist data
	// or only news data
	private boolean updateAllData = false;
	
	public UpdateTask(Context context, DrumherumApplication app, boolean updateAllData) {
		this.context = context;		
		this.app = app;
		this.updateAllData = updateAllData;
	}
		
	@Override
	protected String doInBackground(String... params) {
		// last modified dates for different data files are passed in 
		// as parameters
						
		// if it is possible write the file to SD card
        File dir = context.getExternalFilesDir(null);
                	        
        String sdState = Environment.getExternalStorageState();
        boolean writable = false;
        
        // target dir exists, sd card is available and state is writable
        if ((dir != null) && (sdState.equals(Environment.MEDIA_MOUNTED))) {            
            writable = true; 
        }
        
        if (writable) {
    		WebUtilities utils = new WebUtilities();
    		
    		String areasLastModified = params[0];
    		String artistsLastModified = params[1];
    		String eventsLastModified = params[2];
    		String newsLastModified = params[3];
    		String stagesLastModified = params[4];
    		String tagsLastModified = params[5];
    		
			try {
				// download file news.dat
				String content = utils.executeHttpGet(context, "https://data.example/api/app/2018/news.dat", newsLastModified, Constants.PREF_NEWS_LAST_MODIFIED_KEY);
				
				 // write file to app directory in sd card
				if (content.length() > 0) {				
					FileOutputStream fout = new FileOutputStream(new File(dir, Constants.NEWS_FILE));
					OutputStreamWriter osw = new OutputStreamWriter(fout);
					BufferedWriter bwriter = new BufferedWriter(osw);
					bwriter.write(content);
					bwriter.flush();
					bwriter.close();
					
					// after successful update, update news again to reflect changes online
					app.updateNews(false);
				}
			} catch (Exception e) {
				// if an error happens here, at least set the newsLastModified header to what we received!
				SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				
				// write out passed in header
				editor.putString(Constants.PREF_NEWS_LAST_MODIFIED_KEY, newsLastModified);
								
				// Commit to all changes now!
				editor.commit();
			}
			
			// update only news data?
			if (updateAllData == true) {
				try {
					// download file areas.dat
					String content = utils.executeHttpGet(context, "https://data.example/api/app/2018/areas.dat", areasLastModified, Constants.PREF_AREAS_LAST_MODIFIED_KEY);
					
					 // write file to app directory in sd card
					if (content.length() > 0) {				
						FileOutputStream fout = new FileOutputStream(new File(dir, Constants.AREAS_FILE));
						OutputStreamWriter osw = new OutputStreamWriter(fout);
						BufferedWriter bwriter = new BufferedWriter(osw);
						bwriter.write(content);
						bwriter.flush();
						bwriter.close();
						
						app.updateAreas();
					}
				} catch (Exception e) {
					// if an error happens here, at least set the areasLastModified header to what we received!
					SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					
					// write out passed in header
					editor.putString(Constants.PREF_AREAS_LAST_MODIFIED_KEY, areasLastModified);
									
					// Commit to all changes now!
					editor.commit();					
				}
				
				try {
					// download file artists.dat
					String content = utils.executeHttpGet(context, "https://data.example/api/app/2018/artists.dat", artistsLastModified, Constants.PREF_ARTISTS_LAST_MODIFIED_KEY);
					
					 // write file to app directory in sd card
					if (content.length() > 0) {				
						FileOutputStream fout = new FileOutputStream(new File(dir, Constants.ARTISTS_FILE));
						OutputStreamWriter osw = new OutputStreamWriter(fout);
						BufferedWriter bwriter = new BufferedWriter(osw);
						bwriter.write(content);
						bwriter.flush();
						bwriter.close();
						
						app.updateArtists();
					}
				} catch (Exception e) {
					// if an error happens here, at least set the artistsLastModified header to what we received!
					SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					
					// write out passed in header
					editor.putString(Constants.PREF_ARTISTS_LAST_MODIFIED_KEY, artistsLastModified);
									
					// Commit to all changes now!
					editor.commit();					
				}
				
				try {
					// download file events.dat
					String content = utils.executeHttpGet(context, "https://data.example/api/app/2018/events.dat", eventsLastModified, Constants.PREF_EVENTS_LAST_MODIFIED_KEY);
					
					 // write file to app directory in sd card
					if (content.length() > 0) {				
						FileOutputStream fout = new FileOutputStream(new File(dir, Constants.EVENTS_FILE));
						OutputStreamWriter osw = new OutputStreamWriter(fout);
						BufferedWriter bwriter = new BufferedWriter(osw);
						bwriter.write(content);
						bwriter.flush();
						bwriter.close();
						
						app.updateEvents();
					}
				} catch (Exception e) {
					// if an error happens here, at least set the eventsLastModified header to what we received!
					SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					
					// write out passed in header
					editor.putString(Constants.PREF_EVENTS_LAST_MODIFIED_KEY, eventsLastModified);
									
					// Commit to all changes now!
					editor.commit();					
				}
				
				try {
					// download file stages.dat
					String content = utils.executeHttpGet(context, "https://data.example/api/app/2018/stages.dat", stagesLastModified, Constants.PREF_STAGES_LAST_MODIFIED_KEY);
					
					 // write file to app directory in sd card
					if (content.length() > 0) {				
						FileOutputStream fout = new FileOutputStream(new File(dir, Constants.STAGES_FILE));
						OutputStreamWriter osw = new OutputStreamWriter(fout);
						BufferedWriter bwriter = new BufferedWriter(osw);
						bwriter.write(content);
						bwriter.flush();
						bwriter.close();
						
						app.updateStages();
					}
				} catch (Exception e) {
					// if an error happens here, at least set the stagesLastModified header to what we received!
					SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					
					// write out passed in header
					editor.putString(Constants.PREF_STAGES_LAST_MODIFIED_KEY, stagesLastModified);
									
					// Commit to all changes now!
					editor.commit();					
				}
				
				try {
					// download file tags.dat
					String content = utils.executeHttpGet(context, "https://data.example/api/app/2018/tags.dat", tagsLastModified, Constants.PREF_TAGS_LAST_MODIFIED_KEY);
					
					 // write file to app directory in sd card
					if (content.length() > 0) {				
						FileOutputStream fout = new FileOutputStream(new File(dir, Constants.TAGS_FILE));
						OutputStreamWriter osw = new OutputStreamWriter(fout);
						BufferedWriter bwriter = new BufferedWriter(osw);
						bwriter.write(content);
						bwriter.flush();
						bwriter.close();
						
						app.updateTags();
					}
				} catch (Exception e) {
					// if an error happens here, at least set the tagsLastModified header to what we received!
					SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					
					// write out passed in header
					editor.putString(Constants.PREF_TAGS_LAST_MODIFIED_KEY, tagsLastModified);
									
					// Commit to all changes now!
					editor.commit();					
				}
				
			}
        }
        
        // schedule the update service for the next news only update
    	Intent intent = new Intent(Constants.ACTION_UPDATE_NEWS);
    	intent.setClass(context, UpdateService.class);
    	// Same action, class and request code every time, so this resolves to the same
    	// PendingIntent with its extras replaced. Setting an alarm for it replaces any earlier
    	// one, so at most one update is pending.
    	PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	// get alarm manager
    	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
         
        // Hours until the next news update. It is 1 while the current time is strictly between the
        // two parsed dates. Those dates are parsed as midnight in the default time zone.
        int intervalHours = 24;  // default update interval in hours
        
        // modify the update interval depending on current date 
    	try {
    		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    		
    		Date beginPhaseDate = dateFormat.parse("15.05.2018");
    		Date endPhaseDate = dateFormat.parse("21.05.2018");
    		Date currentDate = new Date();
		
    		if ((currentDate.after(beginPhaseDate)) && (currentDate.before(endPhaseDate))) {
    			// One hour between the two dates, so news refreshes more often in that period.
    			intervalHours = 1;
    		}
        } catch (Exception e) {
        	// keep the default interval
        }
                        
        // set a one-shot alarm after the chosen interval
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalHours * 60 * 60 * 1000, pendingIntent);	    	
        
        // No result is used; the task's only effects are the files, the preferences and the alarm.
        return null;
	}	
}
