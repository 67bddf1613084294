/*
 * Builds the user-guide notebook behind the guide screen. init picks the Chinese or English zip
 * from the language resource, and TutorCreator downloads it into a notebook. The callback then
 * records success in shared preferences and tells the view the guide is ready.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.TutorCreator;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.view.GuiView;

public class GuiPresenter extends BasePresenter<GuiView> {

    public GuiPresenter(BaseActivity context) {
        super(context);
    }

    /**
     * Creates the user-guide notebook while the guide is shown, as MainPresenter does on a first
     * start, and marks it created on success.
     */
    public void init() {
        String lan = context.getString(R.string.lan);
        // Only "zh" and "zh-r" get tutor_cn.zip; any other value, for example "en", gets
        // tutor_en.zip.
        String file = lan.equals("zh") || lan.equals("zh-r") ? "tutor_cn.zip" : "tutor_en.zip";
        new TutorCreator().downLoadZipFile(context, HiConfig.OWNER_URL + "upload/course/" + file,
                context.getString(R.string.user_guide), data -> {
                    if (data != null) {
                        SPUtil.putBoolean(SPKey.IS_CREATE_TUTOR, true);
                    }
                    // The flag is saved even when the view has been detached; only the view call
                    // is skipped then.
                    if (view != null) {
                        view.onInitFinish();
                    }
                });
    }
}
