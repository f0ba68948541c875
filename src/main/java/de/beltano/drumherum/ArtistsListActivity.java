/*
 * Lists every artist-category entry from the application's artist list, grouped under letter
 * headers, and opens ArtistDetailsActivity with the tapped artist's id. onCreate styles the list
 * and calls updateListViews. That method builds the rows into items and hands them to an
 * EntryAdapter through setListAdapter. The click listener resolves tapped positions against that
 * same items field.
 */
package de.beltano.drumherum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.beltano.drumherum.data.Artist;
import de.beltano.drumherum.list.EntryAdapter;
import de.beltano.drumherum.list.EntryItem;
import de.beltano.drumherum.list.Item;
import de.beltano.drumherum.list.SectionItem;

import java.util.ArrayList;

public class ArtistsListActivity extends AppCompatActivity
{
    static final String TAG = "ArtistsListActivity";

    private DrumherumApplication app;

    private ListView listView;
    /**
     * Holds both header and entry rows in display order. Positions given to the click listener
     * index into this list.
     */
    private ArrayList<Item> items = new ArrayList<>();

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

        app = (DrumherumApplication) getApplication ();

		setContentView (R.layout.list);

        ListView listView = getListView();
        listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_dialog_background));
        listView.setDivider(getResources().getDrawable(R.drawable.color_table_header_background));
        listView.setDividerHeight(1);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.menu_artists);
        actionBar.setDisplayHomeAsUpEnabled(true);

        updateListViews();
	}

    /**
     * Finds the list view once and caches it, but attaches a new click listener on every call.
     * setListAdapter calls it again, which replaces the earlier listener with an equivalent one.
     */
    protected ListView getListView ()
    {
        if (this.listView == null)
        {
            this.listView = (ListView) findViewById (android.R.id.list);
        }

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!items.get(position).isSection()) {
                    EntryItem item = (EntryItem) items.get(position);

                    Intent intent = new Intent();
                    intent.setClass(ArtistsListActivity.this, ArtistDetailsActivity.class);
                    intent.putExtra(Constants.ARTIST_ID_EXTRA, item.id);
                    startActivity(intent);
                }
            }
        });

        return this.listView;
    }

    protected void setListAdapter(ListAdapter adapter)
    {
        ListView listView = getListView();

        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }
        finish();

        return true;
    }

    private void updateListViews()
    {
        items = new ArrayList<>();

        ArrayList<Artist> artists = app.getArtistsList();

        // Starting from a space means the first artist always opens a section, unless its title
        // begins with a space or Ç.
        char currentCharacter = ' ';

        for (int i=0;i<artists.size();i++)
        {
            Artist artist = artists.get(i);

            if (artist.category == Constants.CATEGORY_ARTIST)
            {
                // A header is added whenever the uppercased first letter changes, so grouping
                // relies on the list already being in title order. Titles starting with Ç never
                // open a header and fall under the current one. For example, Abba, ahoi, Band and
                // Çabra give headers A and B, with Çabra under B. Every title needs at least one
                // character, since charAt(0) is read.
                if ((Character.toUpperCase(artist.title.charAt(0)) != Character.toUpperCase(currentCharacter)) && (artist.title.charAt(0) != 'Ç'))
                {
                    currentCharacter = Character.toUpperCase(artist.title.charAt(0));
                    items.add(new SectionItem(String.valueOf(currentCharacter)));
                }

                items.add(new EntryItem(artist.id, artist.title, artist.region, artist.imageName, true, artist.category));
            }
        }

        EntryAdapter adapter = new EntryAdapter(this, items);

        setListAdapter(adapter);
    }
}
