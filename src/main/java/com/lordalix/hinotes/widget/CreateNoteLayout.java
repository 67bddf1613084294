/*
 * A cover picker for a new note: five horizontal rows of cover image resource ids, each backed by
 * its own CoverAdapter. Tapping an item in any row checks it, clears the check in the other four
 * rows, stores its resource id as the selection and passes it to the optional listener. As a
 * result at most one item is checked across all rows. The first item of the first row is the saved
 * default page and starts out selected. setDefaultNonePageBg can swap that item later.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.adapter.CoverAdapter;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

//自定义控件
public class CreateNoteLayout extends FrameLayout {

    //选择资源ID
    int mSelectResources = R.mipmap.notepage;
    /**
     * Optional. Called after every item tap with the chosen resource id.
     */
    OnCoverSelectListener onCoverSelectListener;

    /**
     * Receives the image resource id of the cover just tapped.
     */
    public interface OnCoverSelectListener{
        void onCoverSelect(int resources);
    }

    RecyclerView mOrdinaryRecycler;
    RecyclerView mSubjectRecycler;
    RecyclerView mColorRecycler;
    RecyclerView mCreativityRecycler;
    RecyclerView mAnotherRecycler;
    ScrollView mScrollView;
    CoverAdapter mOrdinaryAdapter;
    CoverAdapter mSubjectAdapter;
    CoverAdapter mColorAdapter;
    CoverAdapter mCreativityAdapter;
    CoverAdapter mAnotherApter;

    /**
     * Read by initRecycler during construction. Only the BaseActivity constructor sets it before
     * initView, and setActivity later does not reach the adapters and layout managers already
     * built.
     */
    BaseActivity activity;

    //设置控件绑定
    private void bindView() {
        mOrdinaryRecycler = findViewById(R.id.ordinary_recycler);
        mSubjectRecycler = findViewById(R.id.subject_recycler);
        mColorRecycler = findViewById(R.id.color_recycler);
        mCreativityRecycler = findViewById(R.id.creativity_recycler);
        mAnotherRecycler = findViewById(R.id.another_recycler);
        mScrollView = findViewById(R.id.root_scroll);
    }

    //初始化
    public CreateNoteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The activity is stored before initView because initRecycler hands it to every adapter and
     * layout manager.
     */
    public CreateNoteLayout(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    public CreateNoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    //初始化
    private void initView() {
        // Rows are filled right after binding, so all five recycler fields must resolve in this
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_create_note, this, true);
        bindView();
        initRecycler();
    }

    // 初始化网格
    private void initRecycler() {

        // The saved page code defaults to 2 when unset. PageInfo maps it to a small page image,
        // which becomes both the first ordinary item and the initial selection.
        int code = SPUtil.getInt(SPKey.DEFAULT_PAGE, 2);
        mSelectResources = PageInfo.takeSmallPageResourcesByCode(code);

        List<Integer> mOrdinaryData = new ArrayList<>();
        // Index 0 of this list is the slot that setDefaultNonePageBg replaces.
        mOrdinaryData.add(mSelectResources);//默认首页
        mOrdinaryData.add(R.mipmap.ic_lisp_1);
        mOrdinaryData.add(R.mipmap.ic_lisp_2);
        mOrdinaryData.add(R.mipmap.ic_lisp_3);
        mOrdinaryData.add(R.mipmap.ic_lisp_4);
        mOrdinaryData.add(R.mipmap.ic_lisp_5);
        List<Integer> mSubjectData = new ArrayList<>();
        mSubjectData.add(R.mipmap.ic_math_1);
        mSubjectData.add(R.mipmap.ic_math_2);
        mSubjectData.add(R.mipmap.ic_math_3);
        mSubjectData.add(R.mipmap.ic_math_4);
        mSubjectData.add(R.mipmap.ic_math_5);
        List<Integer> mColorData = new ArrayList<>();
        mColorData.add(R.mipmap.ic_colour_1);
        mColorData.add(R.mipmap.ic_colour_2);
        mColorData.add(R.mipmap.ic_colour_3);
        mColorData.add(R.mipmap.ic_colour_4);
        mColorData.add(R.mipmap.ic_colour_5);
        List<Integer> mCreativityData = new ArrayList<>();
        mCreativityData.add(R.mipmap.ic_humanitiesbc_1);
        mCreativityData.add(R.mipmap.ic_humanitiesbc_2);
        mCreativityData.add(R.mipmap.ic_humanitiesbc_3);
        mCreativityData.add(R.mipmap.ic_humanitiesbc_4);
        mCreativityData.add(R.mipmap.ic_humanitiesbc_5);
        List<Integer> mAnotherData = new ArrayList<>();
        mAnotherData.add(R.mipmap.ic_elegant_1);
        mAnotherData.add(R.mipmap.ic_elegant_2);
        mAnotherData.add(R.mipmap.ic_elegant_3);
        mAnotherData.add(R.mipmap.ic_elegant_4);
        mAnotherData.add(R.mipmap.ic_elegant_5);
        mOrdinaryAdapter = new CoverAdapter(activity, mOrdinaryData);
        // Checks position 0 so the highlighted item matches mSelectResources. The other rows start
        // with no check.
        mOrdinaryAdapter.setCheckPosition(0);
        mSubjectAdapter = new CoverAdapter(activity, mSubjectData);
        mColorAdapter = new CoverAdapter(activity, mColorData);
        mCreativityAdapter = new CoverAdapter(activity, mCreativityData);
        mAnotherApter = new CoverAdapter(activity, mAnotherData);

        mOrdinaryRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mSubjectRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mColorRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mCreativityRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mAnotherRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        mOrdinaryRecycler.setAdapter(mOrdinaryAdapter);
        mSubjectRecycler.setAdapter(mSubjectAdapter);
        mColorRecycler.setAdapter(mColorAdapter);
        mCreativityRecycler.setAdapter(mCreativityAdapter);
        mAnotherRecycler.setAdapter(mAnotherApter);
        //设置点击监听事件
        mOrdinaryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, Object data, Object o1) {
                mOrdinaryAdapter.setCheckPosition(pos);
                mOrdinaryAdapter.notifyDataSetChanged();
                mSubjectAdapter.setCheckPosition(-1);
                mSubjectAdapter.notifyDataSetChanged();
                mColorAdapter.setCheckPosition(-1);
                mColorAdapter.notifyDataSetChanged();
                mCreativityAdapter.setCheckPosition(-1);
                mCreativityAdapter.notifyDataSetChanged();
                mAnotherApter.setCheckPosition(-1);
                mAnotherApter.notifyDataSetChanged();

                // data is the row's Integer resource id, unboxed. It becomes the result of
                // getSelectResources.
                mSelectResources = (int) data;
                if(onCoverSelectListener != null) {
                    onCoverSelectListener.onCoverSelect(mSelectResources);
                }
            }
        });
        // Same as the ordinary row, but the subject row keeps the check.
        mSubjectAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, Object data, Object o1) {
                mOrdinaryAdapter.setCheckPosition(-1);
                mOrdinaryAdapter.notifyDataSetChanged();
                mSubjectAdapter.setCheckPosition(pos);
                mSubjectAdapter.notifyDataSetChanged();
                mColorAdapter.setCheckPosition(-1);
                mColorAdapter.notifyDataSetChanged();
                mCreativityAdapter.setCheckPosition(-1);
                mCreativityAdapter.notifyDataSetChanged();
                mAnotherApter.setCheckPosition(-1);
                mAnotherApter.notifyDataSetChanged();

                mSelectResources = (int) data;
                if(onCoverSelectListener != null) {
                    onCoverSelectListener.onCoverSelect(mSelectResources);
                }
            }
        });
        // Same pattern, with the colour row checked.
        mColorAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, Object data, Object o1) {
                mOrdinaryAdapter.setCheckPosition(-1);
                mOrdinaryAdapter.notifyDataSetChanged();
                mSubjectAdapter.setCheckPosition(-1);
                mSubjectAdapter.notifyDataSetChanged();
                mColorAdapter.setCheckPosition(pos);
                mColorAdapter.notifyDataSetChanged();
                mCreativityAdapter.setCheckPosition(-1);
                mCreativityAdapter.notifyDataSetChanged();
                mAnotherApter.setCheckPosition(-1);
                mAnotherApter.notifyDataSetChanged();

                mSelectResources = (int) data;
                if(onCoverSelectListener != null) {
                    onCoverSelectListener.onCoverSelect(mSelectResources);
                }
            }
        });
        // Same pattern, with the creativity row checked.
        mCreativityAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, Object data, Object o1) {
                mOrdinaryAdapter.setCheckPosition(-1);
                mOrdinaryAdapter.notifyDataSetChanged();
                mSubjectAdapter.setCheckPosition(-1);
                mSubjectAdapter.notifyDataSetChanged();
                mColorAdapter.setCheckPosition(-1);
                mColorAdapter.notifyDataSetChanged();
                mCreativityAdapter.setCheckPosition(pos);
                mCreativityAdapter.notifyDataSetChanged();
                mAnotherApter.setCheckPosition(-1);
                mAnotherApter.notifyDataSetChanged();

                mSelectResources = (int) data;
                if(onCoverSelectListener != null) {
                    onCoverSelectListener.onCoverSelect(mSelectResources);
                }
            }
        });
        // Same pattern, with the last row checked.
        mAnotherApter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, Object data, Object o1) {
                mOrdinaryAdapter.setCheckPosition(-1);
                mOrdinaryAdapter.notifyDataSetChanged();
                mSubjectAdapter.setCheckPosition(-1);
                mSubjectAdapter.notifyDataSetChanged();
                mColorAdapter.setCheckPosition(-1);
                mColorAdapter.notifyDataSetChanged();
                mCreativityAdapter.setCheckPosition(-1);
                mCreativityAdapter.notifyDataSetChanged();
                mAnotherApter.setCheckPosition(pos);
                mAnotherApter.notifyDataSetChanged();

                mSelectResources = (int) data;
                if(onCoverSelectListener != null) {
                    onCoverSelectListener.onCoverSelect(mSelectResources);
                }
            }
        });
    }
    //获取选中的封面资源
    public int getSelectResources() {
        // Returns the id from the latest tap, or the default page id if nothing has been tapped.
        return mSelectResources;
    }

    public void setOnCoverSelectListener(OnCoverSelectListener onCoverSelectListener) {
        this.onCoverSelectListener = onCoverSelectListener;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the first ordinary item with res. The selection moves to res only if it was that
     * first item. For example, if the default page was selected it becomes res, but a chosen math
     * cover stays selected. The check position is left unchanged.
     */
    public void setDefaultNonePageBg(int res){
        if(mSelectResources == (int)mOrdinaryAdapter.getData().get(0)){
            mSelectResources = res;
        }
        // Edits the list returned by getData and then refreshes the row, so the new image appears
        // at position 0.
        mOrdinaryAdapter.getData().remove(0);
        mOrdinaryAdapter.getData().add(0, res);
        mOrdinaryAdapter.notifyDataSetChanged();
    }
}
