/*
 * Parses one "~"-separated stage record into an id, German and English titles and descriptions, a
 * number, longitude and latitude kept as strings, and area and color ids. Title and description
 * are returned in the language set by the app_language resource. Description breaks become
 * newlines, and unlike Artist and News, trailing newlines are kept.
 */
package de.beltano.drumherum.data;

import android.content.Context;

import de.beltano.drumherum.R;
import de.beltano.drumherum.utils.StringUtils;

public class Stage {
	private static String TAG = Stage.class.getSimpleName();

	private Context context;

	public int id;
	private String titleDe;
	private String titleEn;
	private String descriptionDe;
	private String descriptionEn;
	public int number;
	public String lon;
	public String lat;
	public int areaId;
	public int colorId;

	public Stage(Context context, String data) {
		this.context = context;
		String[] infos = StringUtils.splitByWholeSeparatorPreserveAllTokens(data, "~");
		id = Integer.parseInt(infos[0]);
		if (infos.length > 1) titleDe = infos[1];
		if (infos.length > 2) titleEn = infos[2];
		if (infos.length > 3) {
			descriptionDe = infos[3].replaceAll("(<br>)", "\n");
			descriptionDe = descriptionDe.replaceAll("(<br />)", "\n");
		}
		if (infos.length > 4) {
			descriptionEn = infos[4].replaceAll("(<br>)", "\n");
			descriptionEn = descriptionEn.replaceAll("(<br />)", "\n");
		}
		// Number, area and color are parsed only when present and non-empty, so a blank field
		// leaves 0 instead of throwing NumberFormatException. The id in the first field has no
		// such guard.
		if (infos.length > 5 && infos[5] != null && infos[5].length() > 0) number = Integer.parseInt(infos[5]);
		if (infos.length > 6) lon = infos[6];
		if (infos.length > 7) lat = infos[7];
		if (infos.length > 8 && infos[8] != null && infos[8].length() > 0) areaId = Integer.parseInt(infos[8]);
		if (infos.length > 9 && infos[9] != null && infos[9].length() > 0) colorId = Integer.parseInt(infos[9]);
	}

	/**
	 * For a language other than "de", an empty English title falls back to the German one;
	 * getDescription follows the same rule.
	 */
	public String getTitle() {
		if (context.getResources().getText(R.string.app_language).equals("de")) return titleDe;
		else {
			if (StringUtils.isEmpty(titleEn)) {
				return titleDe;
			} else {
				return titleEn;
			}
		}
	}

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
		return "Stage{" + "id=" + id + ", titleDe='" + titleDe + '\'' + ", titleEn='" + titleEn + '\'' + ", descriptionDe='" + descriptionDe + '\'' + ", descriptionEn='" + descriptionEn + '\'' + ", number=" + number + ", lon='" + lon + '\'' + ", lat='" + lat + '\'' + ", areaId=" + areaId + ", colorId=" + colorId + '}';
	}
}
