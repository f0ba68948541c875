/*
 * Parses one "~"-separated news record into an id, date and time strings, and German and English
 * titles, teasers and descriptions. Each text is served in the language named by the app_language
 * resource. Teasers have HTML line breaks removed, while descriptions turn them into newlines and
 * drop one trailing newline. Fields beyond the record's length stay null.
 */
package de.beltano.drumherum.data;

import android.content.Context;

import de.beltano.drumherum.R;
import de.beltano.drumherum.utils.StringUtils;

public class News {
	private static String TAG = News.class.getSimpleName();

	private Context context;

	public int id;
	public String date;
	public String time;
	public String titleDe;
	public String titleEn;
	public String teaserDe;
	public String teaserEn;
	public String descriptionDe;
	public String descriptionEn;

	public News(Context context, String data) {
		this.context = context;
		String[] infos = StringUtils.splitByWholeSeparatorPreserveAllTokens(data, "~");
		id = Integer.parseInt(infos[0]);
		if (infos.length > 1) {
			date = infos[1];
		}
		if (infos.length > 2) {
			time = infos[2];
		}
		if (infos.length > 3) {
			titleDe = infos[3];
		}
		if (infos.length > 4) {
			titleEn = infos[4];
		}
		if (infos.length > 5) {
			// Breaks are deleted with no separator, so "Line<br>more" becomes "Linemore".
			teaserDe = infos[5].replaceAll("(<br>)", "");
			teaserDe = teaserDe.replaceAll("(<br />)", "");
		}
		if (infos.length > 6) {
			teaserEn = infos[6].replaceAll("(<br>)", "");
			teaserEn = teaserEn.replaceAll("(<br />)", "");
		}
		if (infos.length > 7) {
			descriptionDe = infos[7].replaceAll("(<br>)", "\n");
			descriptionDe = descriptionDe.replaceAll("(<br />)", "\n");
			// Only one trailing newline is removed, so text ending in "<br><br>" still ends with a
			// newline.
			if (descriptionDe.endsWith("\n")) descriptionDe = descriptionDe.substring(0, descriptionDe.length() - 1);
		}
		if (infos.length > 8) {
			descriptionEn = infos[8].replaceAll("(<br>)", "\n");
			descriptionEn = descriptionEn.replaceAll("(<br />)", "\n");
			if (descriptionEn.endsWith("\n")) descriptionEn = descriptionEn.substring(0, descriptionEn.length() - 1);
		}
	}

	/**
	 * All three getters share one rule. "de" returns the German text as is, even if empty. Any
	 * other language returns English unless StringUtils.isEmpty reports it empty, and then German.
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

	public String getTeaser() {
		if (context.getResources().getText(R.string.app_language).equals("de")) return teaserDe;
		else {
			if (StringUtils.isEmpty(teaserEn)) {
				return teaserDe;
			} else {
				return teaserEn;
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
		return "News{" + "id=" + id + ", date='" + date + '\'' + ", time='" + time + '\'' + ", titleDe='" + titleDe + '\'' + ", titleEn='" + titleEn + '\'' + ", teaserDe='" + teaserDe + '\'' + ", teaserEn='" + teaserEn + '\'' + ", descriptionDe='" + descriptionDe + '\'' + ", descriptionEn='" + descriptionEn + '\'' + '}';
	}
}
