/*
 * Builds an artist or workshop entry from one "~"-separated record with fixed positions: id,
 * category, hide flag, title, region, ensemble list, web URL, two further link fields, image name
 * and three description texts. Each field after the id is read only when the record is long
 * enough, so a short record leaves later fields at their defaults. isArtist and isWorkshop compare
 * the parsed category with constants.
 */
package de.beltano.drumherum.data;

import de.beltano.drumherum.Constants;
import de.beltano.drumherum.utils.StringUtils;

import java.util.ArrayList;

public class Artist {
	private static String TAG = Artist.class.getSimpleName();

	public int id;
	public int category;
	public boolean hideArtist;
	public String title;
	public String region;
	public ArrayList<EnsembleMember> ensemble;
	public String webUrl;
	public String facebookUrl;
	public String youtubeUrl;
	public String imageName;
	public String descriptionOne;
	public String descriptionTwo;
	public String descriptionThree;

	/**
	 * Integer.parseInt throws NumberFormatException for a non-numeric id or category, including an
	 * empty category field.
	 */
	public Artist(String data) {
		String[] infos = StringUtils.splitByWholeSeparatorPreserveAllTokens(data, "~");
		id = Integer.parseInt(infos[0]);
		if (infos.length > 1) {
			category = Integer.parseInt(infos[1]);
		}
		if (infos.length > 2) {
			// Only the exact string "1" sets hideArtist; any other value, even empty, leaves it
			// false.
			hideArtist = "1".equals(infos[2]);
		}
		if (infos.length > 3) {
			title = infos[3];
		}
		if (infos.length > 4) {
			region = infos[4];
		}
		if (infos.length > 5) {
			String ensembleInfo = infos[5];
			// An empty ensemble field leaves ensemble null rather than an empty list.
			if (ensembleInfo != null && ensembleInfo.length() > 0) {
				String[] ensembleMembers = StringUtils.splitByWholeSeparatorPreserveAllTokens(ensembleInfo, "|");
				ensemble = new ArrayList<>();
				for (String member : ensembleMembers) {
					ensemble.add(new EnsembleMember(member));
				}

			}
		}
		if (infos.length > 6) {
			webUrl = infos[6];
			if (webUrl != null && webUrl.length() > 0) {
				if (!webUrl.startsWith("http")) webUrl = "http://" + webUrl;
			}
		}
		if (infos.length > 7) {
			facebookUrl = infos[7];
		}
		if (infos.length > 8) {
			youtubeUrl = infos[8];
		}
		if (infos.length > 9) {
			imageName = infos[9];
		}
		if (infos.length > 10) {
			// Both break spellings become newlines, and one trailing newline is dropped. The
			// second and third descriptions repeat these steps.
			descriptionOne = infos[10].replaceAll("(<br>)", "\n");
			descriptionOne = descriptionOne.replaceAll("(<br />)", "\n");
			if (descriptionOne.endsWith("\n")) descriptionOne = descriptionOne.substring(0, descriptionOne.length() - 1);
		}
		if (infos.length > 11) {
			descriptionTwo = infos[11].replaceAll("(<br>)", "\n");
			descriptionTwo = descriptionTwo.replaceAll("(<br />)", "\n");
			if (descriptionTwo.endsWith("\n")) descriptionTwo = descriptionTwo.substring(0, descriptionTwo.length() - 1);
		}
		if (infos.length > 12) {
			descriptionThree = infos[12].replaceAll("(<br>)", "\n");
			descriptionThree = descriptionThree.replaceAll("(<br />)", "\n");
			if (descriptionThree.endsWith("\n")) descriptionThree = descriptionThree.substring(0, descriptionThree.length() - 1);
		}
	}

	public boolean isArtist() {
		return category == Constants.CATEGORY_ARTIST;
	}

	public boolean isWorkshop() {
		return category == Constants.CATEGORY_WORKSHOP;
	}

	@Override
	public String toString() {
		return "Artist{" + "id=" + id + ", category=" + category + ", hideArtist=" + hideArtist + ", title='" + title + '\'' + ", region='" + region + '\'' + ", ensemble='" + ensemble + '\'' + ", webUrl='" + webUrl + '\'' + ", facebookUrl='" + facebookUrl + '\'' + ", youtubeUrl='" + youtubeUrl + '\'' + ", imageName='" + imageName + '\'' + ", descriptionOne='" + descriptionOne + '\'' + ", descriptionTwo='" + descriptionTwo + '\'' + ", descriptionThree='" + descriptionThree + '\'' + '}';
	}
}
