package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.view.BaseView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the presenters. The view is set between attachView and detachView and is null outside
 * that span. Requests started through addDisposable are dropped when the view is detached or the
 * presenter is destroyed.
 */
public abstract class BasePresenter<V extends BaseView> {

    protected BaseActivity context;
    protected V view;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public BasePresenter(BaseActivity context) {
        this.context = context;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
        mDisposables.clear();
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void pause() {
    }

    public void onDestroy() {
        mDisposables.clear();
    }

    /**
     * Runs the request on an IO thread and delivers the result on the main thread.
     */
    public <T> void addDisposable(Observable<T> observable, BaseObserver<T> observer) {
        mDisposables.add(observer);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
