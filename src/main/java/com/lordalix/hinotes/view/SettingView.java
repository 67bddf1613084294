package com.lordalix.hinotes.view;

/**
 * View of the settings menu.
 */
public interface SettingView extends BaseView {
}
