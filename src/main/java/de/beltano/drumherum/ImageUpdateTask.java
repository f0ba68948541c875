package de.beltano.drumherum;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import de.beltano.drumherum.data.Artist;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Downloads the full image and the thumbnail of one artist into images/full and images/thumbs of
 * the external files directory, where the app looks for images that are not bundled.
 */
public class ImageUpdateTask extends AsyncTask<Void, Integer, String> {

	// tag for logging
	private static String TAG = "ImageUpdateTask";

	private Context context = null;

	private Artist artist = null;

	public ImageUpdateTask(Context context, DrumherumApplication app, Artist artist) {
		this.context = context;
		this.artist = artist;
	}

	@Override
	protected String doInBackground(Void... params) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| artist.imageName == null || artist.imageName.length() == 0) {
			return null;
		}
		for (String kind : new String[] { "full", "thumbs" }) {
			File file = new File(dir, "images" + File.separator + kind + File.separator + artist.imageName);
			if (file.exists()) {
				continue;
			}
			try {
				// a missing image throws before the file is created
				FileUtils.copyURLToFile(new URL(Constants.IMAGE_URL + kind + "/" + artist.imageName), file, Constants.HTTP_TIMEOUT, Constants.HTTP_TIMEOUT);
			} catch (Exception e) {
				// no image for now; the next start tries again
			}
		}
		return null;
	}
}
