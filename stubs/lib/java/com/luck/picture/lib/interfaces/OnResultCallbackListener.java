// Stands in for PictureSelector v3's OnResultCallbackListener: the selection, or its cancellation.
package com.luck.picture.lib.interfaces;

import java.util.ArrayList;

public interface OnResultCallbackListener<T> {

    void onResult(ArrayList<T> result);

    void onCancel();
}
