/*
 * Base fragment that ties a presenter to the fragment lifecycle and forwards BaseView calls to its
 * host activity. The presenter is created only by the activity constructor. onCreate and onDestroy
 * are passed to the presenter, the view is attached in onCreateView and detached in onDetach.
 * Every forwarded call and both transaction helpers do nothing when no activity was given.
 */
package com.lordalix.hinotes.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.presenter.BasePresenter;
import com.lordalix.hinotes.view.BaseView;

public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements BaseView {

    T presenter;

    BaseActivity activity;

    /**
     * initPresenter runs during construction, before any lifecycle callback, so subclasses must
     * not rely on their own field initialisers there.
     */
    public BaseFragment(BaseActivity activity) {
        this.activity = activity;
        presenter = initPresenter();
    }

    /**
     * When the framework recreates the fragment through this constructor, activity and presenter
     * stay null, so the presenter hooks and every activity call are skipped.
     */
    public BaseFragment() {

    }

    public T getPresenter() {
        return presenter;
    }

    public abstract T initPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(presenter != null){
            presenter.onCreate();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(presenter != null){
            presenter.attachView(this);
        }
        // The view is attached before the layout is built, so presenter calls made during creation
        // can reach this view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Fragment calls onDestroy before onDetach, so the presenter gets onDestroy first and
        // detachView afterwards.
        if(presenter != null){
            presenter.detachView();
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null){
            presenter.onDestroy();
        }
    }

    @Override
    public void showToast(String msg) {
        if(activity != null){
            activity.showToast(msg);
        }
    }

    @Override
    public void showProgressDialog() {
        if(activity != null){
            activity.showProgressDialog();
        }
    }

    @Override
    public void showProgressDialog(String msg) {
        if(activity != null){
            activity.showProgressDialog(msg);
        }
    }

    @Override
    public void dismissProgressDialog() {
        if(activity != null){
            activity.dismissProgressDialog();
        }
    }

    @Override
    public void finish() {
        if(activity != null){
            activity.finish();
        }
    }

    @Override
    public void setProgressCancelable(boolean cancelable) {
        if(activity != null){
            activity.setProgressCancelable(cancelable);
        }
    }

    @Override
    public void showMessageDialog(String title, String msg) {
        if(activity != null){
            activity.showMessageDialog(title,msg);
        }
    }

    @Override
    public void showLowMemoryDialog(int count) {
        if(activity != null){
            activity.showLowMemoryDialog(count);
        }
    }

    public void replace(int containerId){
        if(activity == null){
            return;
        }
        // Committing after state is saved throws IllegalStateException, so the replace is silently
        // dropped instead. Both the activity flag and the manager's isStateSaved are checked.
        if(activity.isAfterOnSaveInstance()){
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if(manager.isStateSaved()){
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(containerId,this);
        // commit is asynchronous, so the fragment is not in the container when this method
        // returns.
        transaction.commit();
    }

    public void remove(){
        if(activity == null)
            return;
        // The same guards as replace apply, so a removal requested after state is saved is lost,
        // not deferred.
        if(activity.isAfterOnSaveInstance()){
            return;
        } FragmentManager manager = activity.getSupportFragmentManager();
        if(manager.isStateSaved()){
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }
}
