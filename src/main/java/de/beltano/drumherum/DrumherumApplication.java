/*
 * Keeps the festival data (areas, artists, events, news, stages, tags) in memory for the whole
 * process, loaded line by line from .dat files and exposed through getters. Each update method
 * prefers a copy in the app's external files directory, deletes it when it was modified before
 * Constants.LAST_YEAR, and otherwise falls back to the bundled asset of the same name. The parsed
 * result then replaces the old collection through its setter. Sort modes, read news ids, favorites
 * and the unlocked flag are saved to SharedPreferences when they change and restored by
 * loadSettings and loadFavorites. The timetable unlock comes either from in-app billing
 * (startPayment, then launchPurchaseFlow) or from a key file holding a SHA-1 hash of the device
 * id.
 */
package de.beltano.drumherum;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import de.beltano.drumherum.data.Area;
import de.beltano.drumherum.data.Artist;
import de.beltano.drumherum.data.Event;
import de.beltano.drumherum.data.News;
import de.beltano.drumherum.data.Stage;
import de.beltano.drumherum.data.Tag;
import de.beltano.drumherum.utils.ArtistsByTitleComparator;
import de.beltano.drumherum.utils.IabHelper;
import de.beltano.drumherum.utils.IabResult;
import de.beltano.drumherum.utils.Inventory;
import de.beltano.drumherum.utils.NewsByIdComparator;
import de.beltano.drumherum.utils.Purchase;
import de.beltano.drumherum.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;

/**
 * As the Application object, one instance lives as long as the process, so every component that
 * reaches it through the application context shares the same lists, maps and flags.
 */
public class DrumherumApplication extends Application {

	private static String TAG = "DrumherumApplication";
	
	/**
	 * Created only in startPayment and null before that, so launchPurchaseFlow relies on
	 * startPayment having run first.
	 */
	IabHelper iabHelper;
	/**
	 * Set only from the billing setup callback, so it reads false until that asynchronous setup
	 * has succeeded.
	 */
	private boolean inAppBillingSupported = false;
	/**
	 * SKU of the unlock item, read from a string resource in startPayment and compared against the
	 * inventory and against finished purchases.
	 */
	private String licenseValue = null;
	
	/* request code for the purchase flow */
    static final int RC_REQUEST = 10001;

	/**
	 * Remembered tab positions for the stage, workshop and favorites screens; they live in memory
	 * only, because the setters do not persist them.
	 */
	private int currentSelectedTabStage;
	private int currentSelectedTabWorkshops;
	private int currentSelectedTabFavs;

	/**
	 * Id-keyed lookup maps; the lists hold the same objects in sorted order. The update methods
	 * replace all of them wholesale, so a reference fetched earlier through a getter keeps
	 * pointing at the old data.
	 */
	private SparseArray<Area> areasMap = new SparseArray<Area>();
	private ArrayList<Artist> artistsList = new ArrayList<Artist>();
	private SparseArray<Artist> artistsMap = new SparseArray<Artist>();
	private ArrayList<Event> events = new ArrayList<Event>();
	private SparseArray<Stage> stagesMap = new SparseArray<Stage>();
	private ArrayList<News> newsList = new ArrayList<News>();
	private SparseArray<News> newsMap = new SparseArray<News>();
	/**
	 * Ids of news items already read; updateNews compares the loaded news against it to count
	 * unread items.
	 */
	private ArrayList<Integer> readNews = new ArrayList<Integer>();
	private SparseArray<Tag> tagsMap = new SparseArray<Tag>();
	
	
	// sort modes
	private int eventsSortMode = Constants.SORT_MODE_LOCATION;
	/**
	 * Defaults that apply until loadSettings reads the stored sort modes.
	 */
	private int favsSortMode = Constants.SORT_MODE_NAME;
	
	// list of favs (contains ids of artists)
	private ArrayList<Integer> favs = new ArrayList<Integer>();
	
	/**
	 * Persisted under the literal preference file name and key that loadSettings reads back; both
	 * the key file path and the billing path set it.
	 */
	private boolean timeTableUnlocked;

	public boolean isTimeTableUnlocked() {
		return timeTableUnlocked;
	}

	/**
	 * apply() writes asynchronously, so the field set first is the value to read immediately
	 * afterwards.
	 */
	public void setTimeTableUnlocked(boolean timeTableUnlocked) {
		this.timeTableUnlocked = timeTableUnlocked;
		SharedPreferences settings = getSharedPreferences(
				"de.beltano.drumherum", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		edit.putBoolean("timetable_unlocked_2018_mode", this.timeTableUnlocked);
		edit.apply();	}

	public int getCurrentSelectedTabStage() {
		return currentSelectedTabStage;
	}

	public void setCurrentSelectedTabStage(int currentSelectedTabStage) {
		this.currentSelectedTabStage = currentSelectedTabStage;
	}

	public int getCurrentSelectedTabWorkshops() {
		return this.currentSelectedTabWorkshops;
	}

	public void setCurrentSelectedTabWorkshops(int currentSelectedTabWorkshops) {
		this.currentSelectedTabWorkshops = currentSelectedTabWorkshops;
	}

	public int getCurrentSelectedTabFavs() {
		return this.currentSelectedTabFavs;
	}
	
	public void setCurrentSelectedTabFavs(int currentSelectedTabFavs) {
		this.currentSelectedTabFavs = currentSelectedTabFavs;
	}

	public SparseArray<Area> getAreasMap() {
		return areasMap;
	}

	public void setAreasMap(SparseArray<Area> areasMap) {
		this.areasMap = areasMap;
	}

	public ArrayList<Artist> getArtistsList() {
		return artistsList;
	}

	public void setArtistsList(ArrayList<Artist> artistsList) {
		this.artistsList = artistsList;
	}

	public SparseArray<Artist> getArtistsMap() {
		return artistsMap;
	}

	public void setArtistsMap(SparseArray<Artist> artistsMap) {
		this.artistsMap = artistsMap;
	}

	public ArrayList<Event> getEvents() {
		return events;
	}
	public void setEvents(ArrayList<Event> events) {
		this.events = events;
	}
	
	public SparseArray<Stage> getStagesMap() {
		return stagesMap;
	}

	public void setStagesMap(SparseArray<Stage> stagesMap) {
		this.stagesMap = stagesMap;
	}

	public SparseArray<Tag> getTagsMap() {
		return tagsMap;
	}

	public void setTagsMap(SparseArray<Tag> tagsMap) {
		this.tagsMap = tagsMap;
	}

	/**
	 * Appends ", " unless the tag is last, so callers can concatenate results: tags 3 "Jazz" and 5
	 * "Funk" give "Jazz, " + "Funk" = "Jazz, Funk". An unknown id yields an empty string with no
	 * separator.
	 */
	public String getTagNameForId(int tagid, boolean isLastInList) {
		String retVal = "";
		if (tagsMap != null) {
			if (tagsMap.get(tagid) != null) {
				retVal = tagsMap.get(tagid).getDescription();
				if (!isLastInList) {
					retVal = retVal + ", ";
				}
			}
		}
		return retVal;
	}
	
	public ArrayList<News> getNewsList() {
		return newsList;
	}

	public void setNewsList(ArrayList<News> newsList) {
		this.newsList = newsList;
	}

	public SparseArray<News> getNewsMap() {
		return newsMap;
	}

	public void setNewsMap(SparseArray<News> newsMap) {
		this.newsMap = newsMap;
	}

	
	public ArrayList<Integer> getReadNews() {
		return readNews;
	}

	/**
	 * Stores the ids each followed by "~", so [4, 9] becomes "4~9~"; loadSettings skips the empty
	 * token after the last separator when reading it back.
	 */
	public void setReadNews(ArrayList<Integer> readNews) {
		this.readNews = readNews;
		
		// now we want to save the new value in the preferences ...
		StringBuilder tempString = new StringBuilder();
		for (int i = 0; i < readNews.size(); i++) {
			tempString.append(readNews.get(i));
			tempString.append("~");
		}
		SharedPreferences settings = getSharedPreferences(
				Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		edit.putString(Constants.PREF_READ_NEWS_KEY, tempString.toString());
		edit.apply();	}

	
	public int getEventsSortMode() {
		return eventsSortMode;
	}

	public void setEventsSortMode(int eventsSortMode) {
		this.eventsSortMode = eventsSortMode;
		SharedPreferences settings = getSharedPreferences(
				Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		edit.putInt(Constants.PREF_EVENT_SORT_MODE_KEY, eventsSortMode);
		edit.apply();
	}

	public int getFavsSortMode() {
		return favsSortMode;
	}

	public void setFavsSortMode(int favsSortMode) {
		this.favsSortMode = favsSortMode;
		SharedPreferences settings = getSharedPreferences(
				Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		edit.putInt(Constants.PREF_FAVS_SORT_MODE_KEY, favsSortMode);
		edit.apply();
	}
	
	
	/**
	 * Returns the live list; changes made directly on it are not saved, because only addFavorite
	 * and removeFavorite call saveFavorites.
	 */
	public ArrayList<Integer> getFavs() {
		return favs;
	}
	
	
	/**
	 * Parses one Area per line into an id-keyed map; a later line with a repeated id overwrites
	 * the earlier entry.
	 */
	public void updateAreas() {
		InputStream in = null;
		try {
			File f = getExternalFilesDir(null);
			String state = Environment.getExternalStorageState();
			// The files directory is only consulted when external storage is mounted and the
			// directory is known; otherwise the bundled asset is read.
			if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
				f = new File(f, "");
				if (f.exists()) {
					f = new File(f, Constants.AREAS_FILE);
					if (f.exists()) {
						// A cached file modified before the LAST_YEAR cutoff is deleted, so the
						// bundled asset is used instead of the outdated copy.
						if (f.lastModified() < Constants.LAST_YEAR) {
							f.delete();
						} else {
							in = new FileInputStream(f);
						}
					}
				}
			}
			// Also reached after a stale file was deleted. If the asset cannot be opened, the
			// exception goes to the catch and the current map stays as it was.
			if (in == null) {
				in = getAssets().open(Constants.AREAS_FILE);
			}
			if (in != null) {
				LineIterator it = IOUtils.lineIterator(in, Charsets.UTF_8);
				SparseArray<Area> areas = new SparseArray<Area>();
				// The loop calls next() before hasNext(), so an empty file makes LineIterator
				// throw NoSuchElementException, which is logged and leaves the previous map in
				// place.
				do {
					String line = it.next();
					if (line != null) {
						Area area = new Area(this, line);
						areas.put(area.id, area);
					}
				} while (it.hasNext());
				setAreasMap(areas);
			}
		} catch (Exception e2) {
			Log.e(TAG, "updating from areas.dat failed", e2);
		} finally {
			// Closing is best effort; an exception from close is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
		}
	}

	
	public void updateArtists() {
		InputStream in = null;
		try {
			File f = getExternalFilesDir(null);
			String state = Environment.getExternalStorageState();
			if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
				f = new File(f, "");
				if (f.exists()) {
					f = new File(f, Constants.ARTISTS_FILE);
					if (f.exists()) {
						if (f.lastModified() < Constants.LAST_YEAR) {
							f.delete();
						} else {
							in = new FileInputStream(f);
						}
					}
				}
			}
			if (in == null) {
				in = getAssets().open(Constants.ARTISTS_FILE);
			}
			if (in != null) {
				LineIterator it = IOUtils.lineIterator(in, Charsets.UTF_8);
				ArrayList<Artist> artistList = new ArrayList<Artist>();
				do {
					String line = it.next();
					// Lines starting with "#" are skipped for artists, unlike areas, stages and
					// tags.
					if (line != null && !line.startsWith("#")) {
						artistList.add(new Artist(line));
					}
				} while (it.hasNext());
				// Sorting before the map is built keeps artistsList in title order, while the map
				// gives id lookup over the same objects.
				Collections.sort(artistList, new ArtistsByTitleComparator());
				setArtistsList(artistList);
				SparseArray<Artist> artistsMap = new SparseArray<Artist>();
				for (int i = 0; i < artistList.size(); i++) {
					Artist artist = artistList.get(i);
					artistsMap.put(artist.id, artist);
					// Artists without an image name start no task; every artist whose image is
					// missing locally starts its own ImageUpdateTask during this loop.
					if (artist.imageName != null && !checkIfImageLocalAvailable(artist)) {
						new ImageUpdateTask(this, this, artist).execute();
					}
				}
				setArtistsMap(artistsMap);
			}
		} catch (Exception e) {
			Log.e(TAG, "updating from artists.dat failed", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
		}
	}

	public void updateEvents() {
		InputStream in = null;
		try {
			File f = getExternalFilesDir(null);
			String state = Environment.getExternalStorageState();
			if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
				// The events file is looked up directly in the files directory, without the
				// directory existence check used for areas, artists, stages and tags.
				f = new File(f, Constants.EVENTS_FILE);
				if (f.exists()) {
					if (f.lastModified() < Constants.LAST_YEAR) {
						f.delete();
					} else {
						in = new FileInputStream(f);
					}
				}
			}
			if (in == null) {
				in = getAssets().open(Constants.EVENTS_FILE);
			}
			if (in != null) {
				LineIterator it = IOUtils.lineIterator(in, Charsets.UTF_8);
				ArrayList<Event> events = new ArrayList<Event>();
				do {
					String line = it.next();
					if (line != null && !line.startsWith("#")) {
						Event event = new Event(line);
						// Only events whose date lies between Constants.FIRST_DAY_THIS_YEAR and 21
						// inclusive are kept; all others are dropped before setEvents.
						if (event.date >= Constants.FIRST_DAY_THIS_YEAR && event.date <= 21) {
							events.add(event);
						}
					}
				} while (it.hasNext());
				setEvents(events);
			}
		} catch (Exception e2) {
			Log.e(TAG, "updating from events.dat failed", e2);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
		}
	}

	
	/**
	 * Reloads news like reloadNews, then publishes the unread count and, unless silent, posts a
	 * notification for each id that was not in the list before this reload.
	 */
	public void updateNews(boolean silent) {
		InputStream in = null;
		try {
			// First we hold the old list for caomparison in a temp list
			ArrayList<Integer> oldNewsItems = new ArrayList<Integer>();
			// The ids are snapshotted before setNewsList replaces the field. On the first call
			// newsList is still empty, so every loaded item counts as new.
			ArrayList<Integer> newNewsItems = new ArrayList<Integer>();
			if (newsList != null) {
				for (News tempNews: newsList) {
					oldNewsItems.add(tempNews.id);
				}
			}
			
			File f = getExternalFilesDir(null);
			String state = Environment.getExternalStorageState();
			if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
				f = new File(f, Constants.NEWS_FILE);
				if (f.exists()) {
					if (f.lastModified() < Constants.LAST_YEAR) {
						f.delete();
					} else {
						in = new FileInputStream(f);
					}
				}
			}
			if (in == null) {
				in = getAssets().open(Constants.NEWS_FILE);
			}
			if (in != null) {
				LineIterator it = IOUtils.lineIterator(in, Charsets.UTF_8);
				ArrayList<News> newsList = new ArrayList<News>();
				do {
					String line = it.next();
					if (line != null) {
						News news = new News(this, line);
						newsList.add(news);
						newNewsItems.add(news.id);
					}
				} while (it.hasNext());
				Collections.sort(newsList, new NewsByIdComparator());
				setNewsList(newsList);
				SparseArray<News> newsMap = new SparseArray<News>();
				for (int i = 0; i < newsList.size(); i++) {
					News news = newsList.get(i);
					newsMap.put(news.id, news);
				}
				setNewsMap(newsMap);
				
				// Unread means the id is absent from readNews: news 1, 2, 3 with readNews [1] give
				// a count of 2.
				int unreadCount = 0;
				// recalculate unread news ...
				for (News news: newsList) {
					if (!readNews.contains(news.id)) {
						unreadCount ++;
					}
				}
				
				// talk with the nova-launcher to set the unread-count of news ... if possible ;-)
				try {
					// Pushes the count to a launcher's content provider; if the provider is absent
					// or rejects the insert, the exception is logged at debug level and loading
					// continues.
					ContentValues cv = new ContentValues();
					cv.put("tag", "de.beltano.drumherum/de.beltano.drumherum.DrumherumActivity");
					cv.put("count", unreadCount);
					getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), cv);
				} catch (Exception e) {
					Log.d(TAG, e.getMessage());
				}
				
				// drop the already known items, so only new news items remain for the notifications ...
				if (oldNewsItems.size() > 0) {
					// i is an Integer, so remove(Object) deletes the matching id rather than the
					// element at index i. With old ids {1, 2} and loaded ids {1, 2, 3}, only {3}
					// remains and only news 3 is notified.
					for (Integer i: oldNewsItems) {
						if (newNewsItems.contains(i)) {
							newNewsItems.remove(i);
						}
					}
				}

				if ((!silent) && (newNewsItems.size() > 0) ) {
					
					NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			        for (Integer i: newNewsItems) {
			        	if (newsMap.get(i) != null) {
				        	News news = newsMap.get(i);
				        	
				        	// tapping the notification opens the news list ...
				        	Intent notificationIntent = new Intent(this, NewsActivity.class);
				        	// Every notification uses request code 0 and the same intent, so they
				        	// all share one PendingIntent that opens NewsActivity.
				        	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	
	        	            // in addition we need to create a channel if the version of the OS is 26 or higher ...
	        	            if (Build.VERSION.SDK_INT >= 26) {
	        	                // Runs once per notified item on API 26 and higher; creating a
	        	                // channel again with the same id does not add a second channel.
	        	                NotificationChannel channel = new NotificationChannel("drumherum_channel", "drumherum", NotificationManager.IMPORTANCE_DEFAULT);
	        	                mNM.createNotificationChannel(channel);
	        	            }	        	            
				        	
				        	NotificationCompat.Builder mBuilder =
					        		new NotificationCompat.Builder(this, "drumherum_channel")
						        	.setSmallIcon(R.drawable.ic_stat_action_news)
						        	.setContentTitle("drumherum-News: " + news.getTitle() + ": " + news.getTeaser())
						        	.setContentText(news.getDescription())
						        	.setContentIntent(contentIntent);
					        // the news id is used as the id of the notification
					        mNM.notify(news.id, mBuilder.build());
			        	}
			        } 
				}
				
			}
		} catch (Exception e2) {
			Log.e(TAG, "updating from news.dat failed", e2);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
		}
	}

	// it does only reload the items in the news lists, but does not update the notificiation stuff!
	public void reloadNews() {
		// Parses and sorts the news file the same way as updateNews, so a format change must be
		// made in both methods. readNews, the unread count and notifications are left untouched
		// here.
		InputStream in = null;
		try {
			File f = getExternalFilesDir(null);
			String state = Environment.getExternalStorageState();
			if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
				f = new File(f, Constants.NEWS_FILE);
				if (f.exists()) {
					if (f.lastModified() < Constants.LAST_YEAR) {
						f.delete();
					} else {
						in = new FileInputStream(f);
					}
				}
			}
			if (in == null) {
				in = getAssets().open(Constants.NEWS_FILE);
			}
			if (in != null) {
				LineIterator it = IOUtils.lineIterator(in, Charsets.UTF_8);
				ArrayList<News> newsList = new ArrayList<News>();
				do {
					String line = it.next();
					if (line != null) {
						News news = new News(this, line);
						newsList.add(news);
					}
				} while (it.hasNext());
				Collections.sort(newsList, new NewsByIdComparator());
				setNewsList(newsList);
				SparseArray<News> newsMap = new SparseArray<News>();
				for (int i = 0; i < newsList.size(); i++) {
					News news = newsList.get(i);
					newsMap.put(news.id, news);
				}
				setNewsMap(newsMap);
			}
		} catch (Exception e2) {
			Log.e(TAG, "updating from news.dat failed", e2);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
		}
	}

	
	/**
	 * Same cache-or-asset loading as updateAreas, keyed by stage id; "#" lines are not skipped
	 * here.
	 */
	public void updateStages() {
		InputStream in = null;
		try {
			File f = getExternalFilesDir(null);
			String state = Environment.getExternalStorageState();
			if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
				f = new File(f, "");
				if (f.exists()) {
					f = new File(f, Constants.STAGES_FILE);
					if (f.exists()) {
						if (f.lastModified() < Constants.LAST_YEAR) {
							f.delete();
						} else {
							in = new FileInputStream(f);
						}
					}
				}
			}
			if (in == null) {
				in = getAssets().open(Constants.STAGES_FILE);
			}
			if (in != null) {
				LineIterator it = IOUtils.lineIterator(in, Charsets.UTF_8);
				SparseArray<Stage> stages = new SparseArray<Stage>();
				do {
					String line = it.next();
					if (line != null) {
						Stage stage = new Stage(this, line);
						stages.put(stage.id, stage);
					}
				} while (it.hasNext());
				setStagesMap(stages);
			}
		} catch (Exception e2) {
			Log.e(TAG, "updating from stages.dat failed", e2);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
		}
	}

	
	/**
	 * Same loading pattern for tags, which getTagNameForId later resolves by id.
	 */
	public void updateTags() {
		InputStream in = null;
		try {
			File f = getExternalFilesDir(null);
			String state = Environment.getExternalStorageState();
			if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
				f = new File(f, "");
				if (f.exists()) {
					f = new File(f, Constants.TAGS_FILE);
					if (f.exists()) {
						if (f.lastModified() < Constants.LAST_YEAR) {
							f.delete();
						} else {
							in = new FileInputStream(f);
						}
					}
				}
			}
			if (in == null) {
				in = getAssets().open(Constants.TAGS_FILE);
			}
			if (in != null) {
				LineIterator it = IOUtils.lineIterator(in, Charsets.UTF_8);
				SparseArray<Tag> tags = new SparseArray<Tag>();
				do {
					String line = it.next();
					if (line != null) {
						Tag tag = new Tag(this, line);
						tags.put(tag.id, tag);
					}
				} while (it.hasNext());
				setTagsMap(tags);
			}
		} catch (Exception e2) {
			Log.e(TAG, "updating from tags.dat failed", e2);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
		}
	}

	
	/**
	 * Does not check for duplicates, so adding the same id twice stores it twice, and
	 * removeFavorite removes only one occurrence per call.
	 */
	public void addFavorite(Integer artistId) {
		this.favs.add(artistId);
		saveFavorites();
	}

	/**
	 * The Integer parameter makes remove(Object) match the id value, not an index.
	 */
	public void removeFavorite(Integer artistId) {
		this.favs.remove(artistId);
		saveFavorites();
	}
	
	
	/**
	 * Reads from the preference file named by the literal string, the same file
	 * setTimeTableUnlocked writes to.
	 */
	public void loadSettings() {
		// get preferences
		SharedPreferences settings = getSharedPreferences(
				"de.beltano.drumherum", Context.MODE_PRIVATE);
		eventsSortMode = settings.getInt(Constants.PREF_EVENT_SORT_MODE_KEY, Constants.SORT_MODE_LOCATION);
		favsSortMode = settings.getInt(Constants.PREF_FAVS_SORT_MODE_KEY, Constants.SORT_MODE_NAME);
		timeTableUnlocked = settings.getBoolean("timetable_unlocked_2018_mode", false);

		// read list of read news items
		String temp = settings.getString(Constants.PREF_READ_NEWS_KEY, null);
		if (temp != null) {
			try {
				// Splitting "4~9~" while preserving tokens gives "4", "9" and "", and the empty
				// token is skipped. A non-numeric token ends parsing, keeping the ids read so far,
				// because readNews was already replaced. With no stored value, readNews keeps its
				// current contents.
				String[] allReadNewsString = StringUtils.splitByWholeSeparatorPreserveAllTokens(temp, "~");
				readNews = new ArrayList<Integer>();
				for (int i = 0; i < allReadNewsString.length; i++) {
					if (allReadNewsString[i].length() > 0) {
						readNews.add(Integer.parseInt(allReadNewsString[i]));
					}
				}
			} catch (Exception e) {

			}
		}
		
	}
	
	public void loadFavorites() {
		SharedPreferences settings = getSharedPreferences(
				Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);
		String temp = settings.getString(Constants.PREF_FAVORITES_KEY, null);
		// favs is replaced even when nothing is stored, so a missing key yields an empty list.
		// Unlike loadSettings, a non-numeric token throws out of this method.
		favs = new ArrayList<Integer>();
		if (temp != null) {
			String[] allFavs = StringUtils.splitByWholeSeparatorPreserveAllTokens(temp, "~");
			for (int i = 0; i < allFavs.length; i++) {
				if (allFavs[i].length() > 0) {
					favs.add(Integer.parseInt(allFavs[i]));
				}
			}
		}
	}
	
	/**
	 * Serializes the ids each followed by "~", so [12, 7] becomes "12~7~", which is the form
	 * loadFavorites splits.
	 */
	private void saveFavorites() {
		// save favorites
		StringBuilder tempString = new StringBuilder();
		for (int i = 0; i < favs.size(); i++) {
			tempString.append(favs.get(i));
			tempString.append("~");
		}
		SharedPreferences settings = getSharedPreferences(
				Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		edit.putString(Constants.PREF_FAVORITES_KEY, tempString.toString());
		edit.apply();
		
	}
	
	/**
	 * Billing setup runs asynchronously, so this method returns before the listener fires. Only a
	 * successful setup marks billing as supported and starts the inventory query.
	 */
	public void startPayment() {
		// here we set the value of the licence version of the app ...
		licenseValue = getText(R.string.license_name_2018).toString();

			// app specific public key of the Google Play developer console
			iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");		

			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						inAppBillingSupported = false;
					} else {
						inAppBillingSupported = true;
						// everything done, we do an inventory query ...
						iabHelper.queryInventoryAsync(gotInventoryListener);
					}
				}
			});
	}

	// some helper methods for getting the payment over google play done ...
	/** 
	 * So we want to query the inventory
	 * So we implement the gotInventoryListener
	 */
	IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	
		// A failed query shows its response code in a toast and leaves the unlock flag alone. A
		// successful query unlocks only when the inventory holds licenseValue; it never locks the
		// timetable again.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Is it a failure?
			if (result.isFailure()) {
				String message = "QueryInventoryFinished result: "
						+ result.getResponse();
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
				return;
			}
		
			// Great. We updated the inventory. Now we check if it's the right license ... and if so, the app will be unlocked ;-))
			if (inventory.hasPurchase(licenseValue)) {
				updateLicense(true);
			}
		}
	};

	/** Called when the purchase flow is done. */
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				// Response code 7 is handled like a completed purchase and unlocks; any other
				// failure only shows its code.
				if (result.getResponse() == 7) {
					updateLicense(true);
				} else {
					String message = "OnPurchaseFinished result: "
							+ result.getResponse();
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_LONG).show();
				}
				return;
			}
			
			// check if we bought the right item ... if so, the app wil be unlocked ...
			if (purchase.getSku().equals(licenseValue)) {
				// bought the premium upgrade!
				updateLicense(true);
			}
		}
	};
	
	
	/**
	 * Needs iabHelper and licenseValue from startPayment, and passes RC_REQUEST as the request
	 * code of the flow.
	 */
	public void launchPurchaseFlow(Activity activity) {
		iabHelper.launchPurchaseFlow(activity, licenseValue, RC_REQUEST, purchaseFinishedListener);
	}
	
	/**
	 * Forwards to setTimeTableUnlocked, so the value is persisted as well.
	 */
	public void updateLicense(boolean unlocked) {
		setTimeTableUnlocked(unlocked);
	}

	public boolean isInAppBillingSupported() {
		return inAppBillingSupported;
	}

	/**
	 * Returns true when the thumbnail is bundled as the asset thumbs/<imageName>. Otherwise both
	 * images/full and images/thumbs in the external files directory must contain the file, and
	 * unmounted storage counts as not available.
	 */
	private boolean checkIfImageLocalAvailable(Artist artist) {
		boolean retVal = true;
		
		try {
			getAssets().open("thumbs/" + artist.imageName).close();
			return retVal;
		} catch (IOException e) {
			// no problem, just image not in assets ...
		}
		
		File f = getExternalFilesDir(null);
		String state = Environment.getExternalStorageState();
		if (f == null || !state.equals(Environment.MEDIA_MOUNTED)) {
			retVal = false;
		} else {
			File imgDir = new File(f, "images"
					+ File.separator + "full"
					+ File.separator);
			File thumbDir = new File(f, "images"
					+ File.separator + "thumbs"
					+ File.separator);
			File imgFile = new File(imgDir, artist.imageName);
			File thumbImgFile = new File(thumbDir, artist.imageName);
			if (!imgFile.exists() || !thumbImgFile.exists()) {
				retVal = false;
			}
		}
		
		return retVal;
	}

	
	/**
	 * Reads .drumherum/artist.key from the root of external storage and returns true only when it
	 * has exactly 40 bytes that equal this device's key; it does not change the unlock flag
	 * itself. Any read error is printed and yields false.
	 */
	public boolean checkLicenseFile() {
		boolean retVal = false;
		File f = Environment.getExternalStorageDirectory();
		String state = Environment.getExternalStorageState();
		if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				f = new File(f, ".drumherum");
				if (f.exists()) {
					File licenseFile = new File(f, "artist.key");
					if (licenseFile.exists() && licenseFile.isFile() && licenseFile.length() == 40) {
						InputStream in = new FileInputStream(licenseFile);
						try {
							String content = IOUtils.toString(in, Charsets.UTF_8);
							retVal = content.equals(licenseKeyForDevice());
						} finally {
							in.close();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	/**
	 * Hashes Settings.Secure.ANDROID_ID with SHA-1 over its ISO-8859-1 bytes and renders the
	 * 20-byte digest as 40 lowercase hex characters, matching the length check in
	 * checkLicenseFile. If the id is null or hashing fails, the fixed string assigned first is
	 * returned.
	 */
	private String licenseKeyForDevice() {
		// get unique id for phone ...
		String theKey = "fb7e60011b02775c08c0e4fe93795685e1953b25";

		String deviceId = Secure.getString(getContentResolver(),
				Secure.ANDROID_ID);
		if (deviceId != null) {
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				md.update(deviceId.getBytes("iso-8859-1"));
				byte[] sha1hash = md.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < sha1hash.length; i++) {
					// Masking with 0xFF maps a negative byte into 0..255, and the loop pads to two
					// digits: byte 0x0A prints as "a" and becomes "0a", and byte -1 becomes "ff".
					String temp = Integer
							.toHexString(0xFF & sha1hash[i]);
					while (temp.length() < 2) {
                        temp = "0" + temp;
					}
					hexString.append(temp);
				}
				theKey = hexString.toString();
			} catch (Exception e) {
			}
		}
		return theKey;
	}

	/**
	 * Writes the device key only when artist.key does not exist yet; an existing file is left
	 * alone and the unlock flag is not touched. After writing, the flag follows whether the file
	 * ended up exactly 40 bytes long.
	 */
	public void createLicenseFile() {
		File f = Environment.getExternalStorageDirectory();
		String state = Environment.getExternalStorageState();
		if (f != null && state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// get unique id for phone ...
				String theKey = licenseKeyForDevice();

				File licenseFile;
				f = new File(f, ".drumherum");
				if (!f.exists()) {
					// The result of mkdir is not used; the exists() check that follows decides
					// whether to continue.
					f.mkdir();
				}
				if (f.exists()) {
					licenseFile = new File(f, "artist.key");
					if (!licenseFile.exists()) {
						// no license file yet, so we write the hashed phone id
						// to the license-file ...
						FileWriter fw = new FileWriter(licenseFile);
						fw.write(theKey);
						fw.close();
						if (licenseFile.exists() && licenseFile.isFile() && licenseFile.length() == 40) {
							Log.d(TAG, "license file written ...");
							setTimeTableUnlocked(true);
						} else {
							Log.d(TAG, "problem writing license file ...");
							setTimeTableUnlocked(false);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
