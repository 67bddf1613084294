/*
 * Shared contract that each cloud drive backend implements, so sync code can treat every drive the
 * same way. It covers login, logout and token state, listing the drive's note files, copying in
 * both directions with a completion callback, and reporting whether sync is still running or hit a
 * network error.
 */
package com.lordalix.hinotes.util.icloud;

import android.content.Intent;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.DriveFile;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

import java.util.List;

/**
 * 第三方网盘的统一同步接口
 */

public interface DriveItf {
    /**
     * 同步时网络错误
     */
    boolean isNetworkError();

    /**
     * 同步是否还在进行中
     */
    boolean isWorking();

    /**
     * 当前的token是否有效
     */
    boolean isLogin();

    /**
     * 登陆网盘
     */
    void driveLogin();

    /**
     * 登出网盘
     */
    void driveLogout();

    /**
     * 获取网盘名称
     */
    String getDriveName();

    /**
     * 刷新token(若token失效)
     */
    void refreshToken();

    /**
     * 获取网盘的全部笔记文件
     */
    List<DriveFile> getDriveNoteFiles();

    /**
     * 将网盘的文件从本地删除
     */
    void deleteNote(NoteInfo noteInfo);

    /**
     * 从网盘下载文件到本地
     */
    void downloadToLocal(OnDataCallBack listener);

    /**
     * 上传本地文件到网盘中
     */
    void uploadToDrive(OnDataCallBack listener);

    /**
     * Activity results reach implementations only through this call; the interface receives no
     * results on its own.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setActivity(BaseActivity activity);
}
