package com.lordalix.hinotes.view;

/**
 * View of the recycle bin.
 */
public interface RcyView extends BaseView {
}
