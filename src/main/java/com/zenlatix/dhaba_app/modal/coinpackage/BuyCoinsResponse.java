/*
 * Answer of buyCoins, reduced to its boolean status flag.
 */
package com.zenlatix.dhaba_app.modal.coinpackage;

public class BuyCoinsResponse {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
