/*
 * Starts email registration by asking the foreign API to send a code to the address. On success it
 * stores the send time and opens the verification screen, passing the email, the password and the
 * "registerEmail" tag. An existing account gets a localized toast; other failures show the server
 * message.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.VerifySmsCodeActivity;
import com.lordalix.hinotes.been.netbeen.BaseForeignBeen;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.util.net.HiNoteNetService;
import com.lordalix.hinotes.view.EmailRegisterView;

public class EmailRegisterPresenter extends BasePresenter<EmailRegisterView> {
    public EmailRegisterPresenter(BaseActivity activity) {
        super(activity);
    }

    public void register(String email, String pwd) {
        view.showProgressDialog(context.getString(R.string.sending));
        // Only the code request is made here; the password is not sent to the API and is only
        // passed on to the verification screen.
        addDisposable(HiNoteNetService.getForeignApi().sendRegisterCodeEmail(email),new BaseObserver<BaseForeignBeen>(){
            @Override
            public void onSuccess(BaseForeignBeen baseForeignBeen) {
                if (baseForeignBeen.isSuccess()){
                    // The current time in milliseconds is saved under GET_SMS_TIME before the
                    // verification screen is started.
                    SPUtil.putLong(SPKey.GET_SMS_TIME,System.currentTimeMillis());
                    VerifySmsCodeActivity.startVerifySmsCodeActivity(context,email,pwd,"registerEmail");
                }else if (baseForeignBeen.getCode().equals("ACCOUNT_ALREADY_EXIST")){
                   view.showToast(context.getString(R.string.account_already_exists));
                }else {
                    view.showToast(baseForeignBeen.getMessage());
                }
                // Unlike the other presenters, the dialog is dismissed after the outcome is
                // handled, which includes after the verification activity has been started.
                view.dismissProgressDialog();
            }

            @Override
            public void error(Throwable throwable) {
                view.showToast(context.getString(R.string.network_error));
                view.dismissProgressDialog();
            }
        });
    }
}
