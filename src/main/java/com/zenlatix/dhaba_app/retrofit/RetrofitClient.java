/*
 * Each getter builds a new Retrofit instance, so a changed system property takes effect on the
 * next call. The two clients differ only in base URL and Gson field naming.
 */
package com.zenlatix.dhaba_app.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the clients of the app's API and of the payment gateway. Their base URLs are the system
 * properties dhaba.api.url and dhaba.paypro.url, read on every call; by default they point at the
 * stand-ins in stubs/ on this machine. Callbacks are delivered on the main thread, as the screens
 * touch their views in them.
 */
public class RetrofitClient {

    public static RetrofitService getService() {
        // Snake-case naming puts giftsCoins on the wire as gifts_coins.
        return create(System.getProperty("dhaba.api.url", "http://localhost:8080/api/"),
                FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    }

    public static RetrofitService getPayProService() {
        // The gateway's JSON uses capitalised names, so paymentUrl maps to PaymentUrl.
        return create(System.getProperty("dhaba.paypro.url", "http://localhost:8081/"),
                FieldNamingPolicy.UPPER_CAMEL_CASE);
    }

    private static RetrofitService create(String baseUrl, FieldNamingPolicy naming) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(
                        new GsonBuilder().setFieldNamingPolicy(naming).create()))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(RetrofitService.class);
    }
}
