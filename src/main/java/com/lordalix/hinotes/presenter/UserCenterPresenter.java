/*
 * Ends the user's session, either by logging out or by deleting the account. logout chooses the
 * foreign API or the own API from HiConfig.isForeign, and both branches handle the response the
 * same way. On server success, both methods clear the user info, known devices, token and cookie
 * held by MyApplication, post SimpleEvent 5 and report success to the view. Failures leave the
 * local session intact.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.been.netbeen.BaseForeignBeen;
import com.lordalix.hinotes.been.netbeen.NetResult;
import com.lordalix.hinotes.been.netbeen.ONetResult;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.util.net.HiNoteNetService;
import com.lordalix.hinotes.view.UserCenterView;

import org.greenrobot.eventbus.EventBus;

public class UserCenterPresenter extends BasePresenter<UserCenterView> {
    public UserCenterPresenter(BaseActivity context) {
        super(context);
    }

    /**
     * 退出登录
     */
    public void logout() {
        view.showProgressDialog(context.getString(R.string.logging_out));
        // The flag is read at call time. The two branches differ only in the API called and the
        // response type parsed.
        if (HiConfig.isForeign) {
            addDisposable(HiNoteNetService.getForeignApi().logout(), new BaseObserver<BaseForeignBeen>() {
                @Override
                public void onSuccess(BaseForeignBeen response) {
                    // With the view detached, the method returns before clearing anything, so a
                    // server-side logout leaves local session data in place.
                    if (view == null) {
                        return;
                    }
                    view.dismissProgressDialog();
                    if (response.isSuccess()) {
                        // Local session data is cleared only after the server accepts the logout.
                        MyApplication.setUSERINFO(null);
                        MyApplication.getInstance().getDeviceManager().clearAllDevice();
                        MyApplication.setTOKEN("");
                        MyApplication.setCOOKIE("");
                        // The event is posted after token and cookie are emptied, so listeners
                        // reacting to it see a signed-out state.
                        EventBus.getDefault().post(new SimpleEvent<>(5));
                        view.logoutResult(true, null);
                    } else {
                        view.showToast(response.getMessage());
                        view.logoutResult(false, null);
                    }
                }

                @Override
                public void error(Throwable throwable) {
                    if (view != null) {
                        view.dismissProgressDialog();
                        view.showToast(context.getString(R.string.network_error));
                        view.logoutResult(false, null);
                    }
                }
            });
        } else {
            // Same success and failure handling as the foreign branch, using the own API's
            // NetResult.
            addDisposable(HiNoteNetService.getLordalixAPI().logout(), new BaseObserver<NetResult>() {
                @Override
                public void onSuccess(NetResult response) {
                    if (view == null) {
                        return;
                    }
                    view.dismissProgressDialog();
                    if (response.isSuccess()) {
                        MyApplication.setUSERINFO(null);
                        MyApplication.getInstance().getDeviceManager().clearAllDevice();
                        MyApplication.setTOKEN("");
                        MyApplication.setCOOKIE("");
                        EventBus.getDefault().post(new SimpleEvent<>(5));
                        view.logoutResult(true, null);
                    } else {
                        view.showToast(response.getMessage());
                        view.logoutResult(false, null);
                    }
                }

                @Override
                public void error(Throwable throwable) {
                    if (view != null) {
                        view.dismissProgressDialog();
                        view.showToast(context.getString(R.string.network_error));
                        view.logoutResult(false, null);
                    }
                }
            });
        }

    }

    public void destroyAccount() {
        view.showProgressDialog(context.getString(R.string.deleting_account));
        // The token is passed directly as the call argument rather than as a form part.
        addDisposable(HiNoteNetService.getOwnerApi().destroyAccount(MyApplication.getToken()), new BaseObserver<ONetResult>() {
            @Override
            public void onSuccess(ONetResult oNetWorkResult) {
                view.dismissProgressDialog();
                if (oNetWorkResult.isSuccess()) {
                    MyApplication.setUSERINFO(null);
                    MyApplication.getInstance().getDeviceManager().clearAllDevice();
                    MyApplication.setTOKEN("");
                    MyApplication.setCOOKIE("");
                    EventBus.getDefault().post(new SimpleEvent<>(5));
                    view.logoutResult(true, null);
                } else {
                    // On a rejected deletion only a toast is shown. logoutResult is not called, so
                    // the view keeps its current state.
                    view.showToast(oNetWorkResult.getMsg());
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
