package com.vellalia.sdk.abroad.utils;

import java.util.Currency;
import java.util.Locale;

/**
 * Country and currency of the default locale, e.g. "US" and "USD" for en_US.
 */
public class RegionInfo {
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Empty when the locale names no country with a currency.
     */
    public static String getCurrencyCode() {
        try {
            Currency currency = Currency.getInstance(Locale.getDefault());
            return currency == null ? "" : currency.getCurrencyCode();
        } catch (Exception e) {
            return "";
        }
    }
}
