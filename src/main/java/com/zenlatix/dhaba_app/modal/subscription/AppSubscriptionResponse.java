/*
 * One package returned by getSubscriptions(key): its length is in days and its price in whole
 * rupees. For example, Monthly is 30 and 500, and the second package is 365 and 5000.
 */
package com.zenlatix.dhaba_app.modal.subscription;

/** A subscription package on sale. */
public class AppSubscriptionResponse {

    private String subscriptionName;
    private int duration;
    private int price;

    public String getSubscriptionName() {
        return subscriptionName;
    }

    public int getDuration() {
        return duration;
    }

    public int getPrice() {
        return price;
    }
}
