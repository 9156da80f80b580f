/*
 * Gson model used in both directions: the withdraw form fills it through the setters, and
 * postWithdrawRequest sends it as the JSON body. getWithdrawLogs returns lists of the same type.
 * Status and createdAt have no setters, so they are filled only when Gson reads an answer.
 * WithdrawTest expects a new request to come back as pending with a timestamp.
 */
package com.zenlatix.dhaba_app.modal.withdraw;

/** A withdrawal request: sent by the withdraw screen, listed back by the withdraw log. */
public class WithdrawResponse {

    private String fullname;
    private String identity;
    private String paymentMethod;
    private String accountNumber;
    private String accountHolderName;
    private int coins;
    private String description;
    private String status;
    private String createdAt;

    /**
     * Write-only, like identity: sent with the request but never read back through a getter.
     */
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
