/*
 * Main menu screen. On creation it requests storage and internet permissions, then unlocks the
 * timetable from an existing licence file or starts payment. It wires each menu button to its
 * screen or to the website. It then fills any empty dataset through the application's update
 * methods and loads settings and favourites. Finally it starts an UpdateTask with the stored
 * last-modified value of each dataset.
 */
package de.beltano.drumherum;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class DrumherumActivity extends Activity
{
	private static String TAG = "DrumherumActivity";

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		setContentView (R.layout.main);

		DrumherumApplication app = (DrumherumApplication) getApplication();

		// The request is made on every launch, and the setup below carries on without waiting for
		// the user's answer.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET}, Constants.ALL_PERMISSION_REQUEST);

		// This only runs when the timetable is not already unlocked. An existing licence file
		// unlocks it without payment; otherwise the payment flow starts.
		if (!app.isTimeTableUnlocked ())
		{
			if (app.checkLicenseFile ())
			{
				app.setTimeTableUnlocked (true);
			}
			else
			{
				app.startPayment ();
			}
		}

		// Each button below starts its screen with an explicit intent. The button variable is
		// reused for every lookup.
		Button button = (Button) findViewById (R.id.artistsButton);

		button.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				Intent intent = new Intent ();
				intent.setClass (DrumherumActivity.this, ArtistsListActivity.class);
				startActivity (intent);
			}
		});

		button = (Button) findViewById (R.id.programmButton);

		button.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				Intent intent = new Intent ();
				intent.setClass (DrumherumActivity.this, TimetableListActivity.class);
				startActivity (intent);
			}
		});

		button = (Button) findViewById (R.id.drumherumButton);

		button.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				Intent intent = new Intent ();
				intent.setClass (DrumherumActivity.this, DrumherumInfosActivity.class);
				startActivity (intent);
			}
		});

		button = (Button) findViewById (R.id.mitmachenButton);

		button.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				Intent intent = new Intent ();
				intent.setClass (DrumherumActivity.this, WorkshopListActivity.class);
				startActivity (intent);
			}
		});

		button = (Button) findViewById (R.id.newsButton);

		button.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				Intent intent = new Intent ();
				intent.setClass (DrumherumActivity.this, NewsActivity.class);
				startActivity (intent);
			}
		});

		button = (Button) findViewById (R.id.infoButton);

		button.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				Intent intent = new Intent ();
				intent.setClass (DrumherumActivity.this, InfoActivity.class);
				startActivity (intent);
			}
		});

		button = (Button) findViewById (R.id.busButton);

		button.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				Intent intent = new Intent ();
				intent.setClass (DrumherumActivity.this, ShuttleInfoActivity.class);
				startActivity (intent);
			}
		});

		// The favourites control is an ImageButton, so it needs its own variable instead of the
		// reused Button.
		ImageButton imageButton = (ImageButton) findViewById (R.id.favsButton);

		imageButton.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				Intent intent = new Intent ();
				intent.setClass (DrumherumActivity.this, FavsActivity.class);
				startActivity (intent);
			}
		});

		button = (Button) findViewById (R.id.websiteButton);

		button.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse ("http://www.festival.example/"));
				startActivity (intent);
			}
		});

		// Each dataset is updated only when it is null or empty, so data the application already
		// holds is reused on later launches of this screen.
		if (app.getAreasMap () == null || app.getAreasMap ().size () == 0)
		{
			app.updateAreas ();
		}

		if (app.getArtistsList () == null || app.getArtistsList ().size () == 0)
		{
			app.updateArtists ();
		}

		if (app.getEvents () == null || app.getEvents ().size () == 0)
		{
			app.updateEvents ();
		}

		if (app.getStagesMap () == null || app.getStagesMap ().size () == 0)
		{
			app.updateStages ();
		}

		if (app.getTagsMap () == null || app.getTagsMap ().size () == 0)
		{
			app.updateTags ();
		}

		// Settings and favourites are loaded after the dataset checks and before the news check.
		app.loadSettings ();

		app.loadFavorites ();

		if (app.getNewsList () == null || app.getNewsList ().size () == 0)
		{
			// News is updated with true as its argument, unlike the other updates, which take
			// none.
			app.updateNews (true);
		}

		// Each lookup returns null when no timestamp has been stored yet for that dataset.
		SharedPreferences preferences = getSharedPreferences (Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE);

		String areasLastModified = preferences.getString (Constants.PREF_AREAS_LAST_MODIFIED_KEY, null);
		String artistsLastModified = preferences.getString (Constants.PREF_ARTISTS_LAST_MODIFIED_KEY, null);
		String eventsLastModified = preferences.getString (Constants.PREF_EVENTS_LAST_MODIFIED_KEY, null);
		String newsLastModified = preferences.getString (Constants.PREF_NEWS_LAST_MODIFIED_KEY, null);
		String stagesLastModified = preferences.getString (Constants.PREF_STAGES_LAST_MODIFIED_KEY, null);
		String tagsLastModified = preferences.getString (Constants.PREF_TAGS_LAST_MODIFIED_KEY, null);


		// Always true on this path.
		boolean appStartedFromMarket = true;

		// The six timestamps are passed as varargs in the order areas, artists, events, news,
		// stages, tags, so the task receives them in that order.
		new UpdateTask (DrumherumActivity.this, app, appStartedFromMarket).execute (areasLastModified, artistsLastModified, eventsLastModified, newsLastModified, stagesLastModified, tagsLastModified);
	}
}
