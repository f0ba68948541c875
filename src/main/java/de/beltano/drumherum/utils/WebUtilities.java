package de.beltano.drumherum.utils;

import android.content.Context;
import android.content.SharedPreferences;

import de.beltano.drumherum.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

/**
 * HTTP calls of the app: the data file downloads and the voucher check.
 */
public class WebUtilities {

	/**
	 * Gets url, with If-Modified-Since when lastModified is not null. Returns "" when the server
	 * answers 304 (not modified); on 200 stores the answer's Last-Modified in the preferences
	 * under lastModifiedKey and returns the body. Any other status throws.
	 */
	public String executeHttpGet(Context context, String url, String lastModified, String lastModifiedKey) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(Constants.HTTP_TIMEOUT);
			connection.setReadTimeout(Constants.HTTP_TIMEOUT);
			if (lastModified != null) {
				connection.setRequestProperty("If-Modified-Since", lastModified);
			}
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
				return "";
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = connection.getInputStream();
			String content;
			try {
				content = IOUtils.toString(in, Charsets.UTF_8);
			} finally {
				in.close();
			}
			SharedPreferences.Editor editor = context.getSharedPreferences(Constants.PREFS_NAME_DRUMHERUM, Context.MODE_PRIVATE).edit();
			editor.putString(lastModifiedKey, connection.getHeaderField("Last-Modified"));
			editor.commit();
			return content;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Asks the voucher server about code: true only when it answers 200.
	 */
	public boolean checkLicenseCode(String code) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.LICENSE_CHECK_URL + URLEncoder.encode(code, "UTF-8")).openConnection();
		try {
			connection.setConnectTimeout(Constants.HTTP_TIMEOUT);
			connection.setReadTimeout(Constants.HTTP_TIMEOUT);
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			connection.disconnect();
		}
	}
}
