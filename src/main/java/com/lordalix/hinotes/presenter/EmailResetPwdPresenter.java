/*
 * Submits the email and code to the foreign API's reset call while a progress dialog is shown. On
 * success it shows a confirmation toast, sets RESULT_OK on the host activity and finishes. On
 * failure it shows the server's message, and on a network error a localized one.
 */
package com.lordalix.hinotes.presenter;

import android.app.Activity;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.netbeen.BaseForeignBeen;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.util.net.HiNoteNetService;
import com.lordalix.hinotes.view.EmailResetPwdView;

public class EmailResetPwdPresenter extends BasePresenter<EmailResetPwdView> {
    public EmailResetPwdPresenter(BaseActivity activity) {
        super(activity);
    }

    public void resetPwd(String email, String code) {
        view.showProgressDialog(context.getString(R.string.resetting_password));
        //找回密码接口
        addDisposable(HiNoteNetService.getForeignApi().resetPwd(email, code), new BaseObserver<BaseForeignBeen>() {
            @Override
            public void onSuccess(BaseForeignBeen baseForeignBeen) {
                view.dismissProgressDialog();
                if (baseForeignBeen.isSuccess()) {
                    view.showToast(context.getString(R.string.password_reset));
                    // The result is set before finishing, so the activity that started this one
                    // receives RESULT_OK in onActivityResult.
                    context.setResult(Activity.RESULT_OK);
                    view.finish();
                } else {
                    // Every server-side failure shows the server's message unchanged, with no
                    // mapping of codes.
                    view.showToast(baseForeignBeen.getMessage());
                }
            }

            @Override
            public void error(Throwable throwable) {
              view.dismissProgressDialog();
              view.showToast(context.getString(R.string.network_error));
            }
        });
    }
}
