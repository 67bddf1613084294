package com.lordalix.hinotes.been;

/**
 * Pairs a page with a selection flag for the page-manager grid. A null page marks the trailing
 * "add page" tile.
 */
public class PageManageBeen implements Comparable<PageManageBeen> {

    boolean isSelect;
    PageInfo pageInfo;

    public PageManageBeen(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * All entries compare equal. Collections.sort is stable, so a sorted list keeps the grid's
     * display order and its first entry stays the first page shown.
     */
    @Override
    public int compareTo(PageManageBeen o) {
        return 0;
    }
}
