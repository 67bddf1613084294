/*
 * Builds Retrofit clients for three Baidu cloud hosts (open API, pan and PCS) once per instance
 * and hands out the generated API proxies through getters. Base URLs come from system properties
 * and fall back to the public hosts, so the endpoints can be redirected without code changes. The
 * open API and pan proxies share one OkHttp client with short timeouts, while PCS gets its own
 * client with longer limits. Both clients log full request and response bodies through one shared
 * interceptor.
 */
package com.lordalix.hinotes.util.icloud.baidu;

import com.lordalix.hinotes.util.LogUtil;
import com.lordalix.hinotes.util.icloud.baidu.api.BaiduIcloudApi;
import com.lordalix.hinotes.util.icloud.baidu.api.BaiduPanApi;
import com.lordalix.hinotes.util.icloud.baidu.api.BaiduPcsApi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaiduIcloudService {

    BaiduIcloudApi mBaiduDriveApi;
    BaiduPanApi mBaiduPanApi;
    BaiduPcsApi mBaiduPcsApi;


    /**
     * These initialisers run when the instance is created, before the constructor body, so a
     * property must be set before construction to take effect; Retrofit rejects a base URL whose
     * path does not end in "/".
     */
    String mBaiduHost = System.getProperty("hinotes.baidu.openapi.url", "https://openapi.baidu.com/");
    String mBaiduPanHost = System.getProperty("hinotes.baidu.pan.url", "https://pan.baidu.com/");
    String mBaiduPcsHost = System.getProperty("hinotes.baidu.pcs.url", "https://d.pcs.baidu.com/");

    Retrofit mRetrofit;
    Retrofit mPanRetrofit;
    Retrofit mPcsRetrofit;

    public BaiduIcloudService() {


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        // Every HTTP log line is written at error level under the "RetrofitLog" tag.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.e("RetrofitLog", "retrofitBack=" + message);
            }
        });
        //设置log打印级别，BODY即打印全部
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        builder.addInterceptor(httpLoggingInterceptor);
        OkHttpClient client = builder.build();

        // The open API and pan Retrofit instances reuse the same client, so they share its
        // timeouts, connection pool and logger.
        mRetrofit = new Retrofit.Builder().baseUrl(mBaiduHost).client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        mPanRetrofit = new Retrofit.Builder().baseUrl(mBaiduPanHost).client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        OkHttpClient.Builder builder1 = new OkHttpClient.Builder();
        // The PCS client gets 120-second limits, six times the shared client's 20-second read and
        // write limits.
        builder1.connectTimeout(120, TimeUnit.SECONDS);
        builder1.readTimeout(120, TimeUnit.SECONDS);
        builder1.writeTimeout(120, TimeUnit.SECONDS);
        //设置log打印级别，BODY即打印全部
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // The same interceptor object is added to this client as well, so both clients log through
        // one logger at the same level.
        builder1.addInterceptor(httpLoggingInterceptor);
        OkHttpClient client1 = builder1.build();
        mPcsRetrofit = new Retrofit.Builder().baseUrl(mBaiduPcsHost).client(client1).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();


        // Proxies are created once here, and the getters return these same instances on every
        // call.
        mBaiduDriveApi = mRetrofit.create(BaiduIcloudApi.class);
        mBaiduPanApi = mPanRetrofit.create(BaiduPanApi.class);
        mBaiduPcsApi = mPcsRetrofit.create(BaiduPcsApi.class);


    }

    public BaiduIcloudApi getBaiduDriveApi() {
        return mBaiduDriveApi;
    }

    public BaiduPanApi getBaiduPanApi() {
        return mBaiduPanApi;
    }


    public BaiduPcsApi getBaiduPcsApi() {
        return mBaiduPcsApi;
    }


}
