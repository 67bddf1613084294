package com.lordalix.hinotes.view;

public interface GuiView extends BaseView {
    /**
     * The first-run preparation is done.
     */
    void onInitFinish();
}
