/*
 * Robolectric tests of WithdrawActivity and WithdrawLogActivity against the API stub, using user
 * 1's seeded data: 5000 gift coins, a 1000-coin minimum and three earlier withdrawals. form()
 * waits until the screen's loads have filled it in before any test types. submit returns the
 * latest toast so each validation rule can be checked. Successful requests are verified both in
 * the session's User and on the server.
 */
package com.zenlatix.dhaba_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlatix.dhaba_app.activity.WithdrawActivity;
import com.zenlatix.dhaba_app.activity.WithdrawLogActivity;
import com.zenlatix.dhaba_app.modal.withdraw.WithdrawResponse;
import com.zenlatix.dhaba_app.retrofit.RetrofitClient;
import com.zenlatix.dhaba_app.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The withdraw form and the withdrawal log against the API stand-in. */
public class WithdrawTest extends StubTest {

    private WithdrawActivity form() throws Exception {
        signIn(1);
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // Waits for the enabled submit button, the gift-coin line and the minimum in the hint, so
        // later typing does not race the loads.
        await(() -> activity.findViewById(R.id.submitButton).isEnabled()
                && text(activity, R.id.userCoins).equals("My Gifts Coins: 5000")
                && ((EditText) activity.findViewById(R.id.coinsInput)).getHint().toString().contains("1000"));
        return activity;
    }

    private static String text(WithdrawActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String submit(WithdrawActivity activity, String account, String holder, String coins) {
        ((EditText) activity.findViewById(R.id.accountNumber)).setText(account);
        ((EditText) activity.findViewById(R.id.accountHolderName)).setText(holder);
        ((EditText) activity.findViewById(R.id.coinsInput)).setText(coins);
        activity.findViewById(R.id.submitButton).performClick();
        // The newest toast: the validation tests read it right after the click, without any wait.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formLoadsGiftCoinsMinimumAndPricePreview() throws Exception {
        WithdrawActivity activity = form();
        assertEquals("Enter Coins (Minimum: 1000)",
                ((EditText) activity.findViewById(R.id.coinsInput)).getHint().toString());
        ((EditText) activity.findViewById(R.id.coinsInput)).setText("1500");
        // 1500 coins preview as 3000 Rs with the seeded coin price.
        assertEquals("1500 Coins = 3000 Rs", text(activity, R.id.coinPriceText));
        ((EditText) activity.findViewById(R.id.coinsInput)).setText("15x");
        // Text that is not a number replaces the preview with an error.
        assertEquals("Invalid amount entered", text(activity, R.id.coinPriceText));
    }

    @Test
    public void formOpensWhenThePriceRequestIsRefused() throws Exception {
        signIn(1);
        // Moving the base URL under missing/ makes the form's requests from here on fail. The form
        // must still hide its progress bar and enable submit.
        System.setProperty("dhaba.api.url", "http://localhost:" + api.port() + "/api/missing/");
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(activity.findViewById(R.id.submitButton).isEnabled());
    }

    @Test
    public void badRequestsAreRefusedWithTheirToasts() throws Exception {
        WithdrawActivity activity = form();
        // One failing rule per call: empty coins, an empty account, 10 digits instead of 11, 999
        // under the minimum, and 5001 over the 5000 gift coins.
        assertEquals("Enter a valid number of coins!", submit(activity, "03001234567", "Ali Khan", ""));
        assertEquals("All fields are required!", submit(activity, "", "Ali Khan", "1500"));
        assertEquals("Account number must be 11 digits!", submit(activity, "0300123456", "Ali Khan", "1500"));
        assertEquals("Minimum withdrawal is 1000 coins!", submit(activity, "03001234567", "Ali Khan", "999"));
        assertEquals("Not enough coins!", submit(activity, "03001234567", "Ali Khan", "5001"));
        // None of these reached the server: user 1 still has exactly its three seeded withdrawals.
        assertEquals(3, RetrofitClient.getService().getWithdrawLogs("123", "ali@example.com").execute().body().size());
    }

    @Test
    public void goodRequestIsRecordedAndTheGiftCoinsDrop() throws Exception {
        WithdrawActivity activity = form();
        // 2000 of 5000 gift coins passes every rule, so the request is sent and the activity
        // finishes once it succeeds.
        submit(activity, "03001234567", "Ali Khan", "2000");
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // 5000 - 2000 = 3000, both in the shared session User and on the server.
        assertEquals(3000, new SessionManager(activity).getUser().getData().getGiftsCoins());
        assertEquals(3000, RetrofitClient.getService().getUserCoins(1, "123").execute().body().getGiftsCoins());

        List<WithdrawResponse> logs = RetrofitClient.getService().getWithdrawLogs("123", "ali@example.com").execute().body();
        // The newest request comes last in the log.
        WithdrawResponse request = logs.get(logs.size() - 1);
        assertEquals("pending", request.getStatus());
        assertEquals(2000, request.getCoins());
        // The payment method is filled in by the form itself; the test never types it.
        assertEquals("JazzCash", request.getPaymentMethod());
        assertEquals("03001234567", request.getAccountNumber());
        // createdAt comes back as a date and a time with seconds.
        assertTrue(request.getCreatedAt().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void logListsRequestsWithStatusColoursOrSaysThereAreNone() throws Exception {
        signIn(1);
        WithdrawLogActivity activity = Robolectric.buildActivity(WithdrawLogActivity.class).setup().get();
        LinearLayout rows = activity.findViewById(R.id.withdrawLogLayout);
        await(() -> rows.getChildCount() == 3);
        // Seeded rows 0 to 2 are expected in green, red and orange, the first being approved.
        int[] colours = {R.color.green, R.color.redTEXT, R.color.orange};
        for (int i = 0; i < 3; i++) {
            TextView status = rows.getChildAt(i).findViewById(R.id.withdrawStatus);
            assertEquals(activity.getColor(colours[i]), status.getCurrentTextColor());
        }
        assertEquals("Status: approved", ((TextView) rows.getChildAt(0).findViewById(R.id.withdrawStatus)).getText());
        // The row shows only the date part of createdAt.
        assertEquals("Created At: 2026-11-02",
                ((TextView) rows.getChildAt(0).findViewById(R.id.withdrawCreatedAt)).getText().toString());

        // User 2 has no withdrawals, so the log shows a toast instead of rows.
        signIn(2);
        Robolectric.buildActivity(WithdrawLogActivity.class).setup();
        await(() -> "No withdrawal history found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No withdrawal history found.", ShadowToast.getTextOfLatestToast());
    }
}
