/*
 * Turns Item rows into views by their runtime type. A SectionItem or InfoItem becomes a single
 * text view. Any other item is cast to EntryItem and gets a title, an optional subtitle, an
 * optional thumbnail, and half opacity when inactive. Thumbnails come from loadThumbnail, which
 * looks in the bundled assets first and then in the images/thumbs folder that ImageUpdateTask
 * fills. isEnabled relies on isSection, and InfoItem answers true, so info rows are not tappable
 * either.
 */
package de.beltano.drumherum.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.beltano.drumherum.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows section, info and entry rows. Sections and info rows are disabled, so they take no taps.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

	private final LayoutInflater inflater;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list view ask isEnabled for each row instead of treating every
		// row as tappable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// A SectionItem or InfoItem answers true here, so its row is disabled. An EntryItem
		// answers false, so its row can be tapped.
		return !getItem(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		if (item instanceof SectionItem) {
			TextView view = (TextView) inflater.inflate(R.layout.list_item_section, parent, false);
			view.setText(((SectionItem) item).title);
			return view;
		}
		if (item instanceof InfoItem) {
			TextView view = (TextView) inflater.inflate(R.layout.list_item_info, parent, false);
			view.setText(((InfoItem) item).text);
			return view;
		}
		// Anything that is neither a section nor an info row must be an EntryItem; any other Item
		// type fails this cast.
		EntryItem entry = (EntryItem) item;
		View view = inflater.inflate(R.layout.list_item_entry, parent, false);
		((TextView) view.findViewById(R.id.list_item_entry_title)).setText(entry.title);
		TextView subtitle = (TextView) view.findViewById(R.id.list_item_entry_summary);
		if (entry.subtitle != null) {
			subtitle.setText(entry.subtitle);
		} else {
			// Only null hides the subtitle; an empty string still leaves its view in place.
			subtitle.setVisibility(View.GONE);
		}
		ImageView image = (ImageView) view.findViewById(R.id.list_item_entry_drawable);
		Drawable thumb = loadThumbnail(entry.imageName);
		if (thumb != null) {
			image.setImageDrawable(thumb);
		} else {
			// With no thumbnail found the image view is removed, so the row takes no space for it.
			image.setVisibility(View.GONE);
		}
		// An inactive entry, such as a news item already read, is drawn at 0.5 alpha; active ones
		// are drawn at full opacity.
		view.setAlpha(entry.active ? 1f : 0.5f);
		return view;
	}

	/**
	 * The thumbnail from the assets, else the downloaded one, else null.
	 */
	private Drawable loadThumbnail(String imageName) {
		// A missing image name means no image, and no asset or file lookup is done.
		if (imageName == null || imageName.length() == 0) {
			return null;
		}
		InputStream in = null;
		try {
			try {
				in = getContext().getAssets().open("thumbs/" + imageName);
			} catch (Exception notBundled) {
				// Reached only when the asset open throws. The downloaded copy is then looked up
				// under <external files>/images/thumbs/<imageName>, the same path ImageUpdateTask
				// writes to.
				File dir = getContext().getExternalFilesDir(null);
				if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					return null;
				}
				File file = new File(dir, "images" + File.separator + "thumbs" + File.separator + imageName);
				if (!file.exists()) {
					return null;
				}
				in = new FileInputStream(file);
			}
			// A stream that does not decode makes createFromStream return null or throw; both
			// cases end in null from this method.
			return Drawable.createFromStream(in, imageName);
		} catch (Exception e) {
			return null;
		} finally {
			// Closes whichever stream was opened, asset or file, after the drawable has been read
			// from it, including when decoding failed.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
