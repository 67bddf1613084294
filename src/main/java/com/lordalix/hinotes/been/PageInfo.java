package com.lordalix.hinotes.been;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.util.graffiti.LocusUtil;

import java.io.Serializable;

/**
 * Page template is held as a code, normally 0–9; the drawable and name lookups below all map from
 * it.
 */
public class PageInfo implements Serializable {
    /**
     * Changing this makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 10005L;

    int id;
    private String filePath;
    @JsonIgnore
    transient LocusUtil locusUtil;
    boolean isOffline;
    int page;
    /**
     * -1 is the ARGB int 0xFFFFFFFF, opaque white.
     */
    int pageBgColor = -1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getPageBgColor() {
        return pageBgColor;
    }

    public void setPageBgColor(int pageBgColor) {
        this.pageBgColor = pageBgColor;
    }

    public LocusUtil takeLocusUtil() {
        return locusUtil;
    }

    public void makeLocusUtil(LocusUtil locusUtil) {
        this.locusUtil = locusUtil;
    }


    public int getPage() {
        return page;
    }

    public int takePageResources() {
        return takePageResourcesByCode(page);
    }

    public int takePageSmallResources() {
        return takeSmallPageResourcesByCode(page);
    }

    /**
     * Expects a small-drawable id; an unrecognised id sets page to 0.
     */
    public void setPageRes(int pageRes) {
        page = takeCodeByRes(pageRes);
    }

    /**
     * Needs the MyApplication instance to exist. Unknown codes fall back to the code 0 name.
     */
    public static String takeNameByCode(int code) {
        switch (code) {
            case 0:
                return MyApplication.getInstance().getString(2131886737);
            case 1:
                return MyApplication.getInstance().getString(2131886208);
            case 2:
                return MyApplication.getInstance().getString(2131886323);
            case 3:
                return MyApplication.getInstance().getString(2131886786);
            case 4:
                return MyApplication.getInstance().getString(2131886277);
            case 5:
                return MyApplication.getInstance().getString(2131886834);
            case 6:
                return MyApplication.getInstance().getString(2131886436);
            case 7:
                return MyApplication.getInstance().getString(2131886868);
            case 8:
                return MyApplication.getInstance().getString(2131886295);
            case 9:
                return MyApplication.getInstance().getString(2131886867);
            default:
                return MyApplication.getInstance().getString(2131886737);
        }
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    /**
     * locusUtil is not copied, so the copy has none until makeLocusUtil is called.
     */
    public PageInfo copy() {
        PageInfo NoteCoverInfo = new PageInfo();
        NoteCoverInfo.setFilePath(filePath);
        NoteCoverInfo.setId(id);
        NoteCoverInfo.setPage(page);
        NoteCoverInfo.setOffline(isOffline);
        NoteCoverInfo.setPageBgColor(pageBgColor);
        return NoteCoverInfo;
    }

    /**
     * Inverse of takeSmallPageResourcesByCode: each small-drawable id maps back to its code 1–9.
     * Any other id returns 0, including the full-size ids from takePageResourcesByCode apart from
     * code 1's shared id.
     */
    public static int takeCodeByRes(int pageResources) {
        switch (pageResources) {
            case 2131231347:
                return 8;
            case 2131231349:
                return 2;
            case 2131231351:
                return 6;
            case 2131231353:
                return 4;
            case 2131231357:
                return 3;
            case 2131231359:
                return 5;
            case 2131231361:
                return 7;
            case 2131231362:
                return 1;
            case 2131231364:
                return 9;
            default:
                return 0;
        }
    }


    /**
     * Code 0 has no case, so it and any unknown code give the default name.
     */
    public static String takeNameByCodeInChinese(int code) {
        switch (code) {
            case 1:
                return "空白";
            case 2:
                return "点阵";
            case 3:
                return "方格";
            case 4:
                return "康奈尔";
            case 5:
                return "待办";
            case 6:
                return "英文";
            case 7:
                return "周计划";
            case 8:
                return "日计划";
            case 9:
                return "单词本";
            default:
                return "横线";
        }
    }


    /**
     * Code 0 has no case and shares the default with unknown codes; code 1 returns the same id as
     * its small variant.
     */
    public static int takePageResourcesByCode(int code) {
        switch (code) {
            case 1:
                return 2131231362;
            case 2:
                return 2131231348;
            case 3:
                return 2131231356;
            case 4:
                return 2131231352;
            case 5:
                return 2131231358;
            case 6:
                return 2131231350;
            case 7:
                return 2131231360;
            case 8:
                return 2131231346;
            case 9:
                return 2131231363;
            default:
                return 2131231354;
        }
    }

    public static int takeSmallPageResourcesByCode(int code) {
        switch (code) {
            case 0:
                return 2131231355;
            case 1:
                return 2131231362;
            case 2:
                return 2131231349;
            case 3:
                return 2131231357;
            case 4:
                return 2131231353;
            case 5:
                return 2131231359;
            case 6:
                return 2131231351;
            case 7:
                return 2131231361;
            case 8:
                return 2131231347;
            case 9:
                return 2131231364;
            default:
                return 2131231354;
        }
    }
}
