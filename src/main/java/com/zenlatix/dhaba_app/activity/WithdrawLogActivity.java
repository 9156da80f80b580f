/*
 * Shows the signed-in user's withdrawal history. onCreate reads the identity from the session and
 * starts one asynchronous request. On a non-empty answer, one row view per record is inflated into
 * a vertical layout. An empty list, an error status and a network failure each end in a toast
 * instead.
 */
package com.zenlatix.dhaba_app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlatix.dhaba_app.R;
import com.zenlatix.dhaba_app.modal.withdraw.WithdrawResponse;
import com.zenlatix.dhaba_app.retrofit.RetrofitClient;
import com.zenlatix.dhaba_app.utils.SessionManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithdrawLogActivity extends AppCompatActivity {

    private LinearLayout withdrawLogLayout;
    private SessionManager sessionManager;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_log);

        ImageView backButton = findViewById(R.id.img_back);
        withdrawLogLayout = findViewById(R.id.withdrawLogLayout);

        sessionManager = new SessionManager(WithdrawLogActivity.this);


        // Must be set before fetchWithdrawLogs runs, since the request is built from this field;
        // the session user and its data are dereferenced without a null check.
        userIdentity = sessionManager.getUser().getData().getIdentity();


        backButton.setOnClickListener(v -> onBackPressed());

        // Fetch Withdrawal Logs
        fetchWithdrawLogs();
    }

    private String userIdentity;

    private void fetchWithdrawLogs() {

        Call<List<WithdrawResponse>> call = RetrofitClient.getService().getWithdrawLogs("123", userIdentity);
        // The loading toast appears as soon as the request is queued, before any answer.
        Toast.makeText(this, "Loading Please Wait..", Toast.LENGTH_SHORT).show();
        call.enqueue(new Callback<List<WithdrawResponse>>() {
            @Override
            public void onResponse(Call<List<WithdrawResponse>> call, Response<List<WithdrawResponse>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<WithdrawResponse> logs = response.body();
                    // An empty list only shows a toast and leaves the layout as it was.
                    if (logs.isEmpty()) {
                        Toast.makeText(WithdrawLogActivity.this, "No withdrawal history found.", Toast.LENGTH_SHORT).show();
                    } else {
                        displayWithdrawLogs(logs);
                    }
                } else {
                    Toast.makeText(WithdrawLogActivity.this, "Failed to load withdrawal logs.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<WithdrawResponse>> call, Throwable t) {
                Log.e("WithdrawLog", "API Error: " + t.getMessage());
                Toast.makeText(WithdrawLogActivity.this, "Check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the layout first, so each call replaces the displayed rows instead of appending to
     * them.
     */
    private void displayWithdrawLogs(List<WithdrawResponse> logs) {
        withdrawLogLayout.removeAllViews();

        for (WithdrawResponse log : logs) {
            // Inflating with attachToRoot false applies the layout's params without adding the
            // view; addView at the end of the loop attaches it exactly once.
            View logView = LayoutInflater.from(this).inflate(R.layout.item_withdraw_log, withdrawLogLayout, false);

            TextView statusText = logView.findViewById(R.id.withdrawStatus);
            TextView paymentMethodText = logView.findViewById(R.id.withdrawPaymentMethod);
            TextView accountNumberText = logView.findViewById(R.id.withdrawAccountNumber);
            TextView accountHolderText = logView.findViewById(R.id.withdrawAccountHolderName);
            TextView coinsText = logView.findViewById(R.id.withdrawCoins);
            TextView descriptionText = logView.findViewById(R.id.withdrawDescription);
            TextView createdAtText = logView.findViewById(R.id.withdrawCreatedAt);

            // Populate data
            String status = log.getStatus();
            statusText.setText("Status: "+ status);


            // Status matching ignores case, so "Approved" and "APPROVED" both turn green; any
            // other value falls through to white. The status must be non-null, because toLowerCase
            // is called on it.
            switch (status.toLowerCase()) {
                case "pending":
                    statusText.setTextColor(getResources().getColor(R.color.orange));
                    break;
                case "approved":
                    statusText.setTextColor(getResources().getColor(R.color.green));
                    break;
                case "rejected":
                    statusText.setTextColor(getResources().getColor(R.color.redTEXT));
                    break;
                default:
                    statusText.setTextColor(getResources().getColor(R.color.white)); // Default color
                    break;
            }

            paymentMethodText.setText("Payment Method: " + log.getPaymentMethod());
            accountNumberText.setText("Account Number: " + log.getAccountNumber());
            accountHolderText.setText("Account Holder: " + log.getAccountHolderName());
            coinsText.setText("Coins: " + log.getCoins());
            descriptionText.setText("Description: " + log.getDescription());
            // Keeps only the first ten characters of the timestamp. substring throws if the string
            // is shorter than ten characters or null.
            createdAtText.setText("Created At: " + log.getCreatedAt().substring(0, 10)); // Extract date

            withdrawLogLayout.addView(logView);
        }
    }
}
