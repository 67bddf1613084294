package com.lordalix.hinotes.view;

/**
 * View of the text recognition screen.
 */
public interface OcrView extends BaseView {
}
