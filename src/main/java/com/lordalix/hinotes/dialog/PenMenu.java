/*
 * Shows a popup for choosing one of four pen modes (2, 3, 4, 5) and for tuning pressure and nib
 * levels, with a live stroke preview. The settings are kept in a PenConfig that is stored as JSON
 * under SPKey.PEN_CONFIG and saved again after each change. The current mode, levels and colour
 * are pushed into static fields of GraffitiView and GrConfig, where drawing code elsewhere can
 * read them. The constructor binds views, registers the slider listeners and then calls
 * initConfig. initConfig replays a click on the stored pen button, so onClick is the single path
 * that applies a mode to the buttons, the preview, the activity and the listener.
 */
package com.lordalix.hinotes.dialog;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.been.GrConfig;
import com.lordalix.hinotes.been.PathData;
import com.lordalix.hinotes.been.PenConfig;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.GraffitiView;
import com.lordalix.hinotes.widget.PenPreView;
import com.lordalix.hinotes.widget.PressProgressView;
import com.lordalix.hinotes.widget.itf.OnPenSelectListener;
import com.lordalix.hinotes.widget.path.ActionPath;

public class PenMenu extends BasePopupWindow {

    PressProgressView mPressProgressView;
    TextView mPressText;
    PenPreView mPenPreView;
    LinearLayout penBtn;
    LinearLayout pencilBtn;
    LinearLayout markeBtn;
    LinearLayout ballPointBtn;
    PressProgressView mNibProgressView;
    ImageView mBallPointImg;
    TextView mBallPointText;
    ImageView mMarkerImg;
    TextView mMarkerText;
    ImageView mPenImg;
    TextView mPenText;
    ImageView mPencilImg;
    TextView mPencilText;
    TextView mNibProgressText;
    CardView mPressLayout;
    CardView mNibLayout;

    /**
     * Pen mode in effect: 2, 3, 4 or 5; 5 draws with the marker colour mc, and the others use pc.
     * It starts at 3 and is kept if the stored mode matches no button.
     */
    int currentMode = 3;
    /**
     * Local copies of the slider values, passed to each preview path by setPrePenType.
     */
    int pressLevel = 0; //按压等级
    int nibLevel = 0; //笔尖等级

    float mPenWidth = 0;
    /**
     * Replaced by a freshly parsed object on every initConfig call, so other code must not keep a
     * reference to an older instance.
     */
    PenConfig mConfig;
    /**
     * Also decides whether initConfig calls the activity's initPenBtn: this happens only while no
     * listener is set.
     */
    OnPenSelectListener onPenSelectListener;

    /**
     * Caches the child views and sends all four pen buttons and the default button to onClick; it
     * must run before anything that reads these fields.
     */
    private void bindView() {
        mPenPreView = getContentView().findViewById(R.id.pen_pre);
        mPressProgressView = getContentView().findViewById(R.id.progress_view);
        mPressText = getContentView().findViewById(R.id.progress_title);
        pencilBtn = getContentView().findViewById(R.id.pencil_bottom);
        penBtn = getContentView().findViewById(R.id.pen_bottom);
        ballPointBtn = getContentView().findViewById(R.id.ball_point_bottom);
        markeBtn = getContentView().findViewById(R.id.marke_bottom);
        mPenImg = getContentView().findViewById(R.id.pen_img);
        mPenText = getContentView().findViewById(R.id.pen_text);
        mBallPointImg = getContentView().findViewById(R.id.ball_point_img);
        mBallPointText = getContentView().findViewById(R.id.ball_point_text);
        mMarkerImg = getContentView().findViewById(R.id.marke_img);
        mMarkerText = getContentView().findViewById(R.id.marke_text);
        mPencilImg = getContentView().findViewById(R.id.pencil_img);
        mPencilText = getContentView().findViewById(R.id.pencil_text);
        mNibProgressView = getContentView().findViewById(R.id.nib_progress_view);
        mNibProgressText = getContentView().findViewById(R.id.nib_progress_title);
        mPressLayout = getContentView().findViewById(R.id.press_layout);
        mNibLayout = getContentView().findViewById(R.id.nib_layout);
        getContentView().findViewById(R.id.pencil_bottom).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.pen_bottom).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.ball_point_bottom).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.marke_bottom).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.default_btn).setOnClickListener(this::onClick);
    }

    public PenMenu(NoteEditActivity activity) {
        super(activity);
        setContentView(R.layout.menu_pen);
        // Width is 280dp and height wraps the content.
        setScreen(DimeUtil.getDpSize(activity, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        bindView();
        // Placeholder preview in mode 3; show and onClick build the real preview later.
        PathData data = new PathData(3);
        final ActionPath path = new ActionPath(data);
        mPenPreView.setActionPath(path);
        mPressProgressView.setOnProgressListener(new PressProgressView.OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                mConfig.pressProgress = (int) progress;
                saveConfig();
                // The label is offset by 50, so a progress of 0 shows "50%" and 50 shows "100%".
                mPressText.setText((int) (progress + 50) + "%");
                pressLevel = (int) progress;
                GraffitiView.PRESS_LEVEL = pressLevel;
                setPrePenType(currentMode);

            }
        });
        mNibProgressView.setOnProgressListener(new PressProgressView.OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                // Saves immediately, as the pressure slider does, so each movement is persisted.
                mConfig.nibProgress = (int) progress;
                saveConfig();
                mNibProgressText.setText((int) progress + "%");
                nibLevel = (int) progress;
                GraffitiView.NIB_LEVEL = nibLevel;
                setPrePenType(currentMode);
            }
        });
        // Runs after both listeners exist and after bindView, because it sets the sliders and
        // replays a button click through onClick.
        initConfig();
        // Logs the stored mode again after initConfig; the replayed click has already logged it
        // once.
        HiUMEvent.event(HiUMEvent.KEY_PEN, getPenByMode(mConfig.mode));

    }

    /**
     * 设置笔的预览图
     *
     * @param mode 笔类型
     */
    private void setPrePenType(int mode) {
        // Builds a new stroke for the preview each time, rather than changing the existing one.
        PathData data = new PathData(mode);
        final ActionPath path = new ActionPath(data);
        // Preview width is PEM_WIDTH scaled by NATIVE_PAGE_WIDTH / 148, e.g. 3 × 740 / 148 = 15.
        path.setPenWith(GraffitiView.PEM_WIDTH * GraffitiView.NATIVE_PAGE_WIDTH / 148.0F);
        path.setPressLevel(pressLevel);
        path.setNibLevel(nibLevel);
        // Only mode 3 shows the pressure and nib panels; modes 2, 4 and 5 hide both. An unknown
        // mode sets no colour and leaves the panels as they are.
        switch (mode) {
            case 4:
                //路径颜色
                path.getPathItf().setColor(mConfig.pc);
                //隐藏压力等级按钮
                mPressLayout.setVisibility(View.GONE);
                //隐藏笔尖按钮
                mNibLayout.setVisibility(View.GONE);
                break;
            case 3:
                mPressLayout.setVisibility(View.VISIBLE);
                mNibLayout.setVisibility(View.VISIBLE);
                //路径颜色
                path.getPathItf().setColor(mConfig.pc);
                break;
            case 2:
                path.getPathItf().setColor(mConfig.pc);
                //隐藏压力等级按钮
                mPressLayout.setVisibility(View.GONE);
                mNibLayout.setVisibility(View.GONE);
                break;
            case 5:
                //路径颜色
                path.getPathItf().setColor(mConfig.mc);
                //隐藏压力等级按钮
                mPressLayout.setVisibility(View.GONE);
                mNibLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        mPenPreView.setActionPath(path);
    }

    /**
     * Handles the four pen buttons and the reset button; initConfig also calls it to apply a
     * stored mode. A null view returns before anything is saved.
     */
    public void onClick(View view) {
        if (null == view) {
            return;
        }
        switch (view.getId()) {
            case R.id.pencil_bottom:    //铅笔
                // Each pen case gives its own button the underline background, the "_z" icon and
                // blue text, and resets the other three to the plain look.
                pencilBtn.setBackgroundResource(R.drawable.menu_line_bottom);
                mPencilImg.setImageResource(R.drawable.pencil_z);
                mPencilText.setTextColor(Color.parseColor("#FF3783F5"));
                penBtn.setBackground(new BitmapDrawable());
                mPenImg.setImageResource(R.drawable.pen_b);
                mPenText.setTextColor(Color.parseColor("#59606A"));
                ballPointBtn.setBackground(new BitmapDrawable());
                mBallPointImg.setImageResource(R.drawable.ball_point_b);
                mBallPointText.setTextColor(Color.parseColor("#59606A"));
                markeBtn.setBackground(new BitmapDrawable());
                mMarkerImg.setImageResource(R.drawable.marke_b);
                mMarkerText.setTextColor(Color.parseColor("#59606A"));
                // Sets GRAFFITI_MODE and the colour before the activity's initGraffitiPenWidth and
                // the preview run, so they see the new mode.
                currentMode = 4;
                GraffitiView.GRAFFITI_MODE = 4;
                ((NoteEditActivity) activity).initGraffitiPenWidth();
                GrConfig.PEN_COLOR = mConfig.pc;
                setPrePenType(currentMode);
                if (null != onPenSelectListener) {
                    onPenSelectListener.onPenSelect(currentMode, mConfig.pc);
                }
                HiUMEvent.event(HiUMEvent.KEY_PEN, getPenByMode(4));
                break;
            case R.id.pen_bottom:   //钢笔
                pencilBtn.setBackground(new BitmapDrawable());
                mPencilImg.setImageResource(R.drawable.pencil_b);
                mPencilText.setTextColor(Color.parseColor("#59606A"));
                penBtn.setBackgroundResource(R.drawable.menu_line_bottom);
                mPenImg.setImageResource(R.drawable.pen_z);
                mPenText.setTextColor(Color.parseColor("#FF3783F5"));
                ballPointBtn.setBackground(new BitmapDrawable());
                mBallPointImg.setImageResource(R.drawable.ball_point_b);
                mBallPointText.setTextColor(Color.parseColor("#59606A"));
                markeBtn.setBackground(new BitmapDrawable());
                mMarkerImg.setImageResource(R.drawable.marke_b);
                mMarkerText.setTextColor(Color.parseColor("#59606A"));
                // Here PEN_COLOR is set before initGraffitiPenWidth; the pencil case sets it
                // after.
                currentMode = 3;
                GraffitiView.GRAFFITI_MODE = 3;
                GrConfig.PEN_COLOR = mConfig.pc;
                ((NoteEditActivity) activity).initGraffitiPenWidth();
                setPrePenType(currentMode);
                if (null != onPenSelectListener) {
                    onPenSelectListener.onPenSelect(currentMode, mConfig.pc);
                }
                HiUMEvent.event(HiUMEvent.KEY_PEN, getPenByMode(3));
                break;
            case R.id.ball_point_bottom: //圆珠笔
                pencilBtn.setBackground(new BitmapDrawable());
                mPencilImg.setImageResource(R.drawable.pencil_b);
                mPencilText.setTextColor(Color.parseColor("#59606A"));
                penBtn.setBackground(new BitmapDrawable());
                mPenImg.setImageResource(R.drawable.pen_b);
                mPenText.setTextColor(Color.parseColor("#59606A"));
                ballPointBtn.setBackgroundResource(R.drawable.menu_line_bottom);
                mBallPointImg.setImageResource(R.drawable.ball_point_z);
                mBallPointText.setTextColor(Color.parseColor("#FF3783F5"));
                markeBtn.setBackground(new BitmapDrawable());
                mMarkerImg.setImageResource(R.drawable.marke_b);
                mMarkerText.setTextColor(Color.parseColor("#59606A"));
                currentMode = 2;
                GraffitiView.GRAFFITI_MODE = 2;
                GrConfig.PEN_COLOR = mConfig.pc;
                ((NoteEditActivity) activity).initGraffitiPenWidth();
                setPrePenType(currentMode);
                if (null != onPenSelectListener) {
                    onPenSelectListener.onPenSelect(currentMode, mConfig.pc);
                }
                HiUMEvent.event(HiUMEvent.KEY_PEN, getPenByMode(2));
                break;
            case R.id.marke_bottom:   //荧光笔
                pencilBtn.setBackground(new BitmapDrawable());
                mPencilImg.setImageResource(R.drawable.pencil_b);
                mPencilText.setTextColor(Color.parseColor("#59606A"));
                penBtn.setBackground(new BitmapDrawable());
                mPenImg.setImageResource(R.drawable.pen_b);
                mPenText.setTextColor(Color.parseColor("#59606A"));
                ballPointBtn.setBackground(new BitmapDrawable());
                mBallPointImg.setImageResource(R.drawable.ball_point_b);
                mBallPointText.setTextColor(Color.parseColor("#59606A"));
                markeBtn.setBackgroundResource(R.drawable.menu_line_bottom);
                mMarkerImg.setImageResource(R.drawable.marke_z);
                mMarkerText.setTextColor(Color.parseColor("#FF3783F5"));
                currentMode = 5;
                GraffitiView.GRAFFITI_MODE = 5;
                // The marker case publishes and reports mc, not pc.
                GrConfig.PEN_COLOR = mConfig.mc;
                ((NoteEditActivity) activity).initGraffitiPenWidth();
                setPrePenType(currentMode);
                if (null != onPenSelectListener) {
                    onPenSelectListener.onPenSelect(currentMode, mConfig.mc);
                }
                HiUMEvent.event(HiUMEvent.KEY_PEN, getPenByMode(5));
                break;
            case R.id.default_btn:
                // Resets to nib 75 and pressure 50, then reloads through initConfig, which
                // reapplies the sliders and replays the stored pen button.
                mConfig.nibProgress = 75;
                mConfig.pressProgress = 50;
                SPUtil.putString(SPKey.PEN_CONFIG, new Gson().toJson(mConfig));
                initConfig();
                // The event is logged with the mode 3 label whatever mode was stored.
                HiUMEvent.event(HiUMEvent.KEY_PEN, getPenByMode(3));
                break;
            default:
        }
        // Runs for every id, including unknown ones. After a reset it writes to the new mConfig
        // that initConfig created.
        mConfig.mode = currentMode;
        saveConfig();
    }

    public void show(View view) {
        // Rebuilds the preview before showing it, so changes made while the popup was hidden (for
        // example by setCurrentPenColor) appear in it.
        setPrePenType(currentMode);
        // Drops down from the anchor, shifted 8dp left and 5dp up.
        showAsDropDown(view, -DimeUtil.getDpSize(activity, 8), -DimeUtil.getDpSize(activity, 5));
    }

    private void initConfig() {
        // If nothing is stored yet, the fallback is the JSON of new PenConfig(true), so the same
        // parse path handles both cases.
        mConfig = new Gson().fromJson(SPUtil.getString(SPKey.PEN_CONFIG, new Gson().toJson(new PenConfig(true))), PenConfig.class);
        mPressProgressView.setProgress(mConfig.pressProgress);
        // Publishes the stored levels to GraffitiView directly, without waiting for the slider
        // listeners.
        GraffitiView.PRESS_LEVEL = mConfig.pressProgress;
        mNibProgressView.setProgress(mConfig.nibProgress);
        GraffitiView.NIB_LEVEL = mConfig.nibProgress;
        // Replays a click on the button for the stored mode, which applies the mode, saves it and
        // logs an event. For an unknown mode no click happens, and currentMode keeps its previous
        // value.
        switch (mConfig.mode) {
            case 4:
                onClick(getContentView().findViewById(R.id.pencil_bottom));
                break;
            case 3:
                onClick(getContentView().findViewById(R.id.pen_bottom));
                break;
            case 2:
                onClick(getContentView().findViewById(R.id.ball_point_bottom));
                break;
            case 5:
                onClick(getContentView().findViewById(R.id.marke_bottom));
                break;
            default:
                break;
        }
        // When called from the constructor the listener field is still null, so the activity's pen
        // button is always set up at that point.
        if (null == onPenSelectListener) {
            ((NoteEditActivity) activity).initPenBtn(currentMode);
        }
    }

    /**
     * Returns mc only in mode 5; every other mode, including unknown ones, returns pc.
     */
    public int getCurrentPenColor() {
        switch (currentMode) {
            case 4:
                return mConfig.pc;
            case 3:
                return mConfig.pc;
            case 2:
                return mConfig.pc;
            case 5:
                return mConfig.mc;
            default:
                return mConfig.pc;
        }
    }

    /**
     * Stores the colour in the field for the current mode. For an unknown mode nothing is stored,
     * but PEN_COLOR is still set and the config is still saved.
     */
    public void setCurrentPenColor(int color) {
        switch (currentMode) {
            case 4:
                mConfig.pc = color;
                break;
            case 3:
                mConfig.pc = color;
                break;
            case 2:
                mConfig.pc = color;
                break;
            case 5:
                mConfig.mc = color;
                break;
            default:
                break;
        }
        GrConfig.PEN_COLOR = color;
        saveConfig();
    }


    public void setOnPenSelectListener(OnPenSelectListener onPenSelectListener) {
        this.onPenSelectListener = onPenSelectListener;
    }

    /**
     * Serialises the whole config each time and overwrites the stored JSON.
     */
    private void saveConfig() {
        SPUtil.putString(SPKey.PEN_CONFIG, new Gson().toJson(mConfig));
    }

    public int getCurrentMode() {
        return currentMode;
    }


    /**
     * Gives the label sent with HiUMEvent.KEY_PEN; any mode not handled here gives "?".
     */
    private String getPenByMode(int mode) {
        switch (mode) {
            case 4:
                return "虚线笔";
            case 3:
                return "钢笔";
            case 2:
                return "圆珠笔";
            case 5:
                return "荧光笔";
            default:
                return "?";
        }
    }

}
