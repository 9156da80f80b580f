/*
 * Robolectric tests that need no stub servers. They cover the launch chain from the manifest's
 * launcher activity through SplashActivity to home. They also build BalanceWalletActivity straight
 * from intent extras and check its texts, colour rule, links and help menu. Shadows record started
 * activities, dialogs and toasts, so each click is checked without real navigation.
 */
package com.zenlatix.dhaba_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlatix.dhaba_app.activity.ActivityCoinPurchase;
import com.zenlatix.dhaba_app.activity.ActivityReferral;
import com.zenlatix.dhaba_app.activity.BalanceWalletActivity;
import com.zenlatix.dhaba_app.activity.GiftLogActivity;
import com.zenlatix.dhaba_app.activity.MainActivity;
import com.zenlatix.dhaba_app.activity.OrderHistoryActivity;
import com.zenlatix.dhaba_app.activity.SplashActivity;
import com.zenlatix.dhaba_app.activity.SplashNotifyActivity;
import com.zenlatix.dhaba_app.activity.SubscriptionActivity;
import com.zenlatix.dhaba_app.activity.WithdrawActivity;
import com.zenlatix.dhaba_app.activity.WithdrawLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAndWalletTest {

    @Test
    public void launcherShowsSplashThenOpensSplashActivityThenHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher is SplashNotifyActivity, which runs before SplashActivity.
        assertEquals(SplashNotifyActivity.class.getName(), launch.getComponent().getClassName());

        SplashNotifyActivity splash = Robolectric.buildActivity(SplashNotifyActivity.class, launch).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The first child of the content view is the title text.
        assertEquals("Dhaba", ((TextView) content.getChildAt(0)).getText().toString());
        // The delay lies between 1900 and 2000 ms: nothing has started at 1900, and the start and
        // finish arrive within the next 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so Back does not return to it.
        assertTrue(splash.isFinishing());

        // SplashActivity starts home from onCreate alone, so setup is enough.
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splashActivity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds the wallet from extras shaped as MainActivity sends them, with 500 coins and 5000
     * gift coins. setup runs create, start and resume, so the texts are already set.
     */
    private static BalanceWalletActivity wallet(String status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceWalletActivity.class)
                .putExtra("balance", "500").putExtra("giftbalance", "5000").putExtra("subscriptionstatus", status);
        return Robolectric.buildActivity(BalanceWalletActivity.class, intent).setup().get();
    }

    private static String text(BalanceWalletActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void walletShowsItsExtrasWithTheStatusColour() {
        BalanceWalletActivity active = wallet("Active");
        assertEquals("500", text(active, R.id.balance));
        assertEquals("5000", text(active, R.id.giftcoins));
        assertEquals("Subscription: Active", text(active, R.id.others));
        // Active is shown in cyan.
        assertEquals(Color.CYAN, ((TextView) active.findViewById(R.id.others)).getCurrentTextColor());

        // The check is case-sensitive: lowercase active counts as not active and turns red.
        BalanceWalletActivity inactive = wallet("active");
        assertEquals(Color.RED, ((TextView) inactive.findViewById(R.id.others)).getCurrentTextColor());
    }

    @Test
    public void walletLinksOpenTheirScreens() {
        BalanceWalletActivity activity = wallet("Active");
        // Pairs of a clickable view and the screen it opens. Both coin links lead to the purchase
        // screen, and both the subscription button and the status text lead to the subscription
        // screen.
        Object[][] links = {
                {R.id.purchasecoinsweb, ActivityCoinPurchase.class}, {R.id.get_coins, ActivityCoinPurchase.class},
                {R.id.btnsubscription, SubscriptionActivity.class}, {R.id.others, SubscriptionActivity.class},
                {R.id.referralplan, ActivityReferral.class}, {R.id.btn_transactions, WithdrawLogActivity.class},
                {R.id.btn_purchase_history, OrderHistoryActivity.class}, {R.id.btn_withdraw, WithdrawActivity.class},
                {R.id.btn_gift_history, GiftLogActivity.class}};
        for (Object[] link : links) {
            activity.findViewById((Integer) link[0]).performClick();
            // getNextStartedActivity consumes each intent, so every click is checked against its
            // own start.
            assertEquals(((Class<?>) link[1]).getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void helpOffersThreeMailChoices() {
        BalanceWalletActivity activity = wallet("Active");
        String[] addresses = {"mailto:info@vendor-a.example", "mailto:info@vendor-b.example"};
        for (int which = 0; which < 2; which++) {
            activity.findViewById(R.id.btn_help_feedback).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
            // The first two choices start a chooser, so the mail intent is read from its
            // EXTRA_INTENT.
            Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals(addresses[which], mail.getDataString());
        }

        // The third choice starts a mail intent directly, with the Payment Issue subject.
        activity.findViewById(R.id.btn_help_feedback).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("Payment Issue", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checks on and no mail app to resolve the intent, the start fails and the
        // wallet shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_help_feedback).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("No email client installed.", ShadowToast.getTextOfLatestToast());
    }
}
