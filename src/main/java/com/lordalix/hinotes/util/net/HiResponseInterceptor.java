package com.lordalix.hinotes.util.net;

import com.lordalix.hinotes.MyApplication;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Captures the session that a reply hands out: the name=value pairs of its "Set-Cookie" headers
 * become the stored cookie, and a "token" header becomes the stored token. Replies without them
 * leave the session as it is.
 */
public class HiResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> setCookies = response.headers("Set-Cookie");
        if (!setCookies.isEmpty()) {
            StringBuilder cookie = new StringBuilder();
            for (String setCookie : setCookies) {
                // Only the pair before the first ';' is sent back; the attributes are dropped.
                int end = setCookie.indexOf(';');
                String pair = (end >= 0 ? setCookie.substring(0, end) : setCookie).trim();
                if (pair.length() > 0) {
                    if (cookie.length() > 0) {
                        cookie.append("; ");
                    }
                    cookie.append(pair);
                }
            }
            MyApplication.setCOOKIE(cookie.toString());
        }
        String token = response.header("token");
        if (token != null && !token.equals("")) {
            MyApplication.setTOKEN(token);
        }
        return response;
    }
}
