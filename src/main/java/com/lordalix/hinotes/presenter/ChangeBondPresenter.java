/*
 * Requests SMS verification codes for changing the bound phone, one to the old number and one to
 * the new, through the Lordalix API. Each request shows a progress dialog and closes it on any
 * reply. The outcome goes to the view's result callback, with an empty message on success and a
 * localized reason on failure.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.netbeen.NetResult;
import com.lordalix.hinotes.been.netbeen.VerifyPhone;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.util.net.HiNoteNetService;
import com.lordalix.hinotes.view.ChangeBondView;

public class ChangeBondPresenter extends BasePresenter<ChangeBondView> {
    public ChangeBondPresenter(BaseActivity activity) {
        super(activity);
    }

    public void sendOldPhoneVerifyCode(String oldPhone) {
        view.showProgressDialog(context.getString(R.string.sending));
        addDisposable(HiNoteNetService.getLordalixAPI().sendOldPhoneSms(new VerifyPhone(oldPhone)), new BaseObserver<NetResult>() {
            @Override
            public void onSuccess(NetResult netResult) {
                view.dismissProgressDialog();
                if (netResult.isSuccess()) {
                    // Success passes an empty message; any failure passes the generic send-failed
                    // text.
                    view.sendOldSmsResult(true, "");
                } else {
                    view.sendOldSmsResult(false, context.getString(R.string.send_code_failed));
                }
            }

            @Override
            public void error(Throwable throwable) {
                view.dismissProgressDialog();
                view.sendOldSmsResult(false, context.getString(R.string.network_error));
            }
        });
    }

    public void sendNewPhoneVerifyCode(String newPhone) {
        view.showProgressDialog(context.getString(R.string.sending));
        addDisposable(HiNoteNetService.getLordalixAPI().sendNewPhoneGetSms(new VerifyPhone(newPhone)), new BaseObserver<NetResult>() {
            @Override
            public void onSuccess(NetResult netResult) {
                view.dismissProgressDialog();
                if (netResult.isSuccess()) {
                    // Each branch passes isSuccess(), which is true only in this first branch and
                    // false in the error-code branches below.
                    view.sendNewSmsResult(netResult.isSuccess(), "");
                } else if(netResult.getErrorCode() == 1013){
                    view.showToast(context.getString(R.string.phone_already_used));
                    view.sendNewSmsResult(netResult.isSuccess(),context.getString(R.string.phone_already_used));
                }else if(netResult.getErrorCode() == 2000){
                    view.showToast(context.getString(R.string.phone_cannot_get_code));
                    view.sendNewSmsResult(netResult.isSuccess(),context.getString(R.string.phone_cannot_get_code));
                }else {
                    view.sendNewSmsResult(netResult.isSuccess(),context.getString(R.string.send_code_failed));
                    view.showToast(context.getString(R.string.send_code_failed));
                }
            }

            @Override
            public void error(Throwable throwable) {
                view.dismissProgressDialog();
                // A network error passes the message to the callback only, with no toast, unlike
                // server failures.
                view.sendNewSmsResult(false, context.getString(R.string.network_error));
            }
        });
    }
}
