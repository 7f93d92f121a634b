/*
 * Holds one product's details; the constructor sets only the id, and the package-private fields
 * stay null or zero until same-package code assigns them.
 */
package net.sourceforge.draredor;

/** Product information. */
public class AvailableProduct {
    String id;
    String description;
    String price;
    long priceAmountMicros;
    String priceCurrencyCode;

    String category;

    String title;

    public AvailableProduct(String id) {
        this.id = id;
    }
}
