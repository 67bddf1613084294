package com.lordalix.hinotes.view;

/**
 * View of the cloud-drive settings screen. It needs nothing beyond BaseView.
 */
public interface DriveSettingView extends BaseView {
}
