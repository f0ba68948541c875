/*
 * Holds app-wide constants: SharedPreferences file name and keys, data and licence file names,
 * intent extra keys, sort modes, category ids and the server base URLs.
 */
package de.beltano.drumherum;

public class Constants
{
	final static public String PREFS_NAME_DRUMHERUM = "de.beltano.drumherum";
	final static public String PREF_FAVS_SORT_MODE_KEY = "favs_sort_mode";

	final static public String PREF_EVENT_SORT_MODE_KEY = "events_sort_mode";

	final static public String PREF_FAVORITES_KEY = "favorites";

	final static public String PREF_AREAS_LAST_MODIFIED_KEY = "areas_last_modified";

	final static public String PREF_ARTISTS_LAST_MODIFIED_KEY = "artists_last_modified";

	final static public String PREF_EVENTS_LAST_MODIFIED_KEY = "events_last_modified";

    final static public String PREF_NEWS_LAST_MODIFIED_KEY = "news_last_modified";

    final static public String PREF_STAGES_LAST_MODIFIED_KEY = "stages_last_modified";

    final static public String PREF_TAGS_LAST_MODIFIED_KEY = "tags_last_modified";


	final static public int HTTP_TIMEOUT = 30000;

	/**
	 * Distinct values identifying the three sort modes.
	 */
	public static int SORT_MODE_LOCATION = 1;
	public static int SORT_MODE_TIME = 2;
	public static int SORT_MODE_NAME = 3;


	final static public String NEWS_ID_EXTRA = "news_id_extra";

	/**
	 * ARTIST_ID_EXTRA carries an artist id from the list to ArtistDetailsActivity, which falls
	 * back to 0 when it is absent.
	 */
	final static public String ARTIST_ID_EXTRA = "artist_id_extra";
	final static public String STAGE_ID_EXTRA = "stage_id_extra";
	final static public String AREAS_FILE = "areas.dat";
	final static public String ARTISTS_FILE = "artists.dat";
	final static public String EVENTS_FILE = "events.dat";
	final static public String NEWS_FILE = "news.dat";
	final static public String STAGES_FILE = "stages.dat";
	final static public String TAGS_FILE = "tags.dat";
	final static public String PREF_READ_NEWS_KEY = "read_news";
	final static public String LICENSE_DIR = ".drumherum";
	final static public String LICENSE_FILE = "artist.key";

	/**
	 * Day of month used as the first case of the weekday switch in ArtistDetailsActivity, which
	 * continues with 18 to 21.
	 */
	final static public int FIRST_DAY_THIS_YEAR = 17;
	final static public int CURRENT_YEAR = 2018;
	/**
	 * Prefixed to asset paths, such as the full/ image folder.
	 */
	final static public String ASSETS = "";
	final static public long LAST_YEAR = 1514761200000L;

	final static public String PREF_TIMETABLE_UNLOCKED_2018_KEY = "timetable_unlocked_2018_mode";

	/**
	 * Request code passed with the permission request in DrumherumActivity.
	 */
	public static int ALL_PERMISSION_REQUEST = 5000;

	public static final int SHOW_ARTIST_DETAILS_ACTIVITY = 1;

	/**
	 * Compared against Artist.category. Only CATEGORY_ARTIST entries appear in the artist list and
	 * get the full detail layout.
	 */
	public static int CATEGORY_ARTIST = 1;
	public static int CATEGORY_WORKSHOP = 2;
	public static int CATEGORY_EXHIBITOR = 3;
	public static int CATEGORY_CRAFTSMAN = 4;

	final static public String WEBURL = "http://api.festival.example/api/app/2018/";
	/**
	 * Derived from the base URL with an images/ suffix added.
	 */
	final static public String IMAGE_URL = WEBURL + "images/";

	final static public String LICENSE_CHECK_URL = "http://api.festival.example/api/app/voucher/";

	public static final String ACTION_UPDATE_NEWS = "de.beltano.drumherum.UPDATE_NEWS";
}
