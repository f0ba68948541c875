/*
 * Shows the detail screen for one artist, looked up in the application's shared artist map by the
 * id in the launching intent. CATEGORY_ARTIST entries get members, three description blocks, a
 * favourites toggle and a performance list built from the shared events and stage map, which is
 * visible only when the timetable is unlocked. Other categories show only the first description.
 * The image is read from bundled assets, then from app-specific external storage, and otherwise a
 * placeholder is shown. Link buttons appear only for non-empty URLs, and their row is hidden when
 * none of them appear.
 */
package de.beltano.drumherum;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.beltano.drumherum.data.Artist;
import de.beltano.drumherum.data.EnsembleMember;
import de.beltano.drumherum.data.Event;
import de.beltano.drumherum.data.Stage;
import de.beltano.drumherum.list.EntryAdapter;
import de.beltano.drumherum.list.EntryItem;
import de.beltano.drumherum.list.Item;
import de.beltano.drumherum.utils.EventsByDateAndTimeComparator;
import de.beltano.drumherum.utils.FixedListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ArtistDetailsActivity extends AppCompatActivity
{
    private static String TAG = "ArtistDetailsActivity";

    private DrumherumApplication app;

	/**
	 * Stays 0 when the intent is null or has no ARTIST_ID_EXTRA. The favourites listener reads
	 * this field at tap time.
	 */
	private int artistId = 0;
    private ImageView favImageView;
    /**
     * Mirrors whether artistId is among the application's favourites. It is set from app.getFavs()
     * at the end of setup and flipped by each tap on favImageView.
     */
    private boolean isArtistSelectedAsFav = false;

    /**
     * Backs the performance list. The click listener reads this field at click time, so it must be
     * the same list instance given to the adapter, or positions would not match rows. Outside the
     * artist branch it stays the initial empty list.
     */
    private ArrayList<Item> items = new ArrayList<>();

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);


        app = (DrumherumApplication)getApplication();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.menu_artists_details);
        actionBar.setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		if (intent != null)
		{
			artistId = intent.getIntExtra(Constants.ARTIST_ID_EXTRA, 0);
		}
		
		// The layout has to be set before the findViewById calls below, which would otherwise find
		// nothing.
		setContentView (R.layout.artist_details);

		setTitle (R.string.menu_artists_details);

		SparseArray<Artist> artistsMap = app.getArtistsMap();
        SparseArray<Stage> stagesMap = app.getStagesMap();
		
		// SparseArray.get returns null for an unknown id. In that case none of the views below are
		// touched and the layout's own defaults stay on screen.
		Artist currentArtist = artistsMap.get(artistId);

		if (currentArtist != null)
		{
			ImageView artistImageView = (ImageView) findViewById (R.id.artistImageView);

			TextView bandNameTextView = (TextView) findViewById (R.id.bandNameTextView);
			TextView bandRegionTextView = (TextView) findViewById (R.id.bandRegionTextView);
			TextView membersTextView = (TextView) findViewById (R.id.membersTextView);
			TextView bandInfo1HeaderTextView = (TextView) findViewById (R.id.bandInfo1HeaderTextView);
			TextView bandInfo1TextView = (TextView) findViewById (R.id.bandInfo1TextView);
			TextView bandInfo2HeaderTextView = (TextView) findViewById (R.id.bandInfo2HeaderTextView);
			TextView bandInfo2TextView = (TextView) findViewById (R.id.bandInfo2TextView);
			TextView bandInfo3HeaderTextView = (TextView) findViewById (R.id.bandInfo3HeaderTextView);
			TextView bandInfo3TextView = (TextView) findViewById (R.id.bandInfo3TextView);

			favImageView = (ImageView) findViewById (R.id.favImageView);

            
			bandNameTextView.setText (currentArtist.title);
			bandRegionTextView.setText (currentArtist.region);

            TextView locationHeaderTextView = (TextView) findViewById(R.id.locationHeaderTextView);

            FixedListView locationListView = (FixedListView) findViewById(R.id.locationListView);
            // Styles the performance list with a one-pixel divider drawn from the table header
            // colour.
            locationListView.setDivider(getResources().getDrawable(R.drawable.color_table_header_background));
            locationListView.setDividerHeight(1);
            // Section rows are ignored. Entry rows carry a stage id, so a tap opens
            // StageDetailsActivity for the stage of that performance.
            locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!items.get(position).isSection()) {
                        EntryItem item = (EntryItem) items.get(position);

                        Intent intent = new Intent();
                        intent.setClass(ArtistDetailsActivity.this, StageDetailsActivity.class);
                        intent.putExtra(Constants.STAGE_ID_EXTRA, item.id);
                        startActivity(intent);
                    }
                }
            });

            // Only CATEGORY_ARTIST entries get the full layout; every other category takes the
            // reduced branch further down.
            if (currentArtist.category == Constants.CATEGORY_ARTIST)
            {
                // Performance entries are hidden until the timetable is unlocked, but the list
                // below is still built either way.
                if(app.isTimeTableUnlocked()) {
                    locationHeaderTextView.setVisibility(View.VISIBLE);
                    locationListView.setVisibility(View.VISIBLE);
                }
                else
                {
                    locationHeaderTextView.setVisibility(View.GONE);
                    locationListView.setVisibility(View.GONE);
                }

                membersTextView.setVisibility(View.VISIBLE);
                favImageView.setVisibility(View.VISIBLE);
                bandInfo1HeaderTextView.setVisibility(View.VISIBLE);
                bandInfo1TextView.setVisibility(View.VISIBLE);
                bandInfo2HeaderTextView.setVisibility(View.VISIBLE);
                bandInfo2TextView.setVisibility(View.VISIBLE);
                bandInfo3HeaderTextView.setVisibility(View.VISIBLE);
                bandInfo3TextView.setVisibility(View.VISIBLE);

                // Sorting with EventsByDateAndTimeComparator means the artist's performances are
                // added to the list, and shown, in that order.
                ArrayList<Event> events = app.getEvents();
                Collections.sort(events, new EventsByDateAndTimeComparator ());

                // A fresh list is assigned before filling, and this same instance is passed to the
                // adapter below.
                items = new ArrayList<>();

                for(int i=0;i<events.size();i++)
                {
                    Event event = events.get(i);
                    Stage stage = stagesMap.get(event.stagesId);

                    // Events whose stage id has no entry in stagesMap are skipped, as are events
                    // belonging to other artists.
                    if(stage != null )
                    {

                        if(event.artistId == currentArtist.id)
                        {
                            final String stageTitle = stage.getTitle();

                            // Day of month of the festival mapped to its weekday name
                            String date = "";
                            // An event.date outside FIRST_DAY_THIS_YEAR and 18 to 21 matches no
                            // case, so the line starts directly with the time.
                            switch(event.date)
                            {
                                case Constants.FIRST_DAY_THIS_YEAR: date = getText(R.string.date_donnerstag) + ", "; break;
                                case 18: date = getText(R.string.date_freitag) + ", "; break;
                                case 19: date = getText(R.string.date_samstag) + ", "; break;
                                case 20: date = getText(R.string.date_sonntag) + ", "; break;
                                case 21: date = getText(R.string.date_montag) + ", "; break;
                            }

                            // For example, event.date 19 with time 20:00 gives the date_samstag
                            // text, a comma and then "20:00 Uhr".
                            final String stageLocation = date + event.time + " Uhr";

                            items.add(new EntryItem(stage.id, stageTitle, stageLocation, currentArtist.imageName, true, currentArtist.category));
                        }
                    }
                }
                EntryAdapter adapter = new EntryAdapter(this, items);

                locationListView.setAdapter(adapter);


                // Each member's data is followed by an HTML line break and the whole string is
                // parsed with Html.fromHtml, so members show one per line. An empty ensemble gives
                // empty text, and a null one leaves the view as laid out.
                if (currentArtist.ensemble != null)
                {
                    String ensembleString = "";
                    for (EnsembleMember member : currentArtist.ensemble)
                    {
                        ensembleString += member.data + "<br>";
                    }

                    membersTextView.setText (Html.fromHtml (ensembleString));
                }

                bandInfo1TextView.setText (currentArtist.descriptionOne);
                bandInfo2TextView.setText (currentArtist.descriptionTwo);
                bandInfo3TextView.setText (currentArtist.descriptionThree);

                // Each tap flips isArtistSelectedAsFav first. Based on the new value it then swaps
                // the icon, adds or removes artistId in the application's favourites and shows the
                // matching toast.
                favImageView.setOnClickListener (new View.OnClickListener ()
                {
                    public void onClick (View v)
                    {
                        isArtistSelectedAsFav = !isArtistSelectedAsFav;

                        if (isArtistSelectedAsFav == true)
                        {
                            favImageView.setImageResource (R.drawable.ic_fav);
                            app.addFavorite (artistId);
                            Toast.makeText (ArtistDetailsActivity.this, R.string.toast_added_to_favs, Toast.LENGTH_SHORT).show ();
                        }
                        else
                        {
                            favImageView.setImageResource (R.drawable.ic_fav_disabled);
                            app.removeFavorite (artistId);
                            Toast.makeText (ArtistDetailsActivity.this, R.string.toast_removed_from_favs, Toast.LENGTH_SHORT).show ();
                        }
                    }
                });

                // This runs after the listener is attached but before any tap is possible, so the
                // first tap toggles away from the stored state.
                if (app.getFavs ().contains (artistId) == true)
                {
                    favImageView.setImageResource (R.drawable.ic_fav);
                    isArtistSelectedAsFav = true;
                }
                else
                {
                    favImageView.setImageResource (R.drawable.ic_fav_disabled);
                    isArtistSelectedAsFav = false;
                }

            }
            else
            {
                // Non-artist entries show only the first description, without its header, and get
                // no favourites icon, members or performance list.
                locationHeaderTextView.setVisibility(View.GONE);
                locationListView.setVisibility(View.GONE);

                membersTextView.setVisibility(View.GONE);
                favImageView.setVisibility(View.GONE);
                bandInfo1HeaderTextView.setVisibility(View.GONE);
                bandInfo1TextView.setVisibility(View.VISIBLE);
                bandInfo2HeaderTextView.setVisibility(View.GONE);
                bandInfo2TextView.setVisibility(View.GONE);
                bandInfo3HeaderTextView.setVisibility(View.GONE);
                bandInfo3TextView.setVisibility(View.GONE);

                bandInfo1TextView.setText(currentArtist.descriptionOne);

            }

			// The outer catch turns any failure in either lookup into the placeholder image,
			// including a missing file on external storage.
			try
			{
				if (currentArtist.imageName != null)  
				{
					try
					{
						// Bundled assets are tried first, under the full/ folder prefixed by
						// Constants.ASSETS.
						InputStream imageStream = getAssets ().open(Constants.ASSETS + "full/"+ currentArtist.imageName);
						artistImageView.setImageDrawable (Drawable.createFromStream (imageStream, currentArtist.imageName));
						imageStream.close ();
					}
					catch (IOException ex)
					{
						// Not bundled in the assets: fall back to downloaded images on external storage
						File sdCard = getExternalFilesDir(null);
					    // getExternalFilesDir returns null when shared storage is unavailable, and
					    // that case falls to the placeholder.
					    if (sdCard != null)
					    {
							String state = Environment.getExternalStorageState ();

							// Storage is only read when its state is mounted. The file is looked
							// up under images/full/ inside the app's external files directory,
							// named by imageName.
							if (state.equals (Environment.MEDIA_MOUNTED))
							{
								File drumherumDirectory = new File(sdCard, "images" + File.separator + "full" + File.separator);
								File artistFlyerFile = new File(drumherumDirectory, currentArtist.imageName);

								// A missing file throws here and is handled by the outer catch,
								// which shows the placeholder.
								FileInputStream flyerStream = new FileInputStream(artistFlyerFile);
								artistImageView.setImageDrawable(Drawable.createFromStream(flyerStream, currentArtist.imageName));
								flyerStream.close();
							}
							else
							{
								artistImageView.setImageDrawable (getResources ().getDrawable (R.drawable.no_image));
							}
					    }
					    else
					    {
							artistImageView.setImageDrawable (getResources ().getDrawable (R.drawable.no_image));
					    }
					}
				}
				else
				{
					artistImageView.setImageDrawable (getResources ().getDrawable (R.drawable.no_image));
				}
			}
			catch(Exception ex)
			{
				artistImageView.setImageDrawable (getResources ().getDrawable (R.drawable.no_image));
			}

			final ImageView webLinkImageView = (ImageView) findViewById (R.id.webLinkImageView);

			// Each link button is shown only for a non-null, non-empty URL and opens it with
			// ACTION_VIEW. The URL is read from currentArtist again when the button is tapped.
			if ( (currentArtist.webUrl != null) && (currentArtist.webUrl.length () > 0) )
			{
				webLinkImageView.setVisibility (View.VISIBLE);

				webLinkImageView.setOnClickListener (new View.OnClickListener ()
				{
					public void onClick (View v)
					{
						Uri uri = Uri.parse (currentArtist.webUrl);
						startActivity (new Intent (Intent.ACTION_VIEW, uri));
					}
				});
			}
			else
			{
				webLinkImageView.setVisibility (View.GONE);
			}

			final ImageView facebookLinkImageView = (ImageView) findViewById (R.id.facebookLinkImageView);

			if ( (currentArtist.facebookUrl != null) && (currentArtist.facebookUrl.length () > 0) )
			{
				facebookLinkImageView.setVisibility (View.VISIBLE);

				facebookLinkImageView.setOnClickListener (new View.OnClickListener ()
				{
					public void onClick (View v)
					{
						Uri uri = Uri.parse (currentArtist.facebookUrl);
						startActivity (new Intent (Intent.ACTION_VIEW, uri));
					}
				});
			}
			else
			{
				facebookLinkImageView.setVisibility (View.GONE);
			}

			final ImageView youtubeLinkImageView = (ImageView) findViewById (R.id.youtubeLinkImageView);

			if ( (currentArtist.youtubeUrl != null) && (currentArtist.youtubeUrl.length () > 0) )
			{
				youtubeLinkImageView.setVisibility (View.VISIBLE);

				youtubeLinkImageView.setOnClickListener (new View.OnClickListener ()
				{
					public void onClick (View v)
					{
						Uri uri = Uri.parse (currentArtist.youtubeUrl);
						startActivity (new Intent (Intent.ACTION_VIEW, uri));
					}
				});
			}
			else
			{
				youtubeLinkImageView.setVisibility (View.GONE);
			}

			final LinearLayout socialButtonsLayout = (LinearLayout) findViewById (R.id.socialButtonsLayout);

			// This depends on the three visibility settings made above. The whole button row is
			// hidden only when all three are GONE.
			if ( (webLinkImageView.getVisibility () == View.GONE) && (facebookLinkImageView.getVisibility () == View.GONE) && (youtubeLinkImageView.getVisibility () == View.GONE) )
			{
				socialButtonsLayout.setVisibility (View.GONE);
			}
			else
			{
				socialButtonsLayout.setVisibility (View.VISIBLE);
			}
		}
	}

    /**
     * The Up arrow enabled in onCreate closes this screen; every other menu item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }

        finish();

        return true;
    }


}
