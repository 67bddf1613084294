package com.lordalix.hinotes.util.net;

import com.lordalix.hinotes.MyApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the stored session with every request: the cookie as "Cookie" and the token as a "token"
 * header, each only when it is not empty.
 */
public class HiRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String cookie = MyApplication.getCookie();
        if (cookie != null && !cookie.equals("")) {
            builder.header("Cookie", cookie);
        }
        String token = MyApplication.getToken();
        if (token != null && !token.equals("")) {
            builder.header("token", token);
        }
        return chain.proceed(builder.build());
    }
}
