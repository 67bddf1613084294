/*
 * Base RxJava observer for network calls that checks each emitted result for an expired-login
 * signal before handing it to the subclass. A NetResult with error code 1003, or a BaseForeignBeen
 * with code "ACCOUNT_NOT_LOGIN", triggers a logout that clears stored credentials, shows the
 * timeout dialog and disconnects the main activity's binder. The result is still passed to
 * onSuccess afterwards. This object's own dispose flag, not the upstream Disposable, decides
 * whether onNext and onError are delivered.
 */
package com.lordalix.hinotes.util.net;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.been.netbeen.BaseForeignBeen;
import com.lordalix.hinotes.been.netbeen.NetResult;
import com.lordalix.hinotes.util.ActivityManager;
import com.lordalix.hinotes.util.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseObserver<T> implements Observer<T>,Disposable {

    /**
     * Set by dispose(); once true, onNext and onError return early, while onComplete is
     * unaffected.
     */
    boolean isDisposable =false;

    public BaseObserver() {
    }

    /**
     * The upstream Disposable is not kept, so disposing this observer does not stop the request
     * itself, only the callbacks.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }

    public abstract void onSuccess(T t);


    @Override
    public void onNext(T t) {

        if (isDisposable){
            return;
        }
        if(t instanceof NetResult){

            if(((NetResult) t).getErrorCode()==1003){
                // token过期
                logout();

            }
        }
        if(t instanceof BaseForeignBeen){
            // The null check comes first, so a missing code skips this test and goes straight to
            // onSuccess.
            if(((BaseForeignBeen) t).getCode() !=null&& ((BaseForeignBeen) t).getCode().equals("ACCOUNT_NOT_LOGIN")) {
                logout();
            }
        }

        // This call is reached even after a logout, so subclasses still receive the failed result.
        onSuccess(t);
    }


    public abstract void error(Throwable e);


    private void logout(){
      LogUtil.e("baseObserver检测登录过期", "!!!!!!!!!!!!!!!!!!");
      EventBus.getDefault().post(new SimpleEvent<>(8));
      EventBus.getDefault().post(new SimpleEvent<>(5));
      MyApplication.setUSERINFO(null);
      MyApplication.setCOOKIE("");
      MyApplication.setTOKEN("");

      // The dialog is shown only when a current activity exists and is not finishing.
      BaseActivity baseActivity = ActivityManager.getInstance().getCurrentActivity();
      if (baseActivity != null &&!baseActivity.isFinishing()) {
          baseActivity.showLoginTimeOutDialog();
      }


      List<BaseActivity> baseActivityList = ActivityManager.getInstance().getActivities();
      // The loop stops at the first MainActivity whose binder is non-null; any later ones are not
      // touched.
      for (BaseActivity activity : baseActivityList) {
          if (activity instanceof MainActivity) {
              MainActivity mainActivity = (MainActivity) activity;
              if (mainActivity.getBinder() != null) {
                  mainActivity.getBinder().disconnect();
                  break;
              }
          }
      }
  }

    @Override
    public void onError(Throwable e) {

        if (isDisposable){
            return;
        }

        error(e);

        e.printStackTrace();

    }

    @Override
    public void onComplete() {
    }

    @Override
    public void dispose() {
        isDisposable =true;

    }

    @Override
    public boolean isDisposed() {


        return isDisposable;
    }


}
