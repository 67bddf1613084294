/*
 * Describes one notebook page: its id, file path, offline flag, background colour and a
 * page-template code, plus a LocusUtil that is kept out of both JSON and Java serialization.
 * Static tables translate the template code into a localized name, a fixed Chinese name, a
 * full-page background drawable and a small icon drawable. setPageRes goes from an icon id to a
 * code through takeCodeByRes. takePageResources and takePageSmallResources go from the stored code
 * back to drawables.
 */
package com.lordalix.hinotes.been;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.util.graffiti.LocusUtil;

import java.io.Serializable;

public class PageInfo implements Serializable {
    /**
     * Java deserialization rejects a stream whose UID differs from this value, so changing it
     * makes previously serialized pages unreadable.
     */
    private static final long serialVersionUID = 10005L;

    int id;
    private String filePath;
    /**
     * Ignored by Jackson and skipped by Java serialization as transient, so it is null after
     * either kind of restore and after copy() until makeLocusUtil is called again.
     */
    @JsonIgnore
    transient LocusUtil locusUtil;
    boolean isOffline;
    /**
     * Template code, normally 0 to 9, used as the key for every static lookup below; other values
     * fall into each table's default branch.
     */
    int page;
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

    /**
     * Returns null unless makeLocusUtil was called on this very instance, since the field is
     * neither serialized nor copied.
     */
    public LocusUtil takeLocusUtil() {
        return locusUtil;
    }

    public void makeLocusUtil(LocusUtil locusUtil) {
        this.locusUtil = locusUtil;
    }


    public int getPage() {
        return page;
    }

    /**
     * Full-size background drawable for the stored code; for example, page 3 yields
     * page_bg_square.
     */
    public int takePageResources() {
        return takePageResourcesByCode(page);
    }

    public int takePageSmallResources() {
        return takeSmallPageResourcesByCode(page);
    }

    /**
     * Expects an icon drawable id, not a code; icon_page_horizontal or any unlisted id stores 0.
     */
    public void setPageRes(int pageRes) {
        page = takeCodeByRes(pageRes);
    }

    /**
     * Reads the label through the application singleton's string resources; code 0 and any unknown
     * code both give the lined label.
     */
    public static String takeNameByCode(int code) {
        switch (code) {
            case 0:
                return MyApplication.getInstance().getString(R.string.lined);
            case 1:
                return MyApplication.getInstance().getString(R.string.blank);
            case 2:
                return MyApplication.getInstance().getString(R.string.dot);
            case 3:
                return MyApplication.getInstance().getString(R.string.square);
            case 4:
                return MyApplication.getInstance().getString(R.string.cornell);
            case 5:
                return MyApplication.getInstance().getString(R.string.todo);
            case 6:
                return MyApplication.getInstance().getString(R.string.english);
            case 7:
                return MyApplication.getInstance().getString(R.string.weekly_plan);
            case 8:
                return MyApplication.getInstance().getString(R.string.daily_plan);
            case 9:
                return MyApplication.getInstance().getString(R.string.vocabulary);
            default:
                return MyApplication.getInstance().getString(R.string.lined);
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
     * Copies every field except locusUtil, so the copy starts with none.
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
     * Inverse of takeSmallPageResourcesByCode: for each code 0 to 9, passing back the icon that
     * method returns gives the same code, with 0 reached through the default branch.
     */
    public static int takeCodeByRes(int pageResources) {
        switch (pageResources) {
            case R.drawable.icon_page_calendar:
                return 8;
            case R.drawable.icon_page_dot:
                return 2;
            case R.drawable.icon_page_vertical:
                return 6;
            case R.drawable.icon_page_cornell:
                return 4;
            case R.drawable.icon_page_grids:
                return 3;
            case R.drawable.icon_page_todo_list:
                return 5;
            case R.drawable.icon_page_checks:
                return 7;
            case R.drawable.icon_page_plain:
                return 1;
            case R.drawable.icon_page_to_read:
                return 9;
            default:
                return 0;
        }
    }


    /**
     * Fixed labels independent of device locale; as in takeNameByCode, code 0 and unknown codes
     * share the default label.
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
     * Code 0 and any unknown code return page_bg_lined; code 1 returns the icon_page_plain
     * drawable.
     */
    public static int takePageResourcesByCode(int code) {
        switch (code) {
            case 1:
                return R.drawable.icon_page_plain;
            case 2:
                return R.drawable.page_bg_dot;
            case 3:
                return R.drawable.page_bg_square;
            case 4:
                return R.drawable.page_bg_cornell;
            case 5:
                return R.drawable.page_bg_todo;
            case 6:
                return R.drawable.page_bg_english;
            case 7:
                return R.drawable.page_bg_weekly_plan;
            case 8:
                return R.drawable.page_bg_daily_plan;
            case 9:
                return R.drawable.page_bg_vocabulary;
            default:
                return R.drawable.page_bg_lined;
        }
    }

    /**
     * Codes 0 to 9 return icons; any other code falls back to the page_bg_lined background.
     */
    public static int takeSmallPageResourcesByCode(int code) {
        switch (code) {
            case 0:
                return R.drawable.icon_page_horizontal;
            case 1:
                return R.drawable.icon_page_plain;
            case 2:
                return R.drawable.icon_page_dot;
            case 3:
                return R.drawable.icon_page_grids;
            case 4:
                return R.drawable.icon_page_cornell;
            case 5:
                return R.drawable.icon_page_todo_list;
            case 6:
                return R.drawable.icon_page_vertical;
            case 7:
                return R.drawable.icon_page_checks;
            case 8:
                return R.drawable.icon_page_calendar;
            case 9:
                return R.drawable.icon_page_to_read;
            default:
                return R.drawable.page_bg_lined;
        }
    }
}
