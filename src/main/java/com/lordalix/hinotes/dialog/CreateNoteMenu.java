/*
 * Builds the new-note dialog, in which the user picks a cover on one tab and a paper on the other,
 * with two preview images and a name field above them. The CreateNoteLayout and PageSelectLayout
 * pages report selections through listeners that keep the cover and paper previews in step. A
 * cover equal to the chosen paper is shown with the paper's colour on a raised card. The ok button
 * listener is attached in show(); it stores the chosen paper as the default, then calls the
 * listener set by setOnOkClickListener, which can read getSelectResources and getNoteName.
 */
package com.lordalix.hinotes.dialog;

import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.adapter.CreateMenuAdapter;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.CreateNoteLayout;
import com.lordalix.hinotes.widget.PageSelectLayout;
import com.lordalix.hinotes.widget.SlideTopLayout;

import java.util.ArrayList;
import java.util.List;

public class CreateNoteMenu  extends BaseDialog  implements View.OnClickListener {
    ViewPager mViewPager;
    TabLayout mTabLayout;
    CreateMenuAdapter mAdapter;
    CreateNoteLayout mCreateNoteLayout;
    PageSelectLayout mPageSelectLayout;

    ImageView mCoverImg;
    ImageView mPageImg;
    EditText mNameEd;
    CardView mCoverCard;
    /**
     * Tracks whether the cover currently reuses the selected paper; it starts true because the
     * initial cover preview is drawn from the paper.
     */
    boolean isCoverSelectPage=true;

    public CreateNoteMenu(BaseActivity activity) {
        super(activity);
        initView();
    }

    /**
     * Runs from the constructor and again on every show(), replacing the content view, so both
     * selector pages, the previews and the name field are new views each time.
     */
    private void initView(){
        setContentView(R.layout.dialog_create_note);
        // Pads get a fixed window size through setScreenBaseOnMM; phones get full width and the
        // window height less 10dp, with the bottom-out style.
        if(activity.isPad()){
           setScreenBaseOnMM(523,701);
        }else {
            setScreen(WindowManager.LayoutParams.MATCH_PARENT,(int) (WindowUtil.WINDOW_HEIGHT-DimeUtil.getDpSize(activity,10)));
            setBottomOutStyle();
        }
        mViewPager=findViewById(R.id.page_content);
        mTabLayout=findViewById(R.id.tab_layout);
        mCoverImg=findViewById(R.id.cover_img);
        mPageImg=findViewById(R.id.page_img);
        mNameEd=findViewById(R.id.name_edit);
        mCoverCard=findViewById(R.id.cover_img_card);
        // The arrow hides the soft keyboard only when one is open; the cast requires the hosting
        // activity to be a MainActivity, which reports the keyboard height.
        findViewById(R.id.arrow_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((MainActivity)activity).getKeyboardHeight()>0){
                    mNameEd.clearFocus();
                    InputUtil.showInputEnable(activity,false,null);
                }
            }
        });
        mPageImg.setOnClickListener(this);
        mCoverImg.setOnClickListener(this);
        SlideTopLayout slideTopLayout= findViewById(R.id.slide_top_layout);
        if(slideTopLayout!=null){
            slideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CreateNoteMenu.this.dismiss();
                }
            });
        }

        mTabLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        mCreateNoteLayout=new CreateNoteLayout(activity);
        // A cover equal to the selected paper means the paper is used as cover, so its preview
        // gets the paper colour and 5dp elevation; any other cover is drawn flat on a transparent
        // background.
        mCreateNoteLayout.setOnCoverSelectListener(new CreateNoteLayout.OnCoverSelectListener() {
            @Override
            public void onCoverSelect(int resources) {
                if(resources != mPageSelectLayout.getSelectPage()){
                    mCoverImg.setBackgroundColor(Color.TRANSPARENT);
                    mCoverCard.setCardElevation(0);
                    isCoverSelectPage=false;
                }else{
                    isCoverSelectPage=true;
                    mCoverCard.setCardElevation(DimeUtil.getDpSize(activity,5));
                    mCoverImg.setBackgroundColor(mPageSelectLayout.getSelectColor());
                }
                Glide.with(activity).load(resources).into(mCoverImg);
            }
        });
        mPageSelectLayout=new PageSelectLayout(activity);
        // Changing the paper updates its own preview and hands the new resource to
        // CreateNoteLayout; if the cover currently equals that resource, the cover preview is
        // redrawn with the new colour too.
        mPageSelectLayout.setOnPageSelectListener(new PageSelectLayout.OnPageSelectListener() {
            @Override
            public void onPageSelect(int resId, int color) {
                Glide.with(activity).load(resId).into(mPageImg);
                mPageImg.setBackgroundColor(color);
                mCreateNoteLayout.setDefaultNonePageBg(resId);
                if( mCreateNoteLayout.getSelectResources()==resId){
                    Glide.with(activity).load(resId).into(mCoverImg);
                    mCoverCard.setCardElevation(DimeUtil.getDpSize(activity,5));

                    mCoverImg.setBackgroundColor(color);
                }

            }
        });
        // Both previews start from the selected paper, but the cover background comes from the
        // stored DEFAULT_PAGE_BG_COLOR, or white when nothing is stored.
        mPageImg.setImageResource(mPageSelectLayout.getSelectPage());
        mPageImg.setBackgroundColor(mPageSelectLayout.getSelectColor());

        mCoverImg.setImageResource(mPageSelectLayout.getSelectPage());
        mCoverCard.setCardElevation(DimeUtil.getDpSize(activity,5));

        mCoverImg.setBackgroundColor(SPUtil.getInt(SPKey.DEFAULT_PAGE_BG_COLOR, Color.WHITE)) ;
        // There are only two pages, so a limit of 2 keeps both selector views attached while the
        // user switches tabs.
        mViewPager.setOffscreenPageLimit(2);
        // Page order matters: index 0 is the cover page and 1 the paper page, which onClick relies
        // on when jumping from a preview image.
        List<View> viewList=new ArrayList<>();
        viewList.add(mCreateNoteLayout);
        viewList.add(mPageSelectLayout);
        List<String> titleList=new ArrayList<>();
        titleList.add(activity.getString(R.string.cover));
        titleList.add(activity.getString(R.string.paper));
        mAdapter=new CreateMenuAdapter(viewList,titleList);
        // Tab titles come from the adapter's title list, cover first and then paper, matching the
        // order of the view list.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(mAdapter);




        getContentView().findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

    }

    /**
     * 获取选中的封面
     * @return
     */
    public int getSelectResources(){
        // When the picked cover equals the selected paper, R.drawable.remeber_cnote_bg is returned
        // instead; for example, picking the paper's own drawable as cover yields remeber_cnote_bg.
        int resId=mCreateNoteLayout.getSelectResources();

        //封面与当前纸张相同时，取默认封面资源
        if(resId == mPageSelectLayout.getSelectPage()){
            resId=R.drawable.remeber_cnote_bg;
        }else{
            resId=mCreateNoteLayout.getSelectResources();
        }
        // The resource is mapped to a label only for the HiUMEvent report; any resource not listed
        // below, including remeber_cnote_bg, keeps the default label. Each call sends one event.
        String name="空白";
        switch (resId){
            case R.drawable.cover_simple_1:
                name="简约-四角";
                break;
            case R.drawable.cover_simple_2:
                name="简约-圆";
                break;
            case R.drawable.cover_simple_3:
                name="简约-五角";
                break;
            case R.drawable.cover_simple_4:
                name="简约-三角";
                break;
            case R.drawable.cover_simple_5:
                name="简约-六角";
                break;

            case R.drawable.cover_business_1:
                name="商务-灰";
                break;
            case R.drawable.cover_business_2:
                name="商务-亚麻";
                break;
            case R.drawable.cover_business_3:
                name="商务-红";
                break;
            case R.drawable.cover_business_4:
                name="商务-黑";
                break;
            case R.drawable.cover_business_5:
                name="商务-绿";
                break;

            case R.drawable.cover_creative_1:
                name="创意-绿";
                break;
            case R.drawable.cover_creative_2:
                name="创意-LordalixNote-四方体";
                break;
            case R.drawable.cover_creative_3:
                name="创意-五角星";
                break;
            case R.drawable.cover_creative_4:
                name="创意-三圈";
                break;
            case R.drawable.cover_creative_5:
                name="创意-LordalixNote-发纹";
                break;

            case R.drawable.cover_standard_1:
                name="标准-黑";
                break;
            case R.drawable.cover_standard_2:
                name="标准-红";
                break;
            case R.drawable.cover_standard_3:
                name="标准-蓝";
                break;
            case R.drawable.cover_standard_4:
                name="标准-绿";
                break;
            case R.drawable.cover_standard_5:
                name="标准-紫";
                break;

            case R.drawable.cover_guofeng_1:
                name="国风-白-船夫";
                break;
            case R.drawable.cover_guofeng_2:
                name="国风-红-日月山河";
                break;
            case R.drawable.cover_guofeng_3:
                name="国风-蓝-白鹤奔月";
                break;
            case R.drawable.cover_guofeng_4:
                name="国风-黄-云山";
                break;
            case R.drawable.cover_guofeng_5:
                name="国风-黑-煤球";
                break;

        }
        HiUMEvent.event(HiUMEvent.KEY_COVER,name);
        return  resId;
    }
    /**
     * Run by the ok button after the default paper has been saved; while it is null the button
     * only saves.
     */
    View.OnClickListener onOkClickListener;
    public void setOnOkClickListener(View.OnClickListener onOkClickListener){
        this.onOkClickListener=onOkClickListener;
    }
    /**
     * Reads the field's text at call time and returns an empty string when nothing was typed.
     */
    public String getNoteName(){
        return mNameEd.getText().toString();
    }

    @Override
    public void show() {
        // initView() must run before the ok listener is attached, because it replaces the content
        // view and with it the ok button.
        initView();
        getContentView().findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The paper is stored under SPKey.DEFAULT_PAGE as a PageInfo code rather than a
                // resource id, and this happens before the external listener runs.
                int pageKey= PageInfo.takeCodeByRes(mPageSelectLayout.getSelectPage());
                SPUtil.putInt(SPKey.DEFAULT_PAGE,pageKey);
                if(onOkClickListener!=null)
                    onOkClickListener.onClick(v);
            }
        });
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Tapping a preview switches to its tab: the cover image opens page 0 and the paper image
        // opens page 1.
        switch (v.getId()){
            case R.id.cover_img:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.page_img:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * ok
     */
    public void ok(){
        // Takes the same path as tapping ok, so the default paper is saved and the ok callback
        // fires; it depends on the listener that show() installs.
        getContentView().findViewById(R.id.ok_btn).performClick();
    }

}
