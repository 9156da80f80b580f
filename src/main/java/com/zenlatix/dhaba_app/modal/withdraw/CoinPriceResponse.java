/*
 * Answer of getCoinPrice, read from the integer coin_price field.
 */
package com.zenlatix.dhaba_app.modal.withdraw;

public class CoinPriceResponse {

    private int coinPrice;

    public int getCoinPrice() {
        return coinPrice;
    }
}
