// Stands in for Glide's RequestManager: starts RequestBuilders for Drawables (the default) and for downloaded Files, and clears a view's load.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** Like Glide: the data is only fetched into the disk cache, and the cached File is the result. */
    public RequestBuilder<File> download(Object model) {
        return new RequestBuilder<>(context, File.class).diskCacheStrategy(DiskCacheStrategy.DATA).load(model);
    }

    public RequestBuilder<Drawable> load(String string) {
        return new RequestBuilder<>(context, Drawable.class).load(string);
    }

    public RequestBuilder<Drawable> load(Integer resourceId) {
        return new RequestBuilder<>(context, Drawable.class).load(resourceId);
    }

    public RequestBuilder<Drawable> load(File file) {
        return new RequestBuilder<>(context, Drawable.class).load(file);
    }

    /** Like Glide: the view's pending load is cancelled and its image taken away. */
    public void clear(View view) {
        if (view instanceof ImageView) {
            RequestBuilder.clear((ImageView) view);
        }
    }
}
