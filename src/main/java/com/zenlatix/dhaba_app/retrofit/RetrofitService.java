/*
 * Retrofit interface shared by both clients. API endpoints take the key as a query or form field,
 * and their POST forms are URL-encoded. Gateway endpoints need a token from getPayProAuthToken,
 * which is then passed in createOrderWithToken's header. All paths are relative, so calling a
 * method on the other client sends it to the wrong base URL.
 */
package com.zenlatix.dhaba_app.retrofit;

import com.zenlatix.dhaba_app.modal.BankDetailsResponse;
import com.zenlatix.dhaba_app.modal.User;
import com.zenlatix.dhaba_app.modal.coinpackage.BuyCoinsResponse;
import com.zenlatix.dhaba_app.modal.subscription.AppSubscriptionResponse;
import com.zenlatix.dhaba_app.modal.subscription.CreateOrderResponse;
import com.zenlatix.dhaba_app.modal.subscription.SubscriptionResponse;
import com.zenlatix.dhaba_app.modal.withdraw.CoinPriceResponse;
import com.zenlatix.dhaba_app.modal.withdraw.WithdrawPriceResponse;
import com.zenlatix.dhaba_app.modal.withdraw.WithdrawResponse;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's API (RetrofitClient.getService()) and the payment gateway (getPayProService()). Every
 * call of the app's API carries its key as the "key" parameter.
 */
public interface RetrofitService {

    /**
     * Its wa_number feeds the subscription screen's chat link.
     */
    @GET("bank-details")
    Call<BankDetailsResponse> getBankDetails(@Query("key") String key);

    /** The subscription packages on sale. */
    @GET("subscription-packages")
    Call<List<AppSubscriptionResponse>> getSubscriptions(@Query("key") String key);

    /** The subscriptions that a user bought. */
    @GET("subscriptions")
    Call<List<SubscriptionResponse>> getSubscriptions(@Query("key") String key, @Query("user_id") int userId);

    /**
     * Records a subscription purchase, sending every field, key included, as a form body.
     * PurchaseTest then expects the user's list to show that subscription as Active.
     */
    @FormUrlEncoded
    @POST("subscriptions")
    Call<ResponseBody> buySubscription(@Field("key") String key, @Field("user_id") int userId,
                                       @Field("duration") int duration, @Field("price") String price,
                                       @Field("subscription_name") String subscriptionName);

    /**
     * Credits coins to the user. PurchaseTest's 250 added to user 1's 500 gives 750 from
     * getUserCoins.
     */
    @FormUrlEncoded
    @POST("coins")
    Call<BuyCoinsResponse> buyCoins(@Field("key") String key, @Field("user_id") int userId,
                                    @Field("coins") int coins, @Field("price") String price,
                                    @Field("package_name") String packageName,
                                    @Field("payment_url") String paymentUrl,
                                    @Field("order_number") String orderNumber);

    /**
     * Answers the User wrapper, so callers go through getData(). Here the user id comes before the
     * key, unlike getSubscriptions.
     */
    @GET("user-coins")
    Call<User> getUserCoins(@Query("user_id") int userId, @Query("key") String key);

    @GET("withdraw-price")
    Call<WithdrawPriceResponse> getWithdrawPrice(@Query("key") String key);

    @GET("coin-price")
    Call<CoinPriceResponse> getCoinPrice(@Query("key") String key);

    /**
     * The key goes in the query while the request travels as a JSON body with snake_case names, so
     * accountHolderName is sent as account_holder_name.
     */
    @POST("withdrawals")
    Call<ResponseBody> postWithdrawRequest(@Query("key") String key, @Body WithdrawResponse request);

    /**
     * Filters by the user's identity string, not by the numeric id.
     */
    @GET("withdrawals")
    Call<List<WithdrawResponse>> getWithdrawLogs(@Query("key") String key, @Query("identity") String identity);

    /** Answers "Authorized" with the token in the "token" header. */
    @POST("v2/ppro/auth")
    Call<ResponseBody> getPayProAuthToken(@Body Map<String, String> credentials);

    /** Item 0 is the merchant, item 1 the order; the answer's item 1 holds the payment links. */
    @POST("v2/ppro/co")
    Call<List<CreateOrderResponse>> createOrderWithToken(@Header("token") String token,
                                                         @Body List<Map<String, Object>> order);
}
