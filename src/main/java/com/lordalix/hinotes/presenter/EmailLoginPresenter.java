/*
 * Logs in with email and password through the foreign API while a progress dialog is shown. On
 * success it finishes the view and posts a SimpleEvent carrying 4 on the default EventBus. On
 * failure it shows a toast, either a localized wrong-credentials message or the server's own
 * message.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.been.netbeen.BaseForeignBeen;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.util.net.HiNoteNetService;
import com.lordalix.hinotes.view.BaseView;

import org.greenrobot.eventbus.EventBus;

public class EmailLoginPresenter extends BasePresenter<BaseView> {
    public EmailLoginPresenter(BaseActivity activity) {
        super(activity);
    }

    public void login(String email, String pwd) {
        view.showProgressDialog(context.getString(R.string.logging_in));
        addDisposable(HiNoteNetService.getForeignApi().login(email, pwd), new BaseObserver<BaseForeignBeen>() {
            @Override
            public void onSuccess(BaseForeignBeen baseForeignBeen) {
                view.dismissProgressDialog();
                if (baseForeignBeen.isSuccess()) {
                    view.finish();
                    // The event is posted after finish is requested, on the default bus, so any
                    // subscriber registered there receives it.
                    EventBus.getDefault().post(new SimpleEvent<>(4));
                } else if (baseForeignBeen.getCode().equals("ACCOUNT_PASSWORD")) {
                    view.showToast(context.getString(R.string.wrong_email_or_password));
                } else {
                    view.showToast(baseForeignBeen.getMessage());
                }

            }

            @Override
            public void error(Throwable throwable) {
                view.showToast(context.getString(R.string.network_error));
                view.dismissProgressDialog();
            }
        });
    }
}
