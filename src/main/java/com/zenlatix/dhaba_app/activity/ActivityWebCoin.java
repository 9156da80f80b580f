/*
 * Hosts a payment page in a WebView and watches its URLs for a "status" query parameter. On
 * Success it asks the backend to credit the coin package; on Failure or Fail it shows a blocking
 * error dialog. Two paths share the paymentHandled flag: shouldOverrideUrlLoading catches
 * navigations as they start, and statusChecker polls the current URL every 3 seconds for changes
 * that arrive without one. onCreate must read the intent extras and build the views before either
 * path can fire. onDestroy clears the pending timeout and polling callbacks.
 */
package com.zenlatix.dhaba_app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlatix.dhaba_app.R;
import com.zenlatix.dhaba_app.modal.coinpackage.BuyCoinsResponse;
import com.zenlatix.dhaba_app.retrofit.RetrofitClient;
import com.zenlatix.dhaba_app.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Started through start(), whose extras onCreate reads back; the screen is built in code around an
 * inflated walletwebview layout.
 */
public class ActivityWebCoin extends AppCompatActivity {
    private WebView mainWebView;
    private ProgressDialog progressDialog;
    /**
     * Carries only timeoutRunnable; polling runs on pollingHandler, and onDestroy clears each
     * separately.
     */
    private Handler handler = new Handler();
    private Runnable timeoutRunnable;
    private ProgressBar topProgressBar;
    private TextView emailTextView;
    private TextView orderDetailsTextView;
    private ImageView backButton;
    private SessionManager sessionManager;

    private String paymentUrl;
    private String coinPackageName;
    private String coinPrice;
    private String orderNumber;
    /**
     * Coin count parsed from the "duration" extra and sent to buyCoins; stays 0 when the extra is
     * missing or not an integer.
     */
    private int coinAmount = 0;
    /**
     * Set to true before either outcome handler runs; statusChecker tests it first, so once any
     * path has acted the polling loop stops.
     */
    private boolean paymentHandled = false;

    /**
     * statusChecker reschedules itself at this interval while no status is found; TIMEOUT_MS caps
     * how long the loading dialog can stay up.
     */
    private static final int POLLING_INTERVAL_MS = 3000;
    private static final int TIMEOUT_MS = 10000;

    private final Handler pollingHandler = new Handler();
    // Periodically checks the WebView URL for a payment status query parameter
    private final Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting is what ends the loop.
            if (paymentHandled || mainWebView == null) return;

            String currentUrl = mainWebView.getUrl();
            if (currentUrl != null) {
                Uri uri = Uri.parse(currentUrl);
                // getQueryParameter gives null when the URL has no status parameter, and
                // equalsIgnoreCase(null) is false, so such pages fall through to the repost;
                // "?status=SUCCESS" still matches because case is ignored.
                String status = uri.getQueryParameter("status");

                if ("Success".equalsIgnoreCase(status)) {
                    paymentHandled = true;
                    successPayment();
                    return;
                } else if ("Failure".equalsIgnoreCase(status) || "Fail".equalsIgnoreCase(status)) {
                    paymentHandled = true;
                    handlePaymentFailure(currentUrl);
                    return;
                }
            }
            // Reposting from inside run keeps exactly one check pending, every 3000 ms, until a
            // status appears or onDestroy removes it.
            pollingHandler.postDelayed(this, POLLING_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        topProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The height is 6 raw pixels, not dp.
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6);
        topProgressBar.setLayoutParams(progressBarParams);
        topProgressBar.setMax(100);
        topProgressBar.setVisibility(View.GONE);
        mainLayout.addView(topProgressBar);


        // With attachToRoot true the walletwebview views sit below the progress bar in one
        // vertical layout, so the findViewById calls after setContentView can find them.
        getLayoutInflater().inflate(R.layout.walletwebview, mainLayout, true);
        setContentView(mainLayout);

        mainWebView = findViewById(R.id.paymentWebView);
        emailTextView = findViewById(R.id.emailusersweb);
        orderDetailsTextView = findViewById(R.id.order_details_textview);
        backButton = findViewById(R.id.img_back);

        sessionManager = new SessionManager(this);
        Intent intent = getIntent();
        paymentUrl = intent.getStringExtra("payment_url");
        coinPackageName = intent.getStringExtra("package_name");
        String duration = intent.getStringExtra("duration");
        coinPrice = intent.getStringExtra("price");
        orderNumber = intent.getStringExtra("order_number");

        try {
            // Integer.parseInt throws NumberFormatException for null as well as non-numeric text,
            // so a missing extra also gives 0 coins.
            coinAmount = Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            coinAmount = 0;
        }

        String userEmail = sessionManager.getUser().getData().getIdentity();
        emailTextView.setText("Email: " + userEmail);
        if (orderDetailsTextView != null) {
            // Shows the raw duration text, so the displayed coin count can differ from coinAmount
            // when parsing fell back to 0.
            orderDetailsTextView.setText("Package: " + coinPackageName + "\nCoins: " + duration + "\nOrder #: " + orderNumber);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading payment page...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        timeoutRunnable = () -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        };
        // If no page ever finishes, the loading dialog is still dismissed after 10 seconds;
        // onPageFinished cancels this when it gets there first.
        handler.postDelayed(timeoutRunnable, TIMEOUT_MS);

        mainWebView.getSettings().setJavaScriptEnabled(true);

        mainWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    String status = uri.getQueryParameter("status");

                    if ("Success".equalsIgnoreCase(status)) {
                        paymentHandled = true;
                        successPayment();
                        return true;
                    } else if ("Failure".equalsIgnoreCase(status) || "Fail".equalsIgnoreCase(status)) {
                        paymentHandled = true;
                        handlePaymentFailure(url);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for every page, and the isShowing check makes only the
                // first one dismiss the dialog and cancel the timeout.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    handler.removeCallbacks(timeoutRunnable);
                }
            }
        });

        mainWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar is shown filled to that fraction of max 100, so 40 draws it
                // 40% full; reaching 100 hides it.
                if (newProgress < 100) {
                    topProgressBar.setVisibility(View.VISIBLE);
                    topProgressBar.setProgress(newProgress);
                } else {
                    topProgressBar.setVisibility(View.GONE);
                }
            }
        });

        // With no payment URL nothing loads and polling never starts, so the dialog stays until
        // the timeout dismisses it.
        if (paymentUrl != null) {
            mainWebView.loadUrl(paymentUrl);
            pollingHandler.postDelayed(statusChecker, POLLING_INTERVAL_MS);
        }

        backButton.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Credits the coins after a success status by sending the session user's id with coinAmount,
     * coinPrice, package name, payment URL and order number to buyCoins; Retrofit calls back on
     * the main thread, so the callbacks show toasts and start activities directly.
     */
    private void successPayment() {
        int userId = sessionManager.getUser().getData().getId();

        RetrofitClient.getService().buyCoins("123", userId, coinAmount, coinPrice, coinPackageName, paymentUrl, orderNumber)
                .enqueue(new Callback<BuyCoinsResponse>() {
                    @Override
                    public void onResponse(Call<BuyCoinsResponse> call, Response<BuyCoinsResponse> response) {
                        // Success needs an HTTP 2xx, a non-null body and isStatus() true;
                        // otherwise a toast appears and the user stays here, and with
                        // paymentHandled already true nothing retries.
                        if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                            Toast.makeText(ActivityWebCoin.this, "Coins Added Successfully!", Toast.LENGTH_SHORT).show();
                            returnHome();
                        } else {
                            Toast.makeText(ActivityWebCoin.this, "Failed to add coins!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BuyCoinsResponse> call, Throwable t) {
                        Log.e("CoinPurchase", "API Error: " + t.getMessage());
                        Toast.makeText(ActivityWebCoin.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void handlePaymentFailure(String url) {
        String message = "Unknown error";
        // Takes the raw msg value: "?status=Fail&msg=Card%2BDeclined" yields "Card%2BDeclined",
        // which the replacements below turn into "Card Declined"; with no msg parameter the text
        // stays "Unknown error".
        Matcher msg = Pattern.compile("[?&]msg=([^&#]*)").matcher(url);
        if (msg.find()) {
            message = msg.group(1);
        }
        // Only these two encoded sequences become spaces; any other percent-escape reaches the
        // dialog as written.
        message = message.replace("%2B", " ").replace("%253A", " ");

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside tap cannot close it and Okay is the only way out.
        dialog.setCancelable(false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(60, 60, 60, 60);
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER);

        ImageView failImage = new ImageView(this);
        failImage.setImageResource(android.R.drawable.ic_dialog_alert);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, 150);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, 0, 0, 30);
        failImage.setLayoutParams(params);
        layout.addView(failImage);

        TextView messageText = new TextView(this);
        messageText.setText("Payment Failed: " + message);
        messageText.setTextSize(18);
        messageText.setTextColor(Color.BLACK);
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(0, 0, 0, 40);
        layout.addView(messageText);

        Button okButton = new Button(this);
        okButton.setText("Okay");
        okButton.setPadding(30, 20, 30, 20);
        // Leaves for MainActivity the same way returnHome does, then finishes this activity.
        okButton.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
        layout.addView(okButton);

        dialog.setContentView(layout);
        dialog.show();
    }

    private void returnHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity, and finish() removes
        // this one in any case.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Packs the extras that onCreate reads; the coin count travels under the "duration" key.
     */
    public static void start(Context context, String paymentUrl, String packageName, String coins, String price, String orderNumber) {
        Intent intent = new Intent(context, ActivityWebCoin.class);
        intent.putExtra("payment_url", paymentUrl);
        intent.putExtra("package_name", packageName);
        intent.putExtra("duration", coins);
        intent.putExtra("price", price);
        intent.putExtra("order_number", orderNumber);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and leaves the activity only when there is no
        // earlier page.
        if (mainWebView.canGoBack()) {
            mainWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending polling and timeout callbacks so neither runs after destruction, and
        // dismisses the dialog so its window is not left attached.
        pollingHandler.removeCallbacks(statusChecker);
        handler.removeCallbacks(timeoutRunnable);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
