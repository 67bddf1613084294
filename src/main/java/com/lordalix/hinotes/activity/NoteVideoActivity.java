/*
 * Replays the strokes and photos of one note page as an animation, and can export that replay as a
 * video that is then shared. The note and page arrive as JSON extras. Once the window is posted,
 * the page background and items are loaded through the presenter, and the loaded items are counted
 * to size the progress bar. The progress bar, the play button and the speed popup all drive the
 * page's GraffitiView, which returns a Thread for each preview or export. mPlayThread and
 * mVideoThread hold those threads, and seeking, pausing, rotating or closing interrupts and clears
 * them.
 */
package com.lordalix.hinotes.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.NoteLocation;
import com.lordalix.hinotes.been.PageData;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PhotoBeen;
import com.lordalix.hinotes.dialog.VideoSpeedPopup;
import com.lordalix.hinotes.presenter.NoteVideoPresenter;
import com.lordalix.hinotes.util.ShareUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.util.graffiti.VectorUtil;
import com.lordalix.hinotes.view.NoteVideoView;
import com.lordalix.hinotes.widget.GraffitiView;
import com.lordalix.hinotes.widget.NoteViewPageLayout;
import com.lordalix.hinotes.widget.RecordProgressView;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;
import com.lordalix.hinotes.widget.itf.OnNotePlayStatusListener;
import com.lordalix.hinotes.widget.itf.OnProgressListener;
import com.lordalix.hinotes.widget.path.ActionPath;

import java.util.List;

public class NoteVideoActivity extends BaseActivity<NoteVideoPresenter> implements NoteVideoView, View.OnClickListener {

    /**
     * Request code that startNoteVideoActivity passes to startActivityForResult.
     */
    public static final int RESULT_CODE = 20220319;
    NoteViewPageLayout mNoteViewPageLayout;
    NoteInfo mNoteInfo;
    PageInfo mPageInfo;
    RecordProgressView mPlayProgress;
    VideoSpeedPopup mVideoSpeedPopup;
    /**
     * Thread returned by GraffitiView.play for the running preview. Null means nothing is playing,
     * and the play button uses that to decide between pause and play.
     */
    Thread mPlayThread;
    /**
     * Thread returned by saveRePlayVideo while an export runs. It is cleared in the export's
     * onStop callback and on rotation.
     */
    Thread mVideoThread;
    LinearLayout mNoteProLayout;
    SimpleImageButton mSapBtn;
    ImageView mSpeedImg;
    NoteLocation mNoteLocation;
    TextView mSpeedText;
    /**
     * Replay speed factor handed to GraffitiView and to saveRePlayVideo. The speed popup only ever
     * sets it to 3, 4 or 5.
     */
    int speed = 3;

    /**
     * Length of the preview timeline: one unit per photo plus one per drawn point of each stroke,
     * so preview progress is counted in point units.
     */
    long mPointItemSize = 0;
    /**
     * Number of loaded page items. It is used as the progress maximum while exporting, so export
     * progress counts items rather than points.
     */
    long mItemSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_video);
        initView();
    }

    private void initView() {
        // Takes the location held in the static VectorUtil slot and empties the slot. onDestroy
        // puts it back, so the value is held here while this screen is open.
        if (VectorUtil.NOTE_LOCATION !=null) {
            mNoteLocation = VectorUtil.NOTE_LOCATION;
            VectorUtil.NOTE_LOCATION = null;
        }
        // Both extras are the JSON written by startNoteVideoActivity, read back into the same
        // types with Gson.
        mNoteInfo = new Gson().fromJson(getIntent().getStringExtra("note"), NoteInfo.class);
        mPageInfo = new Gson().fromJson(getIntent().getStringExtra("page"), PageInfo.class);
        mNoteViewPageLayout = findViewById(R.id.page_layout);
        mSpeedText = findViewById(R.id.tv_speed);
        mSpeedImg = findViewById(R.id.do_img_speed);
        mNoteViewPageLayout.initView(null);
        mPlayProgress = findViewById(R.id.play_progress);
        mNoteProLayout = findViewById(R.id.pro_layout);
        mSapBtn = findViewById(R.id.sbtn_staring);

        mNoteViewPageLayout.getNotePageLayout().setPageInfo(mPageInfo);


        // Pad-only sizing of the page container. In landscape it gets full height and a width of
        // 0.62 of the window height, so a 1000 px tall window gives 620 px. In portrait, width is
        // 0.73 and height 1.0588 of the window width, with a top margin of 30% of the leftover
        // height. For a 1000 x 1600 window that is 730 x 1058, with a margin of (1600 - 1058) *
        // 0.3 = 162.
        if (mIsPad && mNoteProLayout!=null){
            if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNoteProLayout.getLayoutParams();
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                params.width = (int) ( WindowUtil.WINDOW_HEIGHT *0.62f);
                params.topMargin = 0;
                mNoteProLayout.setLayoutParams(params);
            }else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNoteProLayout.getLayoutParams();
                params.width = (int) ( WindowUtil.WINDOW_WIDTH*0.73f);
                params.height = (int) (WindowUtil.WINDOW_WIDTH*1.0588f);
                params.topMargin = (int) ((WindowUtil.WINDOW_HEIGHT-params.height)*0.3);
                mNoteProLayout.setLayoutParams(params);
            }

            mNoteViewPageLayout.getNotePageLayout().getGraffitiView().setBgColor(Color.parseColor("#F5F5F6"));
        }

        // Queued on the decor view so it runs after onCreate has set up the views. It renders the
        // page background at window size, then asks the presenter for the page items.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = PathUtil.getPageBm(context,WindowUtil.WINDOW_WIDTH,WindowUtil.WINDOW_HEIGHT,mPageInfo.takePageResources());
                mNoteViewPageLayout.getNotePageLayout().getGraffitiView().setPageBm(bitmap);

                getPresenter().getPageData(mPageInfo, mNoteInfo, new OnDataCallBack() {
                    @Override
                    public void onCallBack(Object object) {
                        // The loaded objects are handed to the page layout, whose callback passes
                        // back the item list used to size the progress bar.
                        mNoteViewPageLayout.getNotePageLayout().setData(new PageData((List<Object>) object), null, new OnDataCallBack() {
                            @Override
                            public void onCallBack(Object object) {
                                List<Object> list = (List<Object>) object;
                                // Counting example: two PhotoBeen items and one ActionPath with 40
                                // draw points give mPointItemSize 42 and mItemSize 3. Objects of
                                // any other type add nothing to the point count but are still
                                // counted in mItemSize.
                                for (Object o: list){
                                    if (o instanceof PhotoBeen){
                                        mPointItemSize++;
                                    }
                                    if (o instanceof ActionPath){
                                        mPointItemSize= mPointItemSize+((ActionPath) o).getDrawPoints().size();
                                    }
                                }
                                mItemSize = list.size();
                                // Both max and current are set to the total, so the screen opens
                                // on the finished page with the play position at the end. The view
                                // calls go through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPlayProgress.setMaxProgress(mPointItemSize);
                                        mPlayProgress.setCurrentProgress(mPointItemSize);
                                    }
                                });
                            }
                        });

                    }
                });
            }
        });

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.sbtn_staring).setOnClickListener(this);
        findViewById(R.id.ll_speed).setOnClickListener(this);

         mVideoSpeedPopup = new VideoSpeedPopup(this);
        // The speed icon is hidden while the popup is open (see onClick) and shown again here when
        // it is dismissed.
        mVideoSpeedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSpeedImg.setVisibility(View.VISIBLE);
            }
        });
        mVideoSpeedPopup.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, Object o, Object object1) {
                // Only positions 3, 4 and 5 change the speed and its label. Any other position
                // leaves speed as it was, but the popup is still dismissed.
                switch (pos){
                    case 3:
                        speed = 3;
                        mNoteViewPageLayout.getNotePageLayout().getGraffitiView().setSpeed(speed);
                        mSpeedText.setText("X3");
                        break;
                    case 4:
                        speed = 4;
                        mNoteViewPageLayout.getNotePageLayout().getGraffitiView().setSpeed(speed);
                        mSpeedText.setText("X4");
                        break;
                    case 5:
                        speed = 5;
                        mNoteViewPageLayout.getNotePageLayout().getGraffitiView().setSpeed(speed);
                        mSpeedText.setText("X5");
                        break;
                }
                mVideoSpeedPopup.dismiss();
            }
        });

        mPlayProgress.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onProgress(long progress, boolean mIsTouchIng) {
                // While the user drags, any running preview is stopped and the page is redrawn at
                // the dragged position with seekPlay. Progress changes not caused by touch, such
                // as playback updates, are ignored here.
                if (mIsTouchIng){
                    if (mPlayThread !=null){
                        mPlayThread.interrupt();
                        mPlayThread = null;
                    }
                    mNoteViewPageLayout.getNotePageLayout().getGraffitiView().seekPlay((int) progress);

                }
            }

            @Override
            public void onStopTrackingTouch() {
                // On release, playback restarts from wherever the bar was left, replacing any
                // earlier thread.
                if (mPlayThread !=null){
                    mPlayThread.interrupt();
                    mPlayThread = null;
                }
                mPlayThread = mNoteViewPageLayout.getNotePageLayout().getGraffitiView().play((int) mPlayProgress.getCurrentProgress(),new OnNotePlayStatusListener() {
                    @Override
                    public void onStart() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSapBtn.setBackgroundResource(R.drawable.do_icon_paly);
                            }
                        });
                    }

                    @Override
                    public void onStop(String savePath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Being within the last five units of the timeline counts as
                                // finished. With mPointItemSize 42, a position of 38 or more
                                // rewinds the page and the bar to 0, while 37 stays where it is.
                                if (mPlayProgress.getCurrentProgress()>mPointItemSize-5){
                                    mNoteViewPageLayout.getNotePageLayout().getGraffitiView().seekPlay(0);
                                    mPlayProgress.setCurrentProgress(0);
                                }
                                mSapBtn.setBackgroundResource(R.drawable.do_icon_video_starting);
                                // Clears the thread reference so the next press of the play button
                                // starts a fresh run instead of being treated as a pause.
                                if (mPlayThread !=null){
                                    mPlayThread.interrupt();
                                    mPlayThread = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPlayProgress.setCurrentProgress(progress);
                            }
                        });
                    }
                });
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation stops both the preview and any export. The progress dialog is dismissed only
        // when an export was running, since that is when it was shown.
        if (mPlayThread !=null){
            mPlayThread.interrupt();
            mPlayThread = null;
        }

        if (mVideoThread !=null){
            mVideoThread.interrupt();
            mVideoThread = null;
            dismissProgressDialog();
        }

        // Resets the bar to its maximum to match the full page that is redrawn below.
        mPlayProgress.setCurrentProgress(mPlayProgress.getMaxProgress());

        // Same pad sizing as in initView, but chosen from the new orientation.
        if (isPad()){
            if (mNoteProLayout==null){
                return;
            }
            if (newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNoteProLayout.getLayoutParams();
                 params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                 params.width = (int) ( WindowUtil.WINDOW_HEIGHT *0.62f);
                 params.topMargin = 0;
                 mNoteProLayout.setLayoutParams(params);
            }else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNoteProLayout.getLayoutParams();
                params.width = (int) ( WindowUtil.WINDOW_WIDTH*0.73f);
                params.height = (int) (WindowUtil.WINDOW_WIDTH*1.0588f);
                params.topMargin = (int) ((WindowUtil.WINDOW_HEIGHT-params.height)*0.3);
                mNoteProLayout.setLayoutParams(params);
            }
        }

        // Delayed 100 ms so the new layout has time to apply before the view is measured. The
        // graffiti view's size is copied into the static GraffitiView.WIDTH and HEIGHT, then the
        // page is rebuilt, its strokes are redrawn and its cache bitmap is refreshed.
        mNoteViewPageLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                GraffitiView.WIDTH = mNoteViewPageLayout.getNotePageLayout().getGraffitiView().getWidth();
                GraffitiView.HEIGHT = mNoteViewPageLayout.getNotePageLayout().getGraffitiView().getHeight();
                mNoteViewPageLayout.getNotePageLayout().getGraffitiView().initPage();
                mNoteViewPageLayout.getNotePageLayout().getGraffitiView().setPage(null);
                mNoteViewPageLayout.getNotePageLayout().getGraffitiView().reDrawAllPen();
                mNoteViewPageLayout.getNotePageLayout().getGraffitiView().reFreshCacheBitmap();

            }
        },100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the preview. An export held in mVideoThread is not touched
        // here.
        if (mPlayThread !=null){
            mPlayThread.interrupt();
            mPlayThread = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public NoteVideoPresenter initPresenter() {
        return new NoteVideoPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Returns the location taken in initView to the static slot so it is available after this
        // screen closes.
        if (mNoteLocation !=null) {
            VectorUtil.NOTE_LOCATION = mNoteLocation;
        }
        mNoteViewPageLayout.getNotePageLayout().getGraffitiView().onDismiss();
        if (mPlayThread !=null){
            mPlayThread.interrupt();
            mPlayThread = null;
        }
    }

    /**
     * Serialises both objects into the "note" and "page" extras that initView reads back, and
     * starts the screen with RESULT_CODE as the request code.
     */
    public static void startNoteVideoActivity(BaseActivity baseActivity, NoteInfo noteInfo, PageInfo pageInfo){
        Intent intent = new Intent(baseActivity, NoteVideoActivity.class);
        intent.putExtra("note",new Gson().toJson(noteInfo));
        intent.putExtra("page",new Gson().toJson(pageInfo));
        baseActivity.startActivityForResult(intent,RESULT_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left:
                finish();
                break;
            case R.id.ll_speed:
                // Opening the popup hides the speed icon, and the popup's dismiss listener shows
                // it again.
                if (!mVideoSpeedPopup.isShowing()){
                    mVideoSpeedPopup.show(v);
                    mSpeedImg.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_save:
                // Export stops the preview, shows a non-cancelable progress dialog, switches the
                // bar's maximum to item units, and starts saveRePlayVideo at the current speed.
                if (mPlayThread !=null){
                    mPlayThread.interrupt();
                    mPlayThread = null;
                }

                getProgressDialog().setCancelable(false);
                showProgressDialog(getString(R.string.waite_do_video));

                mPlayProgress.setMaxProgress(mItemSize);
                mVideoThread = mNoteViewPageLayout.getNotePageLayout().getGraffitiView().saveRePlayVideo(true, speed, new OnNotePlayStatusListener() {
                    @Override
                    public void onStart() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSapBtn.setBackgroundResource(R.drawable.do_icon_paly);
                            }
                        });
                    }

                    @Override
                    public void onStop(String savePath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // In both cases the dialog is made cancelable and dismissed and
                                // mVideoThread is cleared. A null savePath means the export failed
                                // and the screen stays open. Otherwise the file is shared through
                                // ShareUtil and the activity finishes.
                                getProgressDialog().setCancelable(true);
                                getProgressDialog().dismissProgress();
                                mSapBtn.setBackgroundResource(R.drawable.do_icon_video_starting);
                                if (savePath==null){
                                    showToast(getString(R.string.save_video_fail));
                                }else {
                                    showToast(getString(R.string.save_video_ok));
                                    ShareUtil.share(NoteVideoActivity.this, savePath);
                                    finish();
                                }
                                mVideoThread = null;
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress) {
                        mPlayProgress.setCurrentProgress(progress);
                    }
                });
                break;
            case R.id.sbtn_staring:
                // Restores the maximum to point units, since an export may have left it in item
                // units.
                mPlayProgress.setMaxProgress(mPointItemSize);
                // While a preview is running, this button acts as pause: the thread is interrupted
                // and the method returns without starting a new one.
                if (mPlayThread !=null){
                    mPlayThread.interrupt();
                    mPlayThread = null;
                    return;
                }
                // When the bar sits at the end, as it does after loading or a full run, playback
                // starts again from 0.
                if (mPlayProgress.getCurrentProgress()==mPointItemSize){
                    mPlayProgress.setCurrentProgress(0);
                }
                mPlayThread = mNoteViewPageLayout.getNotePageLayout().getGraffitiView().play((int) mPlayProgress.getCurrentProgress(),new OnNotePlayStatusListener() {
                    @Override
                    public void onStart() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSapBtn.setBackgroundResource(R.drawable.do_icon_paly);
                            }
                        });
                    }

                    @Override
                    public void onStop(String savePath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mPlayProgress.getCurrentProgress()>mPointItemSize-5){
                                    mNoteViewPageLayout.getNotePageLayout().getGraffitiView().seekPlay(0);
                                    mPlayProgress.setCurrentProgress(0);
                                }
                                mSapBtn.setBackgroundResource(R.drawable.do_icon_video_starting);
                                if (mPlayThread !=null){
                                    mPlayThread.interrupt();
                                    mPlayThread = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPlayProgress.setCurrentProgress(progress);
                            }
                        });
                    }
                });
                break;

        }
    }
}
