/*
 * The gateway client maps fields with UPPER_CAMEL_CASE, so click2Pay is read from Click2Pay and
 * paymentUrl from PaymentUrl. Only item 1 of the answer list is expected to fill these links.
 */
package com.zenlatix.dhaba_app.modal.subscription;

/** An item of the payment gateway's create-order answer; item 1 holds the payment links. */
public class CreateOrderResponse {

    private String click2Pay;
    private String shortClick2Pay;
    private String paymentUrl;

    public String getClick2Pay() {
        return click2Pay;
    }

    public String getShortClick2Pay() {
        return shortClick2Pay;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }
}
