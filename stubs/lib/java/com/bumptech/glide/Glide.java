// Stands in for Glide's entry point (com.github.bumptech.glide:glide): hands out a RequestManager per call.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        if (context == null) {
            throw new NullPointerException("You cannot start a load on a null Context");
        }
        return new RequestManager(context);
    }
}
