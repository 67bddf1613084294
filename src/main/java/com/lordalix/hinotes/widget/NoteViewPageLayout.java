/*
 * Hosts one note page: it inflates page_layout, ties its NotePageLayout and graffiti view to the
 * owning NoteEditActivity, and moves the page's data in and out of them. setPageInfo binds a
 * PageInfo, may decode its saved image, and asks the presenter for the page's elements. onShow and
 * onHide run as the page becomes visible or hidden, and the save methods send a rendered bitmap or
 * an element copy back through the activity or presenter. Background work goes through the
 * SingleThreadExecutor created in initView, so initView must run before setPageInfo, onShow or
 * saveData. Most reads and changes of the graffiti view's element list are guarded by
 * synchronizing on that list itself.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.been.PageData;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PhotoBeen;
import com.lordalix.hinotes.presenter.NoteEditPresenter;
import com.lordalix.hinotes.util.SingleThreadExecutor;
import com.lordalix.hinotes.util.graffiti.LocusUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.util.graffiti.VectorUtil;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;
import com.lordalix.hinotes.widget.itf.OnRecordProgressChangeListener;
import com.lordalix.hinotes.widget.path.ActionPath;

import java.io.File;
import java.util.List;

public class NoteViewPageLayout extends FrameLayout{
    NoteEditActivity activity;
    NotePageLayout mNotePageLayout;
    PageInfo pageInfo;
    /**
     * True between onShow and onHide; saveElement and saveElementOnCurrentThread return early
     * while it is false.
     */
    boolean isShow = false;
    boolean isTouch = false;

    /**
     * Only this constructor calls initView, and it casts the context to NoteEditActivity, so any
     * other context throws ClassCastException; the XML constructors leave the view without
     * executor or child until initView is called.
     */
    public NoteViewPageLayout(Context context) {
        super(context);
        initView((NoteEditActivity) context);
    }

    public NoteViewPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteViewPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }
    public void initView(NoteEditActivity activity){
        mSingleThreadExecutor = new SingleThreadExecutor();
        this.activity = activity;
        LayoutInflater.from(getContext()).inflate(R.layout.page_layout,this,true);
        mNotePageLayout = findViewById(R.id.item);
        mNotePageLayout.getAddPhotoBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getNoteEditActivity().choosePhoto();
            }
        });

        // With a null activity, only inflation and the add-photo listener are set up; the graffiti
        // view gets no activity, note info or edit check.
        if(this.activity == null)
            return;
        mNotePageLayout.getGraffitiView().setActivity(this.activity);
        mNotePageLayout.setNoteInfo(this.activity.getNoteInfo());
        // The graffiti view asks this on each edit check, so it follows the activity's current
        // edit state without being re-registered.
        mNotePageLayout.getGraffitiView().setEditEnableListener(new GraffitiView.IsEditEnbaleListener() {
            @Override
            public boolean isEditable() {
                return NoteViewPageLayout.this.activity.editEnable();
            }
        });
    }

    /**
     * A PageInfo keeps its LocusUtil across bindings: the first bind creates one for this graffiti
     * view, and later binds re-point the existing one here, so its locus paths and position carry
     * over.
     */
    public void setPageInfo(PageInfo pageInfo){
        this.pageInfo = pageInfo;
        mNotePageLayout.setPageInfo(pageInfo);
        if(pageInfo.takeLocusUtil() == null){
            pageInfo.makeLocusUtil(new LocusUtil(mNotePageLayout.mGraffitiView));

        }else{
            pageInfo.takeLocusUtil().setGraffitiView(mNotePageLayout.mGraffitiView);
        }
        pageInfo.takeLocusUtil().setOnLocusChangeListener(activity.getOnLocusChangeListener());
        mNotePageLayout.setLocusUtil(pageInfo.takeLocusUtil());

        // Only when no shared NOTE_LOCATION is set and the page file exists is the saved image
        // decoded from filePath and set as the native bitmap, followed by a cache refresh.
        if(VectorUtil.NOTE_LOCATION == null){
            if(pageInfo.getFilePath() != null && new File(pageInfo.getFilePath()).exists()) {
                mNotePageLayout.getGraffitiView().setNativeBitmap(BitmapFactory.decodeFile(pageInfo.getFilePath()));
                mNotePageLayout.getGraffitiView().reFreshCacheBitmap();
            }
        }
        // The callback empties and refills the element list while holding its lock, so the show
        // and save passes, which lock the same list, never see it half replaced; data is cast
        // unchecked to List<Object>.
        this.getNoteEditActivity().getPresenter().getPageData(pageInfo, getNoteEditActivity().getNoteInfo(), new OnDataCallBack() {
            @Override
            public void onCallBack(Object data) {
                synchronized (mNotePageLayout.getGraffitiView().getElements()) {
                    mNotePageLayout.getGraffitiView().getElements().clear();
                    mNotePageLayout.setData(new PageData((List<Object>) data),null);
                }
            }
        });
    }

    /**
     * Same binding as the one-argument overload, except NotePageLayout.setPageInfo is not called
     * and the loaded data goes straight to the caller's callback, which must put it into the view
     * itself.
     */
    public void setPageInfo(PageInfo pageInfo,OnDataCallBack onDataCallBack){
        this.pageInfo = pageInfo;
        if(pageInfo.takeLocusUtil() == null){
            pageInfo.makeLocusUtil(new LocusUtil(mNotePageLayout.mGraffitiView));

        }else{
            pageInfo.takeLocusUtil().setGraffitiView(mNotePageLayout.mGraffitiView);
        }
        pageInfo.takeLocusUtil().setOnLocusChangeListener(activity.getOnLocusChangeListener());
        mNotePageLayout.setLocusUtil(pageInfo.takeLocusUtil());
        if(VectorUtil.NOTE_LOCATION == null){
            if(pageInfo.getFilePath() != null && new File(pageInfo.getFilePath()).exists()) {
                mNotePageLayout.getGraffitiView().setNativeBitmap(BitmapFactory.decodeFile(pageInfo.getFilePath()));
                mNotePageLayout.getGraffitiView().reFreshCacheBitmap();
            }
        }
        this.getNoteEditActivity().getPresenter().getPageData(pageInfo, getNoteEditActivity().getNoteInfo(), onDataCallBack);
    }

    public NotePageLayout getNotePageLayout(){
        return mNotePageLayout;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // isTouch stays true from ACTION_DOWN to ACTION_UP or ACTION_CANCEL. saveElement and
        // saveElementOnCurrentThread skip saving while it is set.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                isTouch = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouch = false;
                break;
        }
        // The touch state is only tracked; the result of the superclass is returned, so children
        // still receive the events.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnRecordProgressChangeListener(OnRecordProgressChangeListener listener){
        mNotePageLayout.getGraffitiView().setOnRecordProgressChangeListener(listener);
    }

    /**
     * Runs on the caller's thread only for the flag updates; the view work is queued on the
     * executor behind any pending save.
     */
    public void onShow(){
        isShow = true;
        mNotePageLayout.getLocusUtil().setHadUpdate(false);
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The whole pass holds the graffiti view's monitor, and the element list lock is
                // taken inside it further down.
                synchronized (mNotePageLayout.getGraffitiView()){
                    try {
                        // Waits 300 ms on the worker thread before touching the view; an interrupt
                        // is only logged and the pass continues.
                        Thread.currentThread().sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    reductionPage();
                    // Show mode 3 is used with the record layout visible and 0 without it; in both
                    // cases the record canvas is cleared only when playback is not running.
                    if(getNoteEditActivity().isShowRecordLayout()){
                        mNotePageLayout.getGraffitiView().adapterRecordShowLayout();
                        if(!getNoteEditActivity().getPlay().isPlaying())
                            mNotePageLayout.getGraffitiView().clearRecordCanvas();
                        mNotePageLayout.getGraffitiView().setShowMode(3);
                    }else{
                        mNotePageLayout.getGraffitiView().adapterRecordHideLayout();
                        if(!getNoteEditActivity().getPlay().isPlaying())
                            mNotePageLayout.getGraffitiView().clearRecordCanvas();
                        mNotePageLayout.getGraffitiView().setShowMode(0);
                    }
                    // Running playback restarts from seekRecordPosition; otherwise playback is
                    // stopped and the cache and surface are redrawn.
                    if(getNoteEditActivity().getPlay().isPlaying()){
                        mNotePageLayout.getGraffitiView().starPlayRecord(mNotePageLayout.getGraffitiView().seekRecordPosition());
                    }else{
                        mNotePageLayout.getGraffitiView().stopPlayRecord();
                        mNotePageLayout.getGraffitiView().reFreshCacheBitmap();
                        mNotePageLayout.getGraffitiView().invalidSurFace();
                    }
                    synchronized (mNotePageLayout.getGraffitiView().getElements()){
                        // A copy of the elements, taken under the list lock, is matched with the
                        // note's records.
                        PathUtil.refreshRecordInfo(PathUtil.copyElements(mNotePageLayout.getGraffitiView().getElements()),getNoteEditActivity().getNoteData().getRecords());
                    }
                    // The listener runs on the UI thread; the last index is size minus one, so an
                    // empty locus path list reports -1.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.getOnLocusChangeListener().onLocusChange(mNotePageLayout.mLocusUtil.getCurrentLocusPosition(),
                                    mNotePageLayout.mLocusUtil.getLocusPaths().size()-1);
                        }
                    });
                }
            }
        });

    }

    public void onHide(){
        isShow = false;
        if(mNotePageLayout.getGraffitiView().isRunning()){
            mNotePageLayout.getGraffitiView().onDismiss();
        }
        // Saves when the view reports changes, or when the page has no existing file, so a new
        // page gets a save attempt even if untouched; saveData may skip it if the executor is
        // busy.
        if(mNotePageLayout.getGraffitiView().isHadUpdate() || pageInfo.getFilePath() == null || !new File(pageInfo.getFilePath()).exists()){
            saveData();
        }
        mNotePageLayout.getGraffitiView().mergeAll();
    }

    /**
     * Renders the page at its default position: it snapshots the PageRect and show mode, resets
     * the page with initPage in mode 0, clears lasso flags, draws the whole view, crops to the
     * page rect, then restores offsets, scale, rect and mode from the snapshot.
     */
    public Bitmap outputBitmap(){
        if(mNotePageLayout.getLocusUtil() != null)
            mNotePageLayout.getLocusUtil().setHadUpdate(false);
        // Before layout the size is zero and null is returned, which the save methods pass
        // straight to savePage.
        if(mNotePageLayout.getGraffitiView().WIDTH != 0 && mNotePageLayout.getGraffitiView().HEIGHT != 0) {
            PageRect rect = mNotePageLayout.getGraffitiView().getPageRect().newInstance();
            int showMode = mNotePageLayout.getGraffitiView().getShowMode();
            mNotePageLayout.getGraffitiView().setShowMode(0);
            mNotePageLayout.getGraffitiView().initPage();
            mNotePageLayout.getGraffitiView().mVectorUtil.setPage(null);

            if(mNotePageLayout.isPhotoEditEnable()) {
                mNotePageLayout.mergeImages();
            }
            synchronized (mNotePageLayout.getGraffitiView().getElements()){
                for (Object o:mNotePageLayout.getGraffitiView().getElements()) {
                    if(o instanceof  ActionPath){
                        ((ActionPath) o).getPathItf().setReCreatePathEnable(true);
                        ((ActionPath) o).setLasso(false);
                    }else if(o instanceof PhotoBeen){
                        ((PhotoBeen) o).setLasso(false);
                    }
                }
            }
            mNotePageLayout.getGraffitiView().isOutBitmap = true;
            mNotePageLayout.getGraffitiView().refreshCachePicture();
            // The crop uses the page rect after initPage; for a 1080 by 1920 view and a rect at
            // left 50, top 100, 980 wide and 1300 high, the result is 980 by 1300, and a rect
            // reaching outside the view makes createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(mNotePageLayout.getGraffitiView().getWidth(),mNotePageLayout.getGraffitiView().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            System.currentTimeMillis();
            mNotePageLayout.getGraffitiView().sfDraw(canvas);
            Bitmap b = Bitmap.createBitmap(bitmap,(int)mNotePageLayout.getGraffitiView().getPageRect().left,(int)mNotePageLayout.getGraffitiView().getPageRect().top,(int)mNotePageLayout.getGraffitiView().getPageRect().width(),(int)mNotePageLayout.getGraffitiView().getPageRect().height());

            // The scale comes from the snapshot's size against the standard page, e.g. a 1409 by
            // 1869 rect gives 1.0.
            mNotePageLayout.getGraffitiView().getConfig().mDistanceX = rect.left;
            mNotePageLayout.getGraffitiView().getConfig().mDistanceY = rect.top;
            mNotePageLayout.getGraffitiView().getConfig().mScale = rect.getScale();
            mNotePageLayout.getGraffitiView().setPageRect(rect);
            mNotePageLayout.getGraffitiView().mVectorUtil.setPage(null);
            // Paths are flagged for rebuild again so they are recreated for the restored offsets
            // and scale.
            for (Object o:mNotePageLayout.getGraffitiView().getElements()) {
                if(o instanceof ActionPath)
                    ((ActionPath) o).getPathItf().setReCreatePathEnable(true);
            }
            mNotePageLayout.getGraffitiView().isOutBitmap = false;
            mNotePageLayout.getGraffitiView().setShowMode(showMode);
            mNotePageLayout.getGraffitiView().refreshCachePicture();
            return b;
        }
        return null;
    }
    SingleThreadExecutor mSingleThreadExecutor;
    /**
     * A request is queued only when the executor reports it is finished; otherwise it is dropped,
     * not queued. Java monitors are reentrant, so outputBitmap locking the same list inside this
     * block does not deadlock.
     */
    public void saveData(){
        if(mSingleThreadExecutor.isFinish()) {
            mSingleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (mNotePageLayout.getGraffitiView().getElements()){
                        getNoteEditActivity().savePage(mNotePageLayout.getGraffitiView().getElements(), pageInfo, outputBitmap());
                    }
                }
            });
        }

    }

    /**
     * Runs the save on the caller's thread, blocking it for the render, and is skipped while a
     * background task is still pending.
     */
    public void saveDataOnCurrentThread(){
        if(mSingleThreadExecutor.isFinish()) {
            synchronized (mNotePageLayout.getGraffitiView().getElements()){
                getNoteEditActivity().savePage(mNotePageLayout.getGraffitiView().getElements(), pageInfo, outputBitmap());
            }
        }
    }

    /**
     * Only stored and read through its accessors here.
     */
    boolean notifyRefreshEnable = true;
    public void saveElement(){
        // Skips while a finger is down, while hidden, or within 5000 ms of the last locus update:
        // an update at 10000 ms and a call at 13000 ms gives 3000, so nothing is saved.
        if(isTouch || !isShow || System.currentTimeMillis() - mNotePageLayout.getLocusUtil().getUpdateTime() < 5000){
            return;
        }
        List<Object> objects;
        synchronized (mNotePageLayout.getGraffitiView().getElements()) {
            // The copy is taken under the list lock and handed to the presenter after the lock is
            // released.
            objects = PathUtil.copyElements(mNotePageLayout.getGraffitiView().getElements());
        }
        ((NoteEditPresenter)(activity.getPresenter())).saveElement(objects,pageInfo);

    }

    /**
     * Same gates and copy as saveElement, but hands the copy to saveElementOnLine instead.
     */
    public void saveElementOnCurrentThread(){
        if(isTouch || !isShow || System.currentTimeMillis() - mNotePageLayout.getLocusUtil().getUpdateTime() < 5000){
            return;
        }
        List<Object> objects;
        synchronized (mNotePageLayout.getGraffitiView().getElements()) {
            objects = PathUtil.copyElements(mNotePageLayout.getGraffitiView().getElements());
        }
        ((NoteEditPresenter)(activity.getPresenter())).saveElementOnLine(objects,pageInfo);

    }

    /**
     * Returns true only when the page was reset with initPage; with a NOTE_LOCATION its offsets,
     * scale and rect are applied and false is returned, and a zero-width view is left untouched.
     */
    public boolean reductionPage(){
        boolean flag = false;
        if(mNotePageLayout.getGraffitiView().getWidth() != 0) {
            if(VectorUtil.NOTE_LOCATION == null) {
                mNotePageLayout.getGraffitiView().initPage();
                mNotePageLayout.getGraffitiView().mVectorUtil.setPage(null);
                flag = true;
            }
            else {
                mNotePageLayout.getGraffitiView().getConfig().mDistanceX = VectorUtil.NOTE_LOCATION.getDistancesX();
                mNotePageLayout.getGraffitiView().getConfig().mDistanceY = VectorUtil.NOTE_LOCATION.getDistancesY();
                mNotePageLayout.getGraffitiView().getConfig().mScale = VectorUtil.NOTE_LOCATION.getScale();
                mNotePageLayout.getGraffitiView().mVectorUtil.setPage(null);
                mNotePageLayout.getGraffitiView().setPageRect(VectorUtil.NOTE_LOCATION.newPageRect());
            }
            // Paths are flagged for rebuild so they are recreated for the new offsets and scale.
            synchronized (mNotePageLayout.getGraffitiView().getElements()){
                for (Object o:mNotePageLayout.getGraffitiView().getElements()) {
                    if(o instanceof ActionPath)
                        ((ActionPath) o).getPathItf().setReCreatePathEnable(true);
                }
            }
        }
        return flag;

    }

    public NoteEditActivity getNoteEditActivity() {
        return activity;
    }

    public void setActivity(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unhooks this view's graffiti view from the page's LocusUtil so the PageInfo no longer
        // points at it, then destroys the executor.
        if(pageInfo != null)
            pageInfo.takeLocusUtil().setGraffitiView(null);
        mSingleThreadExecutor.destroy();
    }

    public void setNotifyRefreshEnable(boolean notifyRefreshEnable) {
        this.notifyRefreshEnable = notifyRefreshEnable;
    }

    public boolean isNotifyRefreshEnable() {
        return notifyRefreshEnable;
    }

    public void setPageBm(Bitmap mPageBm) {
        mNotePageLayout.getGraffitiView().mPageBm = mPageBm;
    }

    public NoteEditActivity getActivity() {
        return activity;
    }
}
