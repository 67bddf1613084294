// Stands in for Lottie's LottieAnimationView (com.airbnb.android:lottie). Plain stand-in: an ImageView that accepts
// the animation calls and renders nothing of the animation.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageAssetsFolder(String imageAssetsFolder) {
    }

    public void setAnimation(String assetName) {
    }

    public void loop(boolean loop) {
    }

    public void playAnimation() {
    }

    public void cancelAnimation() {
    }
}
