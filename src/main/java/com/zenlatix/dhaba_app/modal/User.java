/*
 * Gson model of a user record, with everything wrapped in data. The API client's snake_case naming
 * maps giftsCoins from gifts_coins. SessionManager stores this same shape, and getUserCoins
 * returns it.
 */
package com.zenlatix.dhaba_app.modal;

/**
 * The signed-in user as the session keeps it, and the answer of getUserCoins: the user's record
 * under "data".
 */
public class User {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * A shortcut into data, used by tests reading an answer from getUserCoins.
     */
    public int getGiftsCoins() {
        return data.getGiftsCoins();
    }

    public static class Data {
        private int id;
        private String identity;
        private String fullname;
        private int coins;
        private int giftsCoins;
        private String subscriptionStatus;

        public int getId() {
            return id;
        }

        public String getIdentity() {
            return identity;
        }

        public String getFullname() {
            return fullname;
        }

        public int getCoins() {
            return coins;
        }

        public int getGiftsCoins() {
            return giftsCoins;
        }

        /**
         * The only setter here. WithdrawTest expects the shared session copy to drop from 5000 to
         * 3000 after a 2000-coin withdrawal.
         */
        public void setGiftsCoins(int giftsCoins) {
            this.giftsCoins = giftsCoins;
        }

        public String getSubscriptionStatus() {
            return subscriptionStatus;
        }
    }
}
