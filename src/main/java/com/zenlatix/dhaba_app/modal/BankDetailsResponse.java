/*
 * Bank-details answer; wa_number carries the number for the subscription screen's chat link.
 */
package com.zenlatix.dhaba_app.modal;

public class BankDetailsResponse {

    private String wa_number;

    public String getWa_number() {
        return wa_number;
    }
}
