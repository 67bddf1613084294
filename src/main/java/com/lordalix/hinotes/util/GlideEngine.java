/*
 * Adapts the picture selector's ImageEngine interface to Glide: every load method hands the path
 * or URL to Glide for the given context and view, and the pause and resume hooks do nothing.
 */
package com.lordalix.hinotes.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * The picture selector's image loader, through Glide.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Created on the first createGlideEngine call and reused for every later call.
     */
    private static GlideEngine instance;

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        // maxWidth and maxHeight are ignored, so this loads exactly like the other methods.
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Loads are not paused: each one is short.
     */
    @Override
    public void pauseRequests(Context context) {
    }

    @Override
    public void resumeRequests(Context context) {
    }
}
