/*
 * Runs the gift-coin withdrawal screen. When a user is in the session, it fills in their name and
 * identity, disables the form, and fires three independent requests: balance, minimum withdrawal
 * and coin price. Their answers can arrive in any order and land in the fields the form reads.
 * Typing a coin amount updates a live price line. Submitting checks the inputs locally, posts the
 * request, then refetches the balance and closes the screen.
 */
package com.zenlatix.dhaba_app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlatix.dhaba_app.R;
import com.zenlatix.dhaba_app.modal.User;
import com.zenlatix.dhaba_app.modal.withdraw.CoinPriceResponse;
import com.zenlatix.dhaba_app.modal.withdraw.WithdrawPriceResponse;
import com.zenlatix.dhaba_app.modal.withdraw.WithdrawResponse;
import com.zenlatix.dhaba_app.retrofit.RetrofitClient;
import com.zenlatix.dhaba_app.utils.SessionManager;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithdrawActivity extends AppCompatActivity {

    private TextView userCoins, userEmail, userFullname, warningText,coinPriceText;
    private Spinner paymentMethod;
    private EditText accountNumber, accountHolderName, coinsInput;
    private Button submitButton;
    /**
     * Holds the label of the last item the spinner reported as selected, and is sent as-is in the
     * request; it stays null until the spinner reports a selection.
     */
    private String selectedPaymentMethod;
    private SessionManager sessionManager;
    /**
     * Zero means the price is not known yet; updateCoinPriceDisplay shows a "fetching" message
     * while this is not positive.
     */
    private int coinPrice = 0;
    /**
     * The minimum used by submitWithdrawal until fetchWithdrawPrice replaces it with the server
     * value.
     */
    private int minWithdrawAmount = 10000;
    private ProgressBar progressBar;
    /**
     * Stays 0 until a balance fetch succeeds, so before then every amount that passes the minimum
     * check is rejected as "Not enough coins!".
     */
    private int availableCoins;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        sessionManager = new SessionManager(this);
        userCoins = findViewById(R.id.userCoins);
        userEmail = findViewById(R.id.userEmail);
        userFullname = findViewById(R.id.userFullname);
        paymentMethod = findViewById(R.id.paymentMethod);
        accountNumber = findViewById(R.id.accountNumber);
        accountHolderName = findViewById(R.id.accountHolderName);
        coinsInput = findViewById(R.id.coinsInput);
        warningText = findViewById(R.id.warningText);
        submitButton = findViewById(R.id.submitButton);
        coinPriceText = findViewById(R.id.coinPriceText);
        ImageView backButton = findViewById(R.id.img_back);


        // Without a session user the screen only shows a toast: no listeners are attached and
        // progressBar is never looked up.
        if (sessionManager.getUser() != null && sessionManager.getUser().getData() != null) {
            userEmail.setText(sessionManager.getUser().getData().getIdentity());
            userFullname.setText(sessionManager.getUser().getData().getFullname());
            backButton.setOnClickListener(v -> onBackPressed());
            progressBar = findViewById(R.id.progressBar);

            // Show progress bar and disable UI elements
            setUIEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            // All three calls are asynchronous and run in parallel; nothing here waits for them.
            fetchGiftCoins();
            fetchWithdrawPrice();
            fetchCoinPrice();

            // Set up Spinner
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    this, R.array.payment_methods, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            paymentMethod.setAdapter(adapter);

            paymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedPaymentMethod = parent.getItemAtPosition(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            // Recomputes the price line on every edit, so it tracks the field character by
            // character.
            coinsInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateCoinPriceDisplay();
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // The payment method is never checked before sending, so a null selection goes out in
            // the request unchanged.
            submitButton.setOnClickListener(v -> submitWithdrawal());

        } else {
            Toast.makeText(this, "User data not found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success, writes the balance both to availableCoins and to the cached session user, then
     * shows it. A failure or non-success answer leaves availableCoins at its previous value.
     */
    private void fetchGiftCoins() {
        RetrofitClient.getService().getUserCoins(sessionManager.getUser().getData().getId(), "123")
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            int coins = response.body().getGiftsCoins();
                            availableCoins = coins;

                            sessionManager.getUser().getData().setGiftsCoins(coins);
                            runOnUiThread(() -> userCoins.setText("My Gifts Coins: " + coins));
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        Log.e("WithdrawActivity", "Failed to fetch gift coins: " + t.getMessage());
                    }
                });
    }

    // Enable or disable the input controls
    private void setUIEnabled(boolean enabled) {
        // The coin label is toggled along with the inputs; the back button is never disabled, so
        // the user can leave while loading.
        userCoins.setEnabled(enabled);
        coinsInput.setEnabled(enabled);
        paymentMethod.setEnabled(enabled);
        submitButton.setEnabled(enabled);
        accountNumber.setEnabled(enabled);
        accountHolderName.setEnabled(enabled);
    }

    // Hide progress bar and enable UI
    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        setUIEnabled(true);
    }


    /**
     * Runs after a withdrawal is accepted. It refreshes the balance and closes the screen once the
     * server answers. On failure it calls itself again with the form still disabled, so the screen
     * stays open until a fetch gets an answer.
     */
    private void fetchGiftCoinsSubmission() {
        RetrofitClient.getService().getUserCoins(sessionManager.getUser().getData().getId(), "123")
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            int coins = response.body().getGiftsCoins();
                            availableCoins = coins;

                            sessionManager.getUser().getData().setGiftsCoins(coins);
                            runOnUiThread(() -> userCoins.setText("Coins: " + coins));
                            // Re-enables the button and hides the progress bar before finish
                            // closes the screen.
                            resetButtonState();
                            finish();
                        } else {
                            // A non-success answer closes the screen without updating the stored
                            // balance.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        Log.e("WithdrawActivity", "Failed to fetch gift coins: " + t.getMessage());
                        progressBar.setVisibility(View.GONE);
                        fetchGiftCoinsSubmission();
                    }
                });
    }

    // Fetch Minimum Withdrawal Amount from API
    private void fetchWithdrawPrice() {

        RetrofitClient.getService().getWithdrawPrice("123").enqueue(new Callback<WithdrawPriceResponse>() {
            @Override
            public void onResponse(Call<WithdrawPriceResponse> call, Response<WithdrawPriceResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Overwrites the 10000 default. Because submitWithdrawal reads the field at
                    // tap time, a submit made before this answer uses the default.
                    minWithdrawAmount = response.body().getWithdrawPrice();
                    Log.d("WithdrawActivity", "Minimum Withdraw Amount: " + minWithdrawAmount);

                    // Update UI with the minimum amount
                    coinsInput.setHint("Enter Coins (Minimum: " + minWithdrawAmount + ")");
                }
            }

            @Override
            public void onFailure(Call<WithdrawPriceResponse> call, Throwable t) {
                Log.e("WithdrawActivity", "Failed to fetch minimum withdrawal amount: " + t.getMessage());
            }
        });
    }

    /**
     * Every outcome (success, error status, or network failure) calls hideLoading, so the form is
     * unlocked even when the price is unknown and coinPrice stays 0.
     */
    private void fetchCoinPrice() {
        RetrofitClient.getService().getCoinPrice("123").enqueue(new Callback<CoinPriceResponse>() {
            @Override
            public void onResponse(Call<CoinPriceResponse> call, Response<CoinPriceResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    coinPrice = response.body().getCoinPrice();
                    Log.d("WithdrawActivity", "Fetched Coin Price: " + coinPrice);
                    hideLoading();
                    // Refreshes the price line in case the user typed an amount while the price
                    // was still loading.
                    runOnUiThread(() -> updateCoinPriceDisplay());
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Call<CoinPriceResponse> call, Throwable t) {
                Log.e("WithdrawActivity", "Failed to fetch coin price: " + t.getMessage());
                hideLoading();
            }
        });
    }



    /**
     * Rebuilds the price line from the current input. For example, with coinPrice 2, "500" shows
     * "500 Coins = 1000 Rs", "12a" shows "Invalid amount entered", an empty field clears the line,
     * and any number shows "Fetching coin price..." while coinPrice is 0.
     */
    private void updateCoinPriceDisplay() {
        String coinsString = coinsInput.getText().toString().trim();

        if (!coinsString.isEmpty()) {
            try {
                long coins = Long.parseLong(coinsString);

                if (coinPrice > 0) {
                    // Both operands are widened to long, so amounts above the int range still
                    // display a product here even though submitWithdrawal will reject them.
                    long totalPrice = coins * coinPrice;
                    coinPriceText.setText(coins + " Coins = " + totalPrice + " Rs");
                } else {
                    coinPriceText.setText("Fetching coin price...");
                }
            } catch (NumberFormatException e) {
                coinPriceText.setText("Invalid amount entered");
            }
        } else {
            coinPriceText.setText("");
        }
    }

    /**
     * The checks run in a fixed order and the first failing one shows its toast and stops the
     * method: number parse, empty fields, account length, minimum, balance. Only after all of them
     * pass does the button lock and the request go out.
     */
    private void submitWithdrawal() {
        if (accountNumber == null || accountHolderName == null || coinsInput == null) {
            Toast.makeText(this, "Please fill all fields!", Toast.LENGTH_SHORT).show();
            return;
        }

        String accountNum = accountNumber.getText().toString().trim();
        String accountHolder = accountHolderName.getText().toString().trim();
        int coinsAmount;

        try {
            // Parsed as int, so an empty field or a value beyond the int range hits the "valid
            // number" toast before the empty-field check is reached.
            coinsAmount = Integer.parseInt(coinsInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter a valid number of coins!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Validation checks
        if (accountNum.isEmpty() || accountHolder.isEmpty()) {
            Toast.makeText(this, "All fields are required!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checks only the character count after trimming, not that the characters are digits.
        if (accountNum.length() != 11) {
            Toast.makeText(this, "Account number must be 11 digits!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: with a minimum of 10000, an entry of 9999 stops here. 15000 passes this check
        // but then fails the next one if availableCoins is 12000.
        if (coinsAmount < minWithdrawAmount) {
            Toast.makeText(this, "Minimum withdrawal is " + minWithdrawAmount + " coins!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (availableCoins < coinsAmount ) {
            Toast.makeText(this, "Not enough coins!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Proceed with submission if all checks pass
        submitButton.setEnabled(false);
        // Disabling the button before the async call keeps a second tap from posting a duplicate
        // request.
        submitButton.setText("Processing...");

        WithdrawResponse request = new WithdrawResponse();
        // Name and identity come from the text views filled in onCreate rather than from the
        // session object directly.
        request.setFullname(userFullname.getText().toString());
        request.setIdentity(userEmail.getText().toString());
        request.setPaymentMethod(selectedPaymentMethod);
        request.setAccountNumber(accountNum);
        request.setAccountHolderName(accountHolder);
        request.setCoins(coinsAmount);
        request.setDescription("User requested withdrawal");

        RetrofitClient.getService().postWithdrawRequest("123", request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The progress bar stays visible during the follow-up balance fetch, until that
                // fetch fails or the screen closes.
                progressBar.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {
                    Toast.makeText(WithdrawActivity.this, "Withdrawal Submitted!", Toast.LENGTH_SHORT).show();
                    // On success the button is not reset here; fetchGiftCoinsSubmission resets it
                    // or closes the screen.
                    fetchGiftCoinsSubmission();
                } else {
                    Toast.makeText(WithdrawActivity.this, "Insufficient gift coins or Try Again!.", Toast.LENGTH_SHORT).show();
                    resetButtonState();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Withdraw", "API Error: " + t.getMessage());
                Toast.makeText(WithdrawActivity.this, "Check your Internet Connection.", Toast.LENGTH_SHORT).show();
                resetButtonState();
            }
        });
    }

    /**
     * Undoes the "Processing..." state from submitWithdrawal and also hides the progress bar that
     * the submit callback showed.
     */
    private void resetButtonState() {
        submitButton.setEnabled(true);
        submitButton.setText("Withdraw");
        progressBar.setVisibility(View.GONE);
    }


}
