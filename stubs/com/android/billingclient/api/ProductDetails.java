/* Stand-in for Play Billing's ProductDetails of a one-time product. */
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public final class ProductDetails {
    private final String productId;
    private final String name;
    private final String title;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String name, String title, long priceMicros, String currency) {
        this.productId = productId;
        this.name = name;
        this.title = title;
        this.offer = new OneTimePurchaseOfferDetails(priceMicros, currency);
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        /** The price as the store shows it, e.g. "$4.99". */
        public String getFormattedPrice() {
            // Always formats US style, e.g. 4990000 micros in USD gives $4.99; the real value
            // comes from the Play Store, formatted for the user's locale.
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(priceCurrencyCode));
            return format.format(priceAmountMicros / 1000000.0d);
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }
}
