/*
 * Stand-in for the in-app billing inventory of the app store (see IabHelper): it holds no
 * purchase.
 */
package de.beltano.drumherum.utils;

public class Inventory {

	public boolean hasPurchase(String sku) {
		return false;
	}
}
