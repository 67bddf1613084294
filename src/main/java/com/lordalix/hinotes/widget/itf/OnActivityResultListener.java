/*
 * Passes on an activity result: request code, result code and data Intent.
 */
package com.lordalix.hinotes.widget.itf;

import android.content.Intent;

public interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
