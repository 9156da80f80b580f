/*
 * Lets a logged-in user see the subscriptions they already hold, browse the packages the backend
 * offers, and buy one either through a WhatsApp chat or a hosted payment page. onCreate reads the
 * user id and name from SessionManager, then starts three independent asynchronous calls: the
 * user's subscriptions, the package list, and bank details that supply the WhatsApp number.
 * Tapping Buy Now runs createOrder, which authenticates on first use and caches the token in
 * payProToken, then posts an order and opens the returned payment link in ActivityWebWallet.
 * Retrofit callbacks run on the main thread and write shared fields in whatever order responses
 * arrive, so each reader checks for values that have not arrived yet.
 */
package com.zenlatix.dhaba_app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlatix.dhaba_app.R;
import com.zenlatix.dhaba_app.modal.BankDetailsResponse;
import com.zenlatix.dhaba_app.modal.subscription.AppSubscriptionResponse;
import com.zenlatix.dhaba_app.modal.subscription.CreateOrderResponse;
import com.zenlatix.dhaba_app.modal.subscription.SubscriptionResponse;
import com.zenlatix.dhaba_app.retrofit.RetrofitClient;
import com.zenlatix.dhaba_app.retrofit.RetrofitService;
import com.zenlatix.dhaba_app.utils.SessionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionActivity extends AppCompatActivity {

    /**
     * Holds one row per subscription the user owns; displayUserSubscriptions clears and rebuilds
     * it, so repeated loads never stack duplicates.
     */
    private LinearLayout linearLayoutSubscriptions;
    /**
     * Holds one card per purchasable package; cleared before each redraw for the same reason.
     */
    private LinearLayout subPkgsLayout;

    private SessionManager sessionManager;
    private int userId;

    /**
     * Gateway token shared by all purchases in this activity; null or empty makes createOrder
     * authenticate first, and once set it is reused for every later order.
     */
    private String payProToken = null;
    private Button btnWhatsApp, btnFreeTrial;

    /**
     * Filled asynchronously by the bank details call and stays null if that call fails, which the
     * WhatsApp click handler checks before building a link.
     */
    private String waNumber = null;
    /**
     * Sent as CustomerName on every order this screen creates.
     */
    private String fullname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        initViews();

        sessionManager = new SessionManager(this);
        // Needs a stored session: the chain dereferences getUser() and getData() with no null
        // checks.
        userId = sessionManager.getUser().getData().getId();
        fullname = sessionManager.getUser().getData().getFullname();


        // API Calls
        fetchUserSubscriptions(userId);
        // The package callback makes btnWhatsApp visible, but it only runs after onCreate returns,
        // by which point the findViewById just below has assigned the button.
        fetchAvailablePackages();

        btnWhatsApp = findViewById(R.id.btn_whatsapp);
        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(view -> onBackPressed());

        // Only the WhatsApp number is taken from this response; any failure leaves waNumber null,
        // and the button then shows a toast instead of opening a chat.
        RetrofitClient.getService().getBankDetails("123").enqueue(new Callback<BankDetailsResponse>() {
            @Override
            public void onResponse(Call<BankDetailsResponse> call, Response<BankDetailsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    waNumber = response.body().getWa_number();
                } else {
                    Toast.makeText(SubscriptionActivity.this, "Failed to load WhatsApp number.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BankDetailsResponse> call, Throwable t) {
                Toast.makeText(SubscriptionActivity.this, "Network error. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
        btnWhatsApp.setOnClickListener(view -> {
            // Guards against a tap that arrives before the bank details response, or after it
            // failed.
            if (waNumber == null || waNumber.isEmpty()) {
                Toast.makeText(SubscriptionActivity.this, "WhatsApp number not available yet.", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                String message = "Hi, I want to buy subscription package";
                String encodedMessage = URLEncoder.encode(message, "UTF-8");
                String url = "https://wa.me/" + waNumber + "?text=" + encodedMessage;

                // An ACTION_VIEW intent on an https URL lets the system choose which app handles
                // the link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Toast.makeText(SubscriptionActivity.this, "Failed to open WhatsApp.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Must run before the fetch calls, because their callbacks write to these layouts and this
     * button.
     */
    private void initViews() {
        linearLayoutSubscriptions = findViewById(R.id.linearSubscriptions);
        subPkgsLayout = findViewById(R.id.subpkgs);
        btnFreeTrial = findViewById(R.id.freetrail);
    }

    /**
     * Loads the packages on offer; the list is drawn only on a successful response with a body,
     * and any other outcome shows a toast and leaves the layout as it was.
     */
    private void fetchAvailablePackages() {
        RetrofitService apiService = RetrofitClient.getService();
        apiService.getSubscriptions("123").enqueue(new Callback<List<AppSubscriptionResponse>>() {
            @Override
            public void onResponse(Call<List<AppSubscriptionResponse>> call, Response<List<AppSubscriptionResponse>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<AppSubscriptionResponse> packages = response.body();
                    displayAvailablePackages(packages);
                    // The WhatsApp button appears only after a successful package load, even when
                    // that list turns out to be empty.
                    btnWhatsApp.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(SubscriptionActivity.this, "Failed to load subscription packages.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<AppSubscriptionResponse>> call, Throwable t) {
                Log.e("SubscriptionActivity", "fetchPackages: " + t.getMessage());
                Toast.makeText(SubscriptionActivity.this, "Network error. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the package cards; an empty list leaves the layout cleared and shows a toast.
     */
    private void displayAvailablePackages(List<AppSubscriptionResponse> packages) {
        subPkgsLayout.removeAllViews();

        if (packages.isEmpty()) {
            Toast.makeText(this, "No subscription packages available.", Toast.LENGTH_SHORT).show();
            return;
        }

        for (AppSubscriptionResponse pkg : packages) {
            // Passing the parent with attachToRoot false gives the card subPkgsLayout's layout
            // params, while addView below does the actual attaching.
            View packageView = LayoutInflater.from(this).inflate(R.layout.item_appsubscription, subPkgsLayout, false);

            ((TextView) packageView.findViewById(R.id.subscription_name)).setText(pkg.getSubscriptionName());

            // For duration 30 and price 500 the label reads "Duration: 30 Days\nPrice: Rs 500".
            String duration = pkg.getDuration() + " Days";
            String price = "Rs " + pkg.getPrice();
            String priceLabel = "Duration: " + duration + "\nPrice: " + price;
            ((TextView) packageView.findViewById(R.id.transaction_id)).setText(priceLabel);

            View btnBuyNow = packageView.findViewById(R.id.buy_now_button);
            // Each lambda captures its own pkg, so a tap orders the package on that card; the
            // email is read from the session's identity at tap time, not when the card is drawn.
            btnBuyNow.setOnClickListener(v -> {
                String customerEmail = sessionManager.getUser().getData().getIdentity();
                createOrder(
                        pkg.getSubscriptionName(),
                        String.valueOf(pkg.getDuration()),
                        String.valueOf(pkg.getPrice()),
                        customerEmail
                );
            });
            subPkgsLayout.addView(packageView);
        }
    }

    /**
     * Shows a dialog the user cannot cancel and passes it down the call chain; every branch of the
     * auth and order callbacks must dismiss it, or the screen stays blocked.
     */
    private void createOrder(String orderName, String duration, String price, String customerEmail) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("\ud83d\udd12 Getting payment page ready...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A cached token skips the auth round trip; otherwise authentication runs first and chains
        // into the order.
        if (payProToken == null || payProToken.isEmpty()) {
            generateAuthTokenAndCreateOrder(orderName, duration, price, customerEmail, progressDialog);
        } else {
            proceedToCreateOrder(orderName, duration, price, customerEmail, progressDialog);
        }
    }

    /**
     * Authenticates with client credentials. Success needs two things: a body that reads
     * Authorized, and the token in the "token" response header, not in the body.
     */
    private void generateAuthTokenAndCreateOrder(String orderName, String duration, String price, String customerEmail, ProgressDialog progressDialog) {
        RetrofitService apiService = RetrofitClient.getPayProService();
        Map<String, String> authParams = new HashMap<>();
        authParams.put("clientid", "YOUR_CLIENT_ID");
        authParams.put("clientsecret", "YOUR_CLIENT_SECRET");

        Log.d("PayPro", "Requesting new auth token...");

        apiService.getPayProAuthToken(authParams).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // string() consumes the body stream, so it is read exactly once and kept.
                        String rawResponse = response.body().string().trim();
                        // Clean response to remove quotes
                        String cleaned = rawResponse.replace("\"", "");
                        Log.d("PayPro", "Cleaned auth response: " + cleaned);

                        // A raw body of "\"Authorized\"" cleans to Authorized; the match ignores
                        // case, so AUTHORIZED passes too.
                        if (cleaned.equalsIgnoreCase("Authorized")) {
                            String token = response.headers().get("token");
                            if (token != null && !token.isEmpty()) {
                                // Cached so that later purchases in this activity go straight to
                                // proceedToCreateOrder.
                                payProToken = token;
                                Log.d("PayPro", "Token received from header and saved.");
                                Toast.makeText(SubscriptionActivity.this, "Authenticated successfully.", Toast.LENGTH_SHORT).show();

                                // Proceed further
                                proceedToCreateOrder(orderName, duration, price, customerEmail, progressDialog);
                            } else {
                                Log.e("PayPro", "Token missing in headers.");
                                Toast.makeText(SubscriptionActivity.this, "Authentication token missing.", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        } else {
                            Log.e("PayPro", "Unexpected auth response: " + cleaned);
                            Toast.makeText(SubscriptionActivity.this, "Unexpected auth response.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(SubscriptionActivity.this, "Failed to parse auth response.", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                } else {
                    // Any non-2xx auth response ends the flow with the dialog dismissed and no
                    // order attempted.
                    progressDialog.dismiss();
                    Log.e("PayPro", "Auth failed. Response code: " + response.code());
                    Toast.makeText(SubscriptionActivity.this, "Auth failed. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("PayPro", "Auth request failed: " + t.getMessage());
                Toast.makeText(SubscriptionActivity.this, "Auth request failed. Check internet connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the order as a two-element array with the merchant object first and the order object
     * second; the response handler likewise reads the order result from index 1.
     */
    private void proceedToCreateOrder(String orderName, String duration, String price, String customerEmail, ProgressDialog progressDialog) {
        RetrofitService apiService = RetrofitClient.getPayProService();

        List<Map<String, Object>> requestBody = new ArrayList<>();

        Map<String, Object> merchantObj = new HashMap<>();
        merchantObj.put("MerchantId", "YOUR_MERCHANT_ID");

        Map<String, Object> orderObj = new HashMap<>();
        // The order number comes from the clock, so millis 1234567890123 gives ORD1234567890123;
        // the same value goes to the web wallet screen as order_number.
        String orderId = "ORD" + System.currentTimeMillis();
        // Due date and issue date are both today, formatted dd/MM/yyyy with the device's default
        // locale.
        String dateNow = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());

        orderObj.put("OrderNumber", orderId);
        orderObj.put("OrderDueDate", dateNow);
        orderObj.put("OrderAmount", price);
        orderObj.put("OrderType", "Service");
        orderObj.put("CustomerMobile", "");
        orderObj.put("CustomerAddress", "");
        orderObj.put("IssueDate", dateNow);
        // The order expires 600 seconds after it is created.
        orderObj.put("OrderExpireAfterSeconds", 600);
        orderObj.put("CustomerName", fullname);
        orderObj.put("CustomerEmail", customerEmail);
        orderObj.put("Description", orderName + " - " + duration + " Month");

        requestBody.add(merchantObj);
        requestBody.add(orderObj);

        // The cached token is sent as is; this call never refreshes it.
        apiService.createOrderWithToken(payProToken, requestBody).enqueue(new Callback<List<CreateOrderResponse>>() {
            @Override
            public void onResponse(Call<List<CreateOrderResponse>> call, Response<List<CreateOrderResponse>> response) {
                // Dismissed before any branch, so none of the outcomes below leaves the dialog
                // showing.
                progressDialog.dismiss();

                // A body with fewer than two elements counts as failure, because the order result
                // is read from index 1.
                if (response.isSuccessful() && response.body() != null && response.body().size() > 1) {

                    CreateOrderResponse orderResponse = response.body().get(1);

                    // Try getting url from click2Pay, fallback to shortClick2Pay, fallback to paymentUrl
                    String paymentLink = orderResponse.getClick2Pay();
                    if (paymentLink == null || paymentLink.isEmpty()) {
                        paymentLink = orderResponse.getShortClick2Pay();
                    }
                    if (paymentLink == null || paymentLink.isEmpty()) {
                        paymentLink = orderResponse.getPaymentUrl();
                    }

                    // If all three link fields are null or empty, the user stays on this screen
                    // with a toast.
                    if (paymentLink != null && !paymentLink.isEmpty()) {
                        openPaymentLinkInWebView(paymentLink, orderName, duration, price, orderId);
                    } else {
                        Toast.makeText(SubscriptionActivity.this, "Payment URL not available.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Unlike a network failure, which only shows a toast, a rejected or too-short
                    // response sends the user to MainActivity and closes this screen.
                    Toast.makeText(SubscriptionActivity.this, "Order creation failed.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SubscriptionActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<List<CreateOrderResponse>> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("PayPro", "Order request failed: " + t.getMessage());
                Toast.makeText(SubscriptionActivity.this, "Failed to create order. Check your connection.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Passes the link and order details as string extras; this activity is not finished, so it
     * stays on the back stack under the wallet screen.
     */
    private void openPaymentLinkInWebView(String paymentLink, String orderName, String duration, String price, String orderId) {
        Intent intent = new Intent(SubscriptionActivity.this, ActivityWebWallet.class);
        intent.putExtra("payment_url", paymentLink);
        intent.putExtra("package_name", orderName);
        intent.putExtra("duration", duration);
        intent.putExtra("price", price);
        intent.putExtra("order_number", orderId);
        startActivity(intent);
    }

    /**
     * Loads the subscriptions this user holds. A non-successful response reveals the free-trial
     * button, but a network failure only shows a toast and leaves the button as it was.
     */
    private void fetchUserSubscriptions(int userId) {
        RetrofitService apiService = RetrofitClient.getService();
        Toast.makeText(this, "Loading subscriptions...", Toast.LENGTH_SHORT).show();

        apiService.getSubscriptions("123", userId).enqueue(new Callback<List<SubscriptionResponse>>() {
            @Override
            public void onResponse(Call<List<SubscriptionResponse>> call, Response<List<SubscriptionResponse>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<SubscriptionResponse> subscriptions = response.body();
                    displayUserSubscriptions(subscriptions);
                } else {
                    btnFreeTrial.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<SubscriptionResponse>> call, Throwable t) {
                Log.e("SubscriptionActivity", "fetchUserSubscriptions error: " + t.getMessage());
                Toast.makeText(SubscriptionActivity.this, "Error loading subscriptions. Try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the owned-subscription rows, and the free-trial button is shown or hidden to match:
     * it is visible only when the list is empty.
     */
    private void displayUserSubscriptions(List<SubscriptionResponse> subscriptions) {
        linearLayoutSubscriptions.removeAllViews();

        if (subscriptions.isEmpty()) {
            btnFreeTrial.setVisibility(View.VISIBLE);
            return;
        }

        for (SubscriptionResponse subscription : subscriptions) {
            View subscriptionView = LayoutInflater.from(this).inflate(R.layout.item_subscription, linearLayoutSubscriptions, false);

            ((TextView) subscriptionView.findViewById(R.id.subscription_name)).setText("Subscription: " + subscription.getSubscriptionName());
            ((TextView) subscriptionView.findViewById(R.id.transaction_id)).setText("Transaction ID: " + subscription.getTransactionId());
            ((TextView) subscriptionView.findViewById(R.id.price)).setText("Price: " + subscription.getPrice());
            ((TextView) subscriptionView.findViewById(R.id.duration)).setText("Duration: " + subscription.getDuration() + " Days");
            ((TextView) subscriptionView.findViewById(R.id.created_at)).setText("Created At: " + safeSubstring(subscription.getCreatedAt(), 0, 19));
            ((TextView) subscriptionView.findViewById(R.id.expired_on)).setText("Expires On: " + safeSubstring(subscription.getExpiredOn(), 0, 10));
            ((TextView) subscriptionView.findViewById(R.id.subscription_status)).setText("Status: " + subscription.getStatus());
            // Created-at is cut to 19 characters and expiry to 10 through safeSubstring, so null
            // values print as empty text rather than "null".
            linearLayoutSubscriptions.addView(subscriptionView);
        }

        // Reached only after at least one row was added, because an empty list returns early.
        btnFreeTrial.setVisibility(View.GONE);
    }

    /**
     * Returns "" for null and the whole text when it is shorter than end; otherwise it returns the
     * characters from start up to end. A 25-character value with end 19 keeps its first 19
     * characters, and a 7-character value is returned whole.
     */
    private String safeSubstring(String text, int start, int end) {
        if (text == null) return "";
        return text.length() >= end ? text.substring(start, end) : text;
    }
}
