package com.welriza.app.activity.payment.order;

/**
 * Static switches read by the cart code; unionEnabled turns on union grouping.
 */
public class CartFeatureFlags {
    public static boolean featureEnabled = false;

    public static boolean unionEnabled = false;
}
