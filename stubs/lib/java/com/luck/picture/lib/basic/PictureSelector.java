// Stands in for PictureSelector v3's entry point (io.github.lucksiege:pictureselector): starts a selection from an activity.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.Context;

public final class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Context context) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("PictureSelector needs an Activity to start the gallery from");
        }
        return new PictureSelector((Activity) context);
    }

    public PictureSelectionModel openGallery(int selectMimeType) {
        return new PictureSelectionModel(activity, selectMimeType);
    }
}
