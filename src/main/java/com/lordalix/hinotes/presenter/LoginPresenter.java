/*
 * Chains two requests through addDisposable: the registration check, then the SMS code request.
 * One progress dialog spans both, and whichever step ends the chain closes it. Failures on either
 * side become toasts.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.netbeen.NetResult;
import com.lordalix.hinotes.been.netbeen.RequestSmsCodeBeen;
import com.lordalix.hinotes.been.netbeen.VerifyPhone;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.util.net.HiNoteNetService;
import com.lordalix.hinotes.view.LoginView;

/**
 * Presenter of the phone login screen: asks whether the phone has an account, then sends a
 * "login" or "register" SMS code.
 */
public class LoginPresenter extends BasePresenter<LoginView> {

    public LoginPresenter(BaseActivity activity) {
        super(activity);
    }

    /**
     * Ends in view.getMsmSuccess(phone, type) once the code is sent.
     */
    public void hadBeenRegistered(String phone) {
        // The dialog stays open into sendSmsCode; only the failure paths here dismiss it.
        view.showProgressDialog(context.getString(R.string.sending));
        addDisposable(HiNoteNetService.getLordalixAPI().hadBeenRegistered(new VerifyPhone(phone)), new BaseObserver<NetResult<Boolean>>() {
            @Override
            public void onSuccess(NetResult<Boolean> netResult) {
                if (netResult.isSuccess()) {
                    // Data of true means an account exists, so "login"; false or null data gives
                    // "register".
                    sendSmsCode(phone, Boolean.TRUE.equals(netResult.getData()) ? "login" : "register");
                } else {
                    view.dismissProgressDialog();
                    view.showToast(context.getString(R.string.sending_failed));
                }
            }

            @Override
            public void error(Throwable e) {
                // A failed check ends the chain here, so no code is sent.
                view.dismissProgressDialog();
                view.showToast(context.getString(R.string.network_error));
            }
        });
    }

    /**
     * type is either "login" or "register", as chosen in hadBeenRegistered.
     */
    private void sendSmsCode(String phone, String type) {
        addDisposable(HiNoteNetService.getLordalixAPI().sendPhoneVerificationCode(new RequestSmsCodeBeen(phone, type)), new BaseObserver<NetResult>() {
            @Override
            public void onSuccess(NetResult netResult) {
                // This is the last step for both outcomes, so the dialog closes before branching.
                view.dismissProgressDialog();
                if (netResult.isSuccess()) {
                    // The type goes on to the view, so the next step knows whether the code is for
                    // login or for registering.
                    view.getMsmSuccess(phone, type);
                } else {
                    view.showToast(context.getString(R.string.sending_failed));
                }
            }

            @Override
            public void error(Throwable e) {
                view.dismissProgressDialog();
                view.showToast(context.getString(R.string.network_error));
            }
        });
    }
}
