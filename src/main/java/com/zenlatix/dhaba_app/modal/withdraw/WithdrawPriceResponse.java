/*
 * Read from withdraw_price. WithdrawTest expects 1000 to appear in the form's hint.
 */
package com.zenlatix.dhaba_app.modal.withdraw;

/** The minimum number of gift coins a withdrawal may ask for. */
public class WithdrawPriceResponse {

    private int withdrawPrice;

    public int getWithdrawPrice() {
        return withdrawPrice;
    }
}
