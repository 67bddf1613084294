/*
 * Lazily builds three Retrofit services for the app's own backends (login, owner and foreign) and
 * caches them in static fields. Each service gets its own OkHttp client with 15-second connect and
 * 20-second read/write timeouts. Every client uses the same interceptor order: request
 * interceptor, response interceptor, then body logging. The first call to any getter runs
 * initRetrofit, which fills all three services at once, so later getters return the cached
 * instances. The foreign service differs only in parsing responses with MyGsonConverterFactory.
 */
package com.lordalix.hinotes.util.net;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.util.LogUtil;
import com.lordalix.hinotes.util.net.api.ApiService;
import com.lordalix.hinotes.util.net.api.ForeignApi;
import com.lordalix.hinotes.util.net.api.OwnerApi;
import com.lordalix.hinotes.util.net.gsonfactory.MyGsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HiNoteNetService {

    /**
     * Each API field stays null until initRetrofit runs, and the getters test it to decide whether
     * to build.
     */
    static ApiService LORDALIX_API;
    static Retrofit LORDALIX_RETROFIT;
    static OwnerApi OWNER_API;
    static Retrofit OWNER_RETROFIT;
    static ForeignApi FOREIGN_API;
    static Retrofit FOREIGN_RETROFIT;

    private static void initRetrofit() {

    /*创建okHttpClient对象*/
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.e("RetrofitLog", "retrofitBack=" + message);
            }

        });
        //设置log打印级别，BODY即打印全部
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);


        // OkHttp runs application interceptors in the order they were added, so the logger sees
        // the request after both Hi interceptors have changed it, and it sees the response before
        // they process it.
        builder.addInterceptor(new HiRequestInterceptor());
        builder.addInterceptor(new HiResponseInterceptor());
        builder.addInterceptor(httpLoggingInterceptor);

        OkHttpClient client = builder.build();
        LORDALIX_RETROFIT = new Retrofit.Builder().baseUrl(HiConfig.LOGIN_URL).client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        LORDALIX_API = LORDALIX_RETROFIT.create(ApiService.class);


        // Each service gets a separate client instance, but the logging interceptor object is
        // shared by all three.
        OkHttpClient.Builder builder2 = new OkHttpClient.Builder();
        builder2.connectTimeout(15, TimeUnit.SECONDS);
        builder2.readTimeout(20, TimeUnit.SECONDS);
        builder2.writeTimeout(20, TimeUnit.SECONDS);
        builder2.addInterceptor(new HiRequestInterceptor());
        builder2.addInterceptor(new HiResponseInterceptor());
        builder2.addInterceptor(httpLoggingInterceptor);

        OkHttpClient client2 = builder2.build();
        OWNER_RETROFIT = new Retrofit.Builder().baseUrl(HiConfig.OWNER_URL).client(client2).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        OWNER_API = OWNER_RETROFIT.create(OwnerApi.class);

        OkHttpClient.Builder builder3 = new OkHttpClient.Builder();
        builder3.connectTimeout(15, TimeUnit.SECONDS);
        builder3.readTimeout(20, TimeUnit.SECONDS);
        builder3.writeTimeout(20, TimeUnit.SECONDS);
        builder3.addInterceptor(new HiRequestInterceptor());
        builder3.addInterceptor(new HiResponseInterceptor());
        builder3.addInterceptor(httpLoggingInterceptor);

        OkHttpClient client3 = builder3.build();
        // Only this service uses MyGsonConverterFactory instead of the plain Gson factory.
        FOREIGN_RETROFIT = new Retrofit.Builder().baseUrl(HiConfig.FOREIGN_URL).client(client3).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MyGsonConverterFactory.create()).build();
        FOREIGN_API = FOREIGN_RETROFIT.create(ForeignApi.class);

    }

    /**
     * Builds the clients on first use, when LORDALIX_API is still null.
     */
    public static ApiService getLordalixAPI() {
        if (LORDALIX_API == null) {
            // This rebuilds all three services, not just this one; because all three fields are
            // assigned together, the other getters then skip initialisation too.
            initRetrofit();
        }
        return LORDALIX_API;
    }

    public static OwnerApi getOwnerApi() {
        if (OWNER_API == null) {
            initRetrofit();
        }
        return OWNER_API;
    }

    public static ForeignApi getForeignApi() {
        if (FOREIGN_API == null) {
            initRetrofit();
        }
        return FOREIGN_API;
    }
}
