/*
 * Changes the user's nickname on the server. Token, user id, phone and new name are sent as
 * separate multipart form parts. On success the local UserInfo gets the new name and is stored as
 * the application user, the view is told, and SimpleEvent 7 is posted on EventBus for other
 * listeners. A server failure passes the server message to the view and a toast, while a network
 * failure passes a generic error string.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.been.UserInfo;
import com.lordalix.hinotes.been.netbeen.ONetResult;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.util.net.HiNoteNetService;
import com.lordalix.hinotes.view.UpdateNickNameView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class UpdateNickNamePresenter extends BasePresenter<UpdateNickNameView> {
    public UpdateNickNamePresenter(BaseActivity context) {
        super(context);
    }

    /**
     * 更新用户信息
     *
     * @param userInfo 用户信息
     * @param newName  新昵称
     */
    public void setDefUserInfo(UserInfo userInfo, String newName) {
        String token = MyApplication.getToken();
        // Each field becomes its own form-data part. The numeric id is turned into a string by
        // concatenation.
        RequestBody bodyToken = RequestBody.create(MediaType.parse("multipart/form-data"), token);
        RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), userInfo.getId() + "");
        RequestBody phone = RequestBody.create(MediaType.parse("multipart/form-data"), userInfo.getPhone());
        RequestBody nickName = RequestBody.create(MediaType.parse("multipart/form-data"), newName);
        view.showProgressDialog(context.getString(R.string.saving));
        addDisposable(HiNoteNetService.getOwnerApi().setUserInfo(bodyToken, userId, phone, nickName), new BaseObserver<ONetResult>() {
            @Override
            public void onSuccess(ONetResult onNetResult) {
                view.dismissProgressDialog();
                if (onNetResult.isSuccess()) {
                    // The local nickname changes only after the server confirms, so a rejected
                    // request leaves the stored user untouched.
                    userInfo.setNickName(newName);
                    MyApplication.setUSERINFO(userInfo);
                    view.setUserInfoResult(true, null);
                    EventBus.getDefault().post(new SimpleEvent<>(7));
                } else {
                    view.setUserInfoResult(false, onNetResult.getMsg());
                    view.showToast(onNetResult.getMsg());
                }
            }

            @Override
            public void error(Throwable throwable) {
                // A network failure reports a localized error to the view but shows no toast.
                view.setUserInfoResult(false, context.getString(R.string.network_error));
                view.dismissProgressDialog();
            }
        });
    }
}
