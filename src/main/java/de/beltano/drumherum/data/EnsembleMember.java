/*
 * Formats an ensemble entry as HTML: the text before the first comma is bold, and the trimmed rest
 * is shown small in parentheses. Entries without a comma stay unchanged.
 */
package de.beltano.drumherum.data;

public class EnsembleMember {
	public String data;

	public EnsembleMember(String data) {
		if (data.contains(",")) {
			this.data = "<b>".concat(data.substring(0, data.indexOf(",")).trim()).concat("</b> ");
			this.data = this.data.concat("<small>(").concat(data.substring(data.indexOf(",") + 1).trim());
			this.data = this.data.concat(")</small>");
		} else this.data = data;
	}

}
