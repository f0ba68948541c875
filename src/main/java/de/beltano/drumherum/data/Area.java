/*
 * Parses one "~"-separated record into an area id with German and English descriptions, and
 * getDescription returns the one matching the app_language string resource. Fields missing from a
 * short record stay null.
 */
package de.beltano.drumherum.data;

import android.content.Context;

import de.beltano.drumherum.R;
import de.beltano.drumherum.utils.StringUtils;

public class Area {
	private static String TAG = Area.class.getSimpleName();

	private Context context;

	public int id;
	private String descriptionDe;
	private String descriptionEn;

	public Area(Context context, String data) {
		this.context = context;
		String[] infos = StringUtils.splitByWholeSeparatorPreserveAllTokens(data, "~");
		id = Integer.parseInt(infos[0]);
		if (infos.length > 1) descriptionDe = infos[1];
		if (infos.length > 2) descriptionEn = infos[2];
	}

	/**
	 * Only the exact value "de" selects German. Any other language returns English, unless
	 * StringUtils.isEmpty reports it empty, in which case German is returned.
	 */
	public String getDescription() {
		if (context.getResources().getText(R.string.app_language).equals("de")) return descriptionDe;
		else {
			if (StringUtils.isEmpty(descriptionEn)) {
				return descriptionDe;
			} else {
				return descriptionEn;
			}
		}
	}

	@Override
	public String toString() {
		return "Area{" + "id=" + id + ", descriptionDe='" + descriptionDe + '\'' + ", descriptionEn='" + descriptionEn + '\'' + '}';
	}
}
