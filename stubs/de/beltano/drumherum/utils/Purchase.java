/*
 * Stand-in for an in-app billing purchase of the app store (see IabHelper). The stand-in's
 * purchase flow never makes one.
 */
package de.beltano.drumherum.utils;

public class Purchase {

	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
