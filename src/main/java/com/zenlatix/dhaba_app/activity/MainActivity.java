/*
 * Home screen whose wallet button asks the API for the signed-in user's record and, once it
 * answers, opens BalanceWalletActivity with that record's coins, gift coins and subscription
 * status as string extras. The user id comes from SessionManager, so a user must be stored there
 * before the button is pressed. The callback runs on the main thread because RetrofitClient posts
 * callbacks there, which lets it show toasts and start activities directly.
 */
package com.zenlatix.dhaba_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlatix.dhaba_app.R;
import com.zenlatix.dhaba_app.modal.User;
import com.zenlatix.dhaba_app.retrofit.RetrofitClient;
import com.zenlatix.dhaba_app.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home. The wallet button fetches the signed-in user's current record and opens the wallet with
 * its coins, gift coins and subscription status.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SessionManager sessionManager = new SessionManager(this);
        // A fresh request on every click, so the wallet shows the server's current values rather
        // than the copy held in the session.
        findViewById(R.id.btn_wallet).setOnClickListener(v -> RetrofitClient.getService()
                .getUserCoins(sessionManager.getUser().getData().getId(), "123")
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            User.Data data = response.body().getData();
                            Intent intent = new Intent(MainActivity.this, BalanceWalletActivity.class);
                            // Counts travel as strings because BalanceWalletActivity reads them
                            // with getStringExtra; 750 coins arrives as "750".
                            intent.putExtra("balance", String.valueOf(data.getCoins()));
                            intent.putExtra("giftbalance", String.valueOf(data.getGiftsCoins()));
                            intent.putExtra("subscriptionstatus", data.getSubscriptionStatus());
                            startActivity(intent);
                        } else {
                            // A non-2xx answer or an empty body ends here, and no screen opens.
                            Toast.makeText(MainActivity.this, "Failed to load your wallet.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        // Reached when the request itself fails, for example when no connection
                        // can be made, not when the server refuses it.
                        Toast.makeText(MainActivity.this, "Check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
