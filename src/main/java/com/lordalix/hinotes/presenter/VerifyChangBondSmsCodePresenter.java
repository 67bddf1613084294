/*
 * Drives rebinding the account to a new phone through SMS codes. Methods verify the code sent to
 * the old phone, send or resend codes to the old or new phone, and verify the new phone's code.
 * Each request shows a progress dialog, calls the Lordalix API through addDisposable, dismisses
 * the dialog and reports a success flag and message to the view. Error code 1005 gets a localized
 * expired-code toast instead of the server message.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.netbeen.NetResult;
import com.lordalix.hinotes.been.netbeen.VerifyCode;
import com.lordalix.hinotes.been.netbeen.VerifyNewCode;
import com.lordalix.hinotes.been.netbeen.VerifyPhone;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.util.net.HiNoteNetService;
import com.lordalix.hinotes.view.VerifyChangBondSmsCodeView;

public class VerifyChangBondSmsCodePresenter extends BasePresenter<VerifyChangBondSmsCodeView> {

    public VerifyChangBondSmsCodePresenter(BaseActivity context) {
        super(context);
    }

    /**
     * 验证旧手机验证码
     *
     * @param smsCode 旧手机验证码
     */
    public void verifyOldSmsCode(String smsCode) {
        // The dialog is dismissed first in every callback path, so the view's result handler runs
        // with it already closed.
        view.showProgressDialog(context.getString(R.string.verifying));
        addDisposable(HiNoteNetService.getLordalixAPI().verifyOldPhoneCode(new VerifyCode(smsCode)), new BaseObserver<NetResult>() {
            @Override
            public void onSuccess(NetResult netResult) {
                view.dismissProgressDialog();
                if (netResult.isSuccess()) {
                    view.verifyOldSmsCodeResult(true, "");
                } else if (netResult.getErrorCode() == 1005) {
                    view.verifyOldSmsCodeResult(false, netResult.getMessage());
                    view.showToast(context.getString(R.string.verification_code_expired));
                } else {
                    view.verifyOldSmsCodeResult(false, netResult.getMessage());
                    view.showToast(netResult.getMessage());
                }
            }

            @Override
            public void error(Throwable throwable) {
                // A network failure passes a localized error to the view without a toast.
                view.verifyOldSmsCodeResult(false, context.getString(R.string.network_error));
                view.dismissProgressDialog();
            }
        });

    }

    /**
     * 验证新手机验证码
     *
     * @param smsCode 新手机验证码
     * @param phone   新手机
     */
    public void verifyNewSmsCode(String smsCode, String phone) {
        view.showProgressDialog(context.getString(R.string.verifying));
        addDisposable(HiNoteNetService.getLordalixAPI().verifyNewPhoneCode(new VerifyNewCode(smsCode, phone)), new BaseObserver<NetResult>() {
            @Override
            public void onSuccess(NetResult netResult) {
                view.dismissProgressDialog();
                if (netResult.isSuccess()) {
                    view.verifyNewSmsCodeResult(true, "");
                } else if (netResult.getErrorCode() == 1005) {
                    view.verifyNewSmsCodeResult(false, netResult.getMessage());
                    view.showToast(context.getString(R.string.verification_code_expired));
                } else {
                    view.verifyNewSmsCodeResult(false, netResult.getMessage());
                    view.showToast(netResult.getMessage());
                }
            }

            @Override
            public void error(Throwable throwable) {
                view.verifyNewSmsCodeResult(false, context.getString(R.string.network_error));
                view.dismissProgressDialog();
            }
        });
    }

    /**
     * 重新发送验证码
     *
     * @param phone            手机
     * @param smsCodeTypeValue 验证码类型
     */
    public void resendSmsCode(String phone, int smsCodeTypeValue) {
        // The type value picks which phone gets a new code. Any other value sends nothing, shows
        // no dialog and calls nothing on the view.
        if (smsCodeTypeValue == 202204142) {//重新发送新手机验证码
            sendNewPhoneVerifyCode(phone);
        } else if (smsCodeTypeValue == 202204141) {//重新发送旧手机验证码
            sendOldPhoneVerifyCode(phone);
        }
    }

    /**
     * Public and also reached through resendSmsCode. Its result goes to resendSmsCodeResult, the
     * same callback the new-phone send uses.
     */
    public void sendOldPhoneVerifyCode(String phone){
        view.showProgressDialog(context.getString(R.string.sending));
        addDisposable(HiNoteNetService.getLordalixAPI().sendOldPhoneSms(new VerifyPhone(phone)), new BaseObserver<NetResult>() {
            @Override
            public void onSuccess(NetResult netResult) {
                view.dismissProgressDialog();
                if (netResult.isSuccess()) {
                    view.resendSmsCodeResult(true, "");
                } else {
                    // A failed old-phone send reports the server message to the view but shows no
                    // toast.
                    view.resendSmsCodeResult(false, netResult.getMessage());
                }
            }

            @Override
            public void error(Throwable e) {
                view.dismissProgressDialog();
                // A network failure here passes an empty message, while sendNewPhoneVerifyCode
                // passes the localized network error.
                view.resendSmsCodeResult(false, "");
            }
        });
    }

    public void sendNewPhoneVerifyCode(String phone){
        view.showProgressDialog(context.getString(R.string.sending));
        addDisposable(HiNoteNetService.getLordalixAPI().sendNewPhoneGetSms(new VerifyPhone(phone)), new BaseObserver<NetResult>() {
            @Override
            public void onSuccess(NetResult netResult) {
                view.dismissProgressDialog();
                if (netResult.isSuccess()) {
                    // isSuccess() is true in this branch, so this reports success with an empty
                    // message.
                    view.resendSmsCodeResult(netResult.isSuccess(),  "");
                } else {
                    view.resendSmsCodeResult(netResult.isSuccess(), netResult.getMessage());
                    // A failed new-phone send also shows the server message as a toast.
                    view.showToast(netResult.getMessage());
                }
            }

            @Override
            public void error(Throwable e) {
                view.dismissProgressDialog();
                view.resendSmsCodeResult(false,context.getString(R.string.network_error));
            }
        });
    }


}
