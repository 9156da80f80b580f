/*
 * Shows a wallet screen whose balance, gift-coin count and subscription status come from string
 * extras on the launching intent, and sends taps on to purchase, subscription, referral, history,
 * withdrawal and support screens. onCreate binds the views and the layout taps, then calls
 * loadUserData and setupButtonListeners. onResume calls loadUserData again, so the view fields
 * must already be bound whenever either method runs. Support options open mail intents from a
 * dialog instead of a screen.
 */
package com.zenlatix.dhaba_app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlatix.dhaba_app.R;
import com.zenlatix.dhaba_app.utils.SessionManager;

public class BalanceWalletActivity extends AppCompatActivity {

    private SessionManager sessionManager;
    /**
     * These views are looked up in onCreate and used by loadUserData and the listeners without
     * null checks, so each id used for them must exist in the balancewallet layout.
     */
    private TextView tvBalance, tvCoins, tvGiftcoins, tvSubs, tvGetCoins;
    private Button btnTransactions, btnHelpFeedback, btnPurchaseHistory, btnWithdraw, btnGiftHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before every findViewById below, because the lookups search
        // this layout; before it they find nothing.
        setContentView(R.layout.balancewallet);

        sessionManager = new SessionManager(this);

        // Initialize UI Components
        ImageView btnClose = findViewById(R.id.img_back);

        tvBalance = findViewById(R.id.balance);
        tvGiftcoins = findViewById(R.id.giftcoins);
        // tvSubs is bound to the "others" view and tvGetCoins to "get_coins"; the listeners in
        // setupButtonListeners rely on this pairing.
        tvSubs = findViewById(R.id.others);
        tvGetCoins = findViewById(R.id.get_coins);

        btnTransactions = findViewById(R.id.btn_transactions);
        btnHelpFeedback = findViewById(R.id.btn_help_feedback);
        btnPurchaseHistory = findViewById(R.id.btn_purchase_history);
        btnWithdraw = findViewById(R.id.btn_withdraw);
        btnGiftHistory = findViewById(R.id.btn_gift_history);

        // Purchase Coins Click
        RelativeLayout purchaseCoinsLayout = findViewById(R.id.purchasecoinsweb);
        // purchasecoinsweb, btnsubscription and referralplan must be RelativeLayouts in
        // balancewallet, or these assignments throw when the screen opens.
        purchaseCoinsLayout.setOnClickListener(view -> {
            Intent intent = new Intent(BalanceWalletActivity.this, ActivityCoinPurchase.class);
            startActivity(intent);
        });

        RelativeLayout buysubscription = findViewById(R.id.btnsubscription);
        buysubscription.setOnClickListener(view -> {
            Intent intent = new Intent(BalanceWalletActivity.this, SubscriptionActivity.class);
            startActivity(intent);
        });

        RelativeLayout referralplan = findViewById(R.id.referralplan);
        referralplan.setOnClickListener(view -> {
            Intent intent = new Intent(BalanceWalletActivity.this, ActivityReferral.class);
            startActivity(intent);
        });

        // The back icon calls onBackPressed, so closing it behaves the same as the system back
        // action.
        btnClose.setOnClickListener(view -> onBackPressed());

        // Show the values passed in the intent
        loadUserData();

        // Button Listeners
        setupButtonListeners();
    }

    /**
     * Copies the three extras into the views as text, without parsing them. A missing extra comes
     * back as null, which leaves the balance or gift text empty and makes the status line read
     * "Subscription: null" in red.
     */
    private void loadUserData() {
        // Values passed by the launching screen
        String giftbalance = getIntent().getStringExtra("giftbalance");
        String balance = getIntent().getStringExtra("balance");
        String subsstatus = getIntent().getStringExtra("subscriptionstatus");
        tvGiftcoins.setText(giftbalance);
        // Calling equals on the literal copes with a null status. Only the exact, case-sensitive
        // "Active" gives cyan, so "active" or null both give red.
        if ("Active".equals(subsstatus)) {
            tvSubs.setTextColor(Color.CYAN);
        } else {
            tvSubs.setTextColor(Color.RED);
        }
        tvSubs.setText("Subscription: " + subsstatus);
        tvBalance.setText(balance );
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refresh displayed values when returning to activity
        loadUserData();

    }
    /**
     * Each listener starts a new screen without extras and without finishing this one, so going
     * back returns here and onResume runs again.
     */
    private void setupButtonListeners() {
        // Transactions Button
        btnTransactions.setOnClickListener(v -> {
            startActivity(new Intent(BalanceWalletActivity.this, WithdrawLogActivity.class));
        });

        // Help & Feedback Button
        btnHelpFeedback.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(BalanceWalletActivity.this);
            builder.setTitle("Choose an option")
                    .setItems(new CharSequence[]{"Feedback", "Help & Support", "Payment Issue"}, (dialog, which) -> {
                        Intent emailIntent;
                        switch (which) {
                            case 0: // Feedback
                                // ACTION_SENDTO with a mailto URI limits the handlers to apps that
                                // accept mailto links, and the chooser lets the user pick one on
                                // each tap.
                                emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setData(Uri.parse("mailto:info@vendor-a.example")); // Support email
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for App");
                                startActivity(Intent.createChooser(emailIntent, "Send Feedback"));
                                break;
                            case 1: // Help & Support
                                emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setData(Uri.parse("mailto:info@vendor-b.example")); // Support email
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help Request");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "Please provide us feedback.");
                                startActivity(Intent.createChooser(emailIntent, "Send Help Request"));
                                break;
                            case 2: // Payment Issue
                                // This case uses ACTION_SEND with the message/rfc822 type and is
                                // pinned to one mail app package. EXTRA_EMAIL must be a String
                                // array. If that package is not installed, startActivity throws
                                // ActivityNotFoundException, which is caught below and shown as a
                                // toast.
                                emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("message/rfc822");
                                emailIntent.setPackage("com.google.android.gm"); // Force Gmail
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"payment@vendor-b.example"});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Payment Issue");
                                // The body is an English prompt, a blank line, and then a second
                                // paragraph in another language.
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "How can we help you solve this issue? Please attach the screenshot of the payment if you have made any payment. " + "\n\n" +
                                        "ہم آپ کی اس مسئلے کو حل کرنے میں کس طرح مدد کر سکتے ہیں؟ اگر آپ نے کوئی ادائیگی کی ہے تو براہ کرم ادائیگی کی اسکرین شاٹ منسلک کریں۔");

                                try {
                                    startActivity(emailIntent);
                                } catch (android.content.ActivityNotFoundException ex) {
                                    Toast.makeText(BalanceWalletActivity.this, "No email client installed.", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    });
            // A new dialog is built on every tap, so there is no shared dialog state between taps.
            builder.create().show();
        });

        // Purchase History Button
        btnPurchaseHistory.setOnClickListener(v -> {
            startActivity(new Intent(BalanceWalletActivity.this, OrderHistoryActivity.class));
        });

        // Withdraw Balance Button
        btnWithdraw.setOnClickListener(v -> {
            startActivity(new Intent(BalanceWalletActivity.this, WithdrawActivity.class));
        });

        // Gift History Button
        btnGiftHistory.setOnClickListener(v -> {
            startActivity(new Intent(BalanceWalletActivity.this, GiftLogActivity.class));
        });

        // Get Coins Button
        tvGetCoins.setOnClickListener(v -> {
            // The get_coins text and the purchasecoinsweb layout open the same purchase screen,
            // and tvSubs below matches btnsubscription. This gives two entry points for each, so a
            // change to the target screen must be made in both places.
            startActivity(new Intent(BalanceWalletActivity.this, ActivityCoinPurchase.class));
        });
        // Subscription Status
        tvSubs.setOnClickListener(v -> {
            startActivity(new Intent(BalanceWalletActivity.this, SubscriptionActivity.class));
        });
    }


}
