/*
 * Shows the text of error.txt from the app's external cache directory. The copy button copies that
 * text, deletes the file and closes the dialog. Lines are joined with no separator between them.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.widget.TextView;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.InputUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ErrorDialog extends BaseDialog {
    TextView errorText;

    public ErrorDialog(BaseActivity context) {
        super(context);
        setContentView(R.layout.dialog_error);
        setScreenBaseOnMM(300, 333);
        errorText = getContentView().findViewById(R.id.error_text);
        String path = MyApplication.getInstance().getExternalCacheDir() + "/error.txt";
        String str = null;
        // If the file cannot be opened, the exception is only printed, the text view keeps its
        // layout content and str stays null.
        try (FileReader f = new FileReader(new File(path));
             BufferedReader br = new BufferedReader(f)) {
            StringBuffer stringBuffer = new StringBuffer();
            while ((str = br.readLine()) != null) {
                stringBuffer.append(str);
            }
            errorText.setText(stringBuffer.toString());
            str = stringBuffer.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The value is copied into a final local so the anonymous listener can capture it.
        String finalStr = str;
        findViewById(R.id.copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtil.copy(activity, finalStr);
                // The file is deleted only on copy, so closing the dialog any other way leaves it
                // in place to be shown again.
                new File(path).delete();
                dismiss();
            }
        });
    }
}
