// Stands in for Glide's Target: what a load delivers to (only its type and SIZE_ORIGINAL are used).
package com.bumptech.glide.request.target;

public interface Target<R> {
    int SIZE_ORIGINAL = Integer.MIN_VALUE;
}
