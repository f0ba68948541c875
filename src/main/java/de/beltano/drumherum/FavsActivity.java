/*
 * Lists the artists whose ids are in the application's favourites as tappable rows and opens the
 * details screen of the one tapped. onCreate sets up the list view, its click handler and the
 * action bar once. onResume rebuilds the items and a new adapter every time the screen comes back.
 * The click handler reads the items field at tap time, so a tap position indexes the list that is
 * currently shown.
 */
package de.beltano.drumherum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.beltano.drumherum.data.Artist;
import de.beltano.drumherum.list.EntryAdapter;
import de.beltano.drumherum.list.EntryItem;
import de.beltano.drumherum.list.Item;

import java.util.ArrayList;

/**
 * The favourite artists, by title. The list is rebuilt on every resume, so an artist removed on
 * the details screen is gone on return.
 */
public class FavsActivity extends AppCompatActivity
{
    static final String TAG = "FavsActivity";

    private DrumherumApplication app;

    private ListView listView;
    /**
     * Replaced with a new list on each resume rather than cleared, so the adapter and the click
     * handler both work on the newest list.
     */
    private ArrayList<Item> items = new ArrayList<>();

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

        app = (DrumherumApplication) getApplication ();

		setContentView (R.layout.list);

        listView = (ListView) findViewById (android.R.id.list);
        listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_dialog_background));
        listView.setDivider(getResources().getDrawable(R.drawable.color_table_header_background));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only EntryItems are added here and there are no section rows, so the cast holds
                // and the position maps straight to one artist.
                EntryItem item = (EntryItem) items.get(position);

                Intent intent = new Intent();
                intent.setClass(FavsActivity.this, ArtistDetailsActivity.class);
                intent.putExtra(Constants.ARTIST_ID_EXTRA, item.id);
                startActivity(intent);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.menu_favs);
        actionBar.setDisplayHomeAsUpEnabled(true);
	}

    @Override
    public void onResume()
    {
        super.onResume();

        // Starting from an empty list drops any artist removed from the favourites while this
        // screen was in the background.
        items = new ArrayList<>();

        // The artists list is ordered by title, so the favourites are too.
        for (Artist artist : app.getArtistsList())
        {
            // Each artist costs one membership test. A favourite id with no matching artist yields
            // no row.
            if (app.getFavs().contains(artist.id))
            {
                // The region is the subtitle, so a row reads like "Alpenklang | Tirol". active is
                // true, so no favourite is ever dimmed.
                items.add(new EntryItem(artist.id, artist.title, artist.region, artist.imageName, true, artist.category));
            }
        }

        listView.setAdapter(new EntryAdapter(this, items));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the up arrow is handled here. finish returns to the screen underneath instead of
        // starting a new one.
        if (item.getItemId() != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }
        finish();

        return true;
    }
}
