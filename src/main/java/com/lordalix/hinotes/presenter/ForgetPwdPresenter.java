/*
 * Asks the foreign API to email a password-reset code while a progress dialog is shown. Only
 * success reaches the view's sendForgetPwdCodeResult, with the server's message. Failures become
 * toasts: not registered for "ACCOUNT_NOT_EXIST", a generic send failure otherwise, and a network
 * message on errors.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.netbeen.BaseForeignBeen;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.util.net.HiNoteNetService;
import com.lordalix.hinotes.view.ForgetPwdView;

public class ForgetPwdPresenter extends BasePresenter<ForgetPwdView> {
    public ForgetPwdPresenter(BaseActivity activity) {
        super(activity);
    }

    public void sendForgetPwdCode(String email) {
        view.showProgressDialog(context.getString(R.string.sending));
        addDisposable(HiNoteNetService.getForeignApi().sendForgetPwdCode(email), new BaseObserver<BaseForeignBeen>() {
            @Override
            public void onSuccess(BaseForeignBeen baseForeignBeen) {
                view.dismissProgressDialog();
                if (baseForeignBeen.isSuccess()){
                    // The callback is only ever called with true; failures never reach it and show
                    // a toast instead.
                    view.sendForgetPwdCodeResult(true,baseForeignBeen.getMessage());
                }else if (baseForeignBeen.getCode().equals("ACCOUNT_NOT_EXIST")){
                    view.showToast(context.getString(R.string.email_not_registered));
                }else {
                    view.showToast(context.getString(R.string.sending_failed));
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
