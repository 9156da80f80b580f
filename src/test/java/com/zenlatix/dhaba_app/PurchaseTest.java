/*
 * Robolectric tests that drive the purchase screens against the stub servers StubTest starts.
 * signIn stores a user fetched from the API, and awaitStarted or await idle the main looper until
 * asynchronous callbacks have done their work. The seeded data gives user 1 500 coins and 5000
 * gift coins. Payment pages receive the gateway's redirect through a direct call to their WebView
 * client. Outcomes are checked by querying the API afterwards.
 */
package com.zenlatix.dhaba_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlatix.dhaba_app.activity.ActivityWebCoin;
import com.zenlatix.dhaba_app.activity.ActivityWebWallet;
import com.zenlatix.dhaba_app.activity.BalanceWalletActivity;
import com.zenlatix.dhaba_app.activity.MainActivity;
import com.zenlatix.dhaba_app.activity.SubscriptionActivity;
import com.zenlatix.dhaba_app.modal.subscription.SubscriptionResponse;
import com.zenlatix.dhaba_app.retrofit.RetrofitClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Home to wallet, subscriptions, buying one, and the subscription and coin payment pages. */
public class PurchaseTest extends StubTest {

    /** Waits until the activity starts another one, clicking the given views (if any) on each try. */
    private static Intent awaitStarted(Activity activity, View... click) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        await(() -> {
            // Clicks repeat on every try, since a click may do nothing until its data has arrived,
            // such as the chat number.
            for (View view : click) {
                view.performClick();
            }
            // getNextStartedActivity consumes the intent, so it is kept as soon as one appears.
            return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    @Test
    public void homeOpensTheWalletWithTheUsersCurrentValues() throws Exception {
        signIn(1);
        // Buying 250 coins after signIn makes the expected balance 750 while the session still
        // holds 500, which proves the wallet uses fresh server values.
        RetrofitClient.getService().buyCoins("123", 1, 250, "300", "Gold", "", "ORD1").execute();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only queues the request; awaitStarted idles the looper until the callback
        // starts the wallet.
        home.findViewById(R.id.btn_wallet).performClick();
        Intent wallet = awaitStarted(home);
        assertEquals(BalanceWalletActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals("750", wallet.getStringExtra("balance"));
        assertEquals("5000", wallet.getStringExtra("giftbalance"));
        // User 1 has no subscription yet in this test, so the status is Inactive.
        assertEquals("Inactive", wallet.getStringExtra("subscriptionstatus"));
    }

    @Test
    public void subscriptionsShowFreeTrialPackagesAndWhatsApp() throws Exception {
        // User 2 sees the free trial panel, while user 1 with a bought subscription hides it in
        // the next test.
        signIn(2);
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        View freeTrial = activity.findViewById(R.id.freetrail);
        LinearLayout packages = activity.findViewById(R.id.subpkgs);
        View whatsApp = activity.findViewById(R.id.btn_whatsapp);
        // Both loads are asynchronous, so the test waits for the panel and both package rows
        // before asserting.
        await(() -> freeTrial.getVisibility() == View.VISIBLE && packages.getChildCount() == 2);
        assertEquals(View.VISIBLE, freeTrial.getVisibility());
        assertEquals("Monthly", ((TextView) packages.getChildAt(0).findViewById(R.id.subscription_name)).getText());
        // The second package row shows duration and price on two lines in its transaction_id view.
        assertEquals("Duration: 365 Days\nPrice: Rs 5000",
                ((TextView) packages.getChildAt(1).findViewById(R.id.transaction_id)).getText().toString());

        Intent chat = awaitStarted(activity, whatsApp); // the number comes with the bank-details answer
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The intent views a chat link whose text query carries a prefilled message.
        assertTrue(chat.getDataString().startsWith("https://wa.me/923001234567?text="));
    }

    @Test
    public void listsTheUsersSubscriptionsAndBuyNowOpensThePaymentPage() throws Exception {
        signIn(1);
        // Buying Yearly first gives user 1 exactly one row in the list and hides the free trial.
        RetrofitClient.getService().buySubscription("123", 1, 365, "5000", "Yearly").execute();
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        LinearLayout subscriptions = activity.findViewById(R.id.linearSubscriptions);
        LinearLayout packages = activity.findViewById(R.id.subpkgs);
        await(() -> subscriptions.getChildCount() == 1 && packages.getChildCount() == 2);
        assertEquals("Subscription: Yearly", ((TextView) subscriptions.getChildAt(0)
                .findViewById(R.id.subscription_name)).getText().toString());
        assertEquals("Status: Active", ((TextView) subscriptions.getChildAt(0)
                .findViewById(R.id.subscription_status)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.freetrail).getVisibility());

        // Buy Now on the first package, Monthly, creates a gateway order. The page then opens with
        // the order's link and the package details as string extras.
        packages.getChildAt(0).findViewById(R.id.buy_now_button).performClick();
        Intent page = awaitStarted(activity);
        assertEquals(ActivityWebWallet.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("payment_url").startsWith("http://localhost:" + payPro.port() + "/pay/ORD"));
        assertEquals("Monthly", page.getStringExtra("package_name"));
        assertEquals("30", page.getStringExtra("duration"));
        assertEquals("500", page.getStringExtra("price"));
        assertTrue(page.getStringExtra("order_number").startsWith("ORD"));
    }

    /**
     * Every payment-page test loads this link; redirect checks it and appends the gateway's status
     * query to it.
     */
    private String paymentLink() {
        return "http://localhost:" + payPro.port() + "/pay/ORD1";
    }

    /** Checks that the page loaded the payment link, then feeds it the gateway's redirect. */
    private void redirect(Activity page, String query) {
        WebView web = page.findViewById(R.id.paymentWebView);
        assertEquals(paymentLink(), shadowOf(web).getLastLoadedUrl());
        // Calling the client directly stands for the gateway redirecting back with a query such as
        // ?status=Success.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, paymentLink() + query);
    }

    /**
     * Opens the subscription payment page for user 1 with Monthly, 30 days and 500 as extras, then
     * feeds it the given redirect.
     */
    private ActivityWebWallet subscriptionPageRedirected(String query) throws Exception {
        signIn(1);
        Intent intent = new Intent().putExtra("payment_url", paymentLink()).putExtra("package_name", "Monthly")
                .putExtra("duration", "30").putExtra("price", "500").putExtra("order_number", "ORD1");
        ActivityWebWallet page = Robolectric.buildActivity(ActivityWebWallet.class, intent).setup().get();
        redirect(page, query);
        return page;
    }

    @Test
    public void paidSubscriptionIsRecordedAndHomeOpens() throws Exception {
        ActivityWebWallet page = subscriptionPageRedirected("?status=Success");
        assertEquals(MainActivity.class.getName(), awaitStarted(page).getComponent().getClassName());

        // Checked on the server: one Monthly row of 30 days marked Active, and the user's own
        // status turned Active.
        List<SubscriptionResponse> subscriptions = RetrofitClient.getService().getSubscriptions("123", 1).execute().body();
        assertEquals(1, subscriptions.size());
        assertEquals("Monthly", subscriptions.get(0).getSubscriptionName());
        assertEquals(30, subscriptions.get(0).getDuration());
        assertEquals("Active", subscriptions.get(0).getStatus());
        assertEquals("Active", RetrofitClient.getService().getUserCoins(1, "123").execute().body()
                .getData().getSubscriptionStatus());
    }

    @Test
    public void failedPaymentShowsItsMessageAndOkayGoesHome() throws Exception {
        // The dialog is expected to show this encoded msg value as the words Card declined.
        ActivityWebWallet page = subscriptionPageRedirected("?status=Failure&msg=Card%2Bdeclined");

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's layout holds the message text as child 1 and the control that leads home as
        // child 2.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Payment Failed: Card declined", ((TextView) layout.getChildAt(1)).getText().toString());
        layout.getChildAt(2).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // A failed payment leaves user 1 with no recorded subscriptions.
        assertTrue(RetrofitClient.getService().getSubscriptions("123", 1).execute().body().isEmpty());
    }

    @Test
    public void paidCoinsAreCredited() throws Exception {
        signIn(1);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // start only launches the page from home; the test then builds the page from the intent
        // that home recorded.
        ActivityWebCoin.start(home, paymentLink(), "Gold", "250", "300", "ORD1");
        ActivityWebCoin page = Robolectric.buildActivity(ActivityWebCoin.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        redirect(page, "?status=Success");
        assertEquals(MainActivity.class.getName(), awaitStarted(page).getComponent().getClassName());
        // 250 coins added to the seeded 500 gives 750.
        assertEquals(750, RetrofitClient.getService().getUserCoins(1, "123").execute().body().getData().getCoins());
    }
}
