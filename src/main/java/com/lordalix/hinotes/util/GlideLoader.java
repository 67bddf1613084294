package com.lordalix.hinotes.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture file into an image view.
 */
public class GlideLoader {

    public void loadImage(ImageView imageView, String path) {
        Glide.with(imageView.getContext()).load(path).into(imageView);
    }
}
