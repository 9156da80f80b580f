/*
 * One bought subscription returned by getSubscriptions(key, userId). Unlike a package on sale, its
 * price arrives as a string, while duration stays an integer count of days. Status holds words
 * such as Active, and createdAt and expiredOn are kept as the server's text.
 */
package com.zenlatix.dhaba_app.modal.subscription;

/** A subscription that a user bought. */
public class SubscriptionResponse {

    private String subscriptionName;
    private String transactionId;
    private String price;
    private int duration;
    private String createdAt;
    private String expiredOn;
    private String status;

    public String getSubscriptionName() {
        return subscriptionName;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPrice() {
        return price;
    }

    public int getDuration() {
        return duration;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getExpiredOn() {
        return expiredOn;
    }

    public String getStatus() {
        return status;
    }
}
