/*
 * Parses one "~"-separated tag record into an id and German and English descriptions.
 * getDescription picks German for the "de" language resource and English otherwise, falling back
 * to German when English is empty.
 */
package de.beltano.drumherum.data;

import android.content.Context;

import de.beltano.drumherum.R;
import de.beltano.drumherum.utils.StringUtils;

public class Tag {
	private static String TAG = Tag.class.getSimpleName();

	private Context context;

	public int id;
	private String descriptionDe;
	private String descriptionEn;

	public Tag(Context context, String data) {
		this.context = context;
		String[] infos = StringUtils.splitByWholeSeparatorPreserveAllTokens(data, "~");
		// A non-integer first field makes Integer.parseInt throw NumberFormatException. Missing
		// description fields stay null.
		id = Integer.parseInt(infos[0]);
		if (infos.length > 1) descriptionDe = infos[1];
		if (infos.length > 2) descriptionEn = infos[2];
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
		return "Tag{" + "id=" + id + ", descriptionDe='" + descriptionDe + '\'' + ", descriptionEn='" + descriptionEn + '\'' + '}';
	}
}
