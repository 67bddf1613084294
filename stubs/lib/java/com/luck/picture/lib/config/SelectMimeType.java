// Stands in for PictureSelector v3's SelectMimeType: which kinds of media the gallery offers.
package com.luck.picture.lib.config;

public final class SelectMimeType {
    public static final int TYPE_ALL = 0;

    private SelectMimeType() {
    }

    public static int ofAll() {
        return TYPE_ALL;
    }
}
