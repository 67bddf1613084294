/*
 * Keeps notes in sync with a Baidu cloud drive folder, /apps/LordalixNote, through OAuth login,
 * token refresh and REST calls for listing, deleting, chunked upload and download. Login or
 * refresh stores the tokens, then checks the app folder (creating it when absent), and then lists
 * its files into driveNoteFiles. Upload, download and delete jobs run on mSingleThreadExecutor,
 * make blocking calls there, and compare local and drive notes by creation time cut to whole
 * seconds. Each pack or import goes through the share temp directory, which is emptied before
 * reuse. Progress and the final outcome go to the caller's OnDataCallBack as DriveProgress values:
 * 1 when a sync finishes and -1 on logout or failure.
 */
package com.lordalix.hinotes.util.icloud.baidu;

import android.content.Intent;

import com.baidu.oauth.sdk.auth.AuthInfo;
import com.baidu.oauth.sdk.auth.BdOauthSdk;
import com.baidu.oauth.sdk.auth.BdSsoHandler;
import com.baidu.oauth.sdk.callback.BdOauthCallback;
import com.baidu.oauth.sdk.dto.BdOauthDTO;
import com.baidu.oauth.sdk.result.BdOauthResult;
import com.google.gson.Gson;
import com.huawei.cloud.base.util.StringUtils;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.DriveSettingActivity;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.DriveFile;
import com.lordalix.hinotes.been.DriveProgress;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.been.netbeen.BaiduCreateDirBeen;
import com.lordalix.hinotes.been.netbeen.BaiduCreateUploadTaskBeen;
import com.lordalix.hinotes.been.netbeen.BaiduFileInfoBeen;
import com.lordalix.hinotes.been.netbeen.BaiduFileListBeen;
import com.lordalix.hinotes.been.netbeen.BaiduItemUploadBeen;
import com.lordalix.hinotes.been.netbeen.BaiduLogin;
import com.lordalix.hinotes.been.netbeen.BaiduMergetFileBeen;
import com.lordalix.hinotes.been.netbeen.BaiduRefreshToken;
import com.lordalix.hinotes.util.LogUtil;
import com.lordalix.hinotes.util.ShareUtil;
import com.lordalix.hinotes.util.SingleThreadExecutor;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.JacksonUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.icloud.DriveItf;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class BaiduIcloudUtil implements DriveItf {
    final String mAppID = "YOUR_BAIDU_APP_ID";
    final String mAppkey = "YOUR_BAIDU_APP_KEY";
    final String mSecretkey = "YOUR_BAIDU_SECRET_KEY";
    final String mSignkey = "YOUR_BAIDU_SIGN_KEY";
    /**
     * Redirect URL for both the SDK's AuthInfo and the code exchange in login. It can be
     * overridden by the system property and otherwise defaults to the passport address.
     */
    String mRedirectUrl = System.getProperty("hinotes.baidu.redirect.url", "https://passport.baidu.com");

    /**
     * OAuth scopes requested at SDK init, comma-separated.
     */
    public String mScope = "basic,netdisk";
    /**
     * Set from the /apps listing or from a successful create, and never reset afterwards.
     */
    DriveFile mLordalixAppDir;
    String mAccessToken = "";
    String mRefreshToken = "";
    public BdSsoHandler bdSsoHandler;
    BaiduIcloudService mBaiduDriveService;
    /**
     * Latest listing of the app folder. The listing methods replace it with a new list instead of
     * mutating it, and upload, download and delete read it to match notes by creation time.
     */
    private List<DriveFile> driveNoteFiles = new ArrayList<>();
    String TAG = "Huion百度云";
    OnDataCallBack mOnDataCallBack;
    /**
     * Set true only by a failed async listing, and cleared by any successful listing.
     */
    boolean isNetworkError;
    SingleThreadExecutor mSingleThreadExecutor;
    /**
     * True while an upload or download job runs on the executor, and reset on every exit path of
     * those jobs.
     */
    boolean isWorking;
    BaseActivity activity;
    /**
     * Time of the last successful login or refresh in epoch ms. It starts at 0, so the first
     * refreshToken call passes its one-hour gate.
     */
    long loginTime;

    /**
     * Initializes the SDK with the app key, redirect URL and scope, then restores both tokens from
     * preferences. After a restart, isLogin is therefore true whenever an access token was saved
     * earlier.
     */
    public BaiduIcloudUtil() {
        AuthInfo authInfo = new AuthInfo(
                MyApplication.getInstance(), mAppkey,
                mRedirectUrl, mScope);
        BdOauthSdk.init(authInfo);
        mBaiduDriveService = new BaiduIcloudService();
        mAccessToken = SPUtil.getString(SPKey.BAIDU_AC_TOKEN, "");
        mRefreshToken = SPUtil.getString(SPKey.BAIDU_REFRESH_TOKEN, "");
        mSingleThreadExecutor = new SingleThreadExecutor();
    }

    @Override
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts a full OAuth authorization when no refresh token is stored, and otherwise just tries
     * a refresh. Cookies are cleared first so the SDK login page does not reuse an earlier web
     * session.
     */
    @Override
    public void driveLogin() {
        BdOauthSdk.clearCookies(MyApplication.getInstance());
        if (StringUtils.isNullOrEmpty(mRefreshToken)) {
            // isLogging stops a second authorize while one is still pending. Both SDK callbacks,
            // and the later login callbacks, reset it.
            if (isLogging) {
                return;
            }
            isLogging = true;
            bdSsoHandler = new BdSsoHandler(activity);
            BdOauthDTO bdOauthDTO = new BdOauthDTO();
            bdOauthDTO.oauthType = 2;// 设置授权类型
            // A random state value is sent with each authorization request.
            bdOauthDTO.state = UUID.randomUUID().toString();
            bdSsoHandler.authorize(bdOauthDTO, new BdOauthCallback() {
                @Override
                public void onSuccess(BdOauthResult bdOauthResult) {
                    // Exchanges the returned authorization code for tokens. isLogging stays true
                    // until that exchange completes.
                    login(bdOauthResult.getCode());
                }


                @Override
                public void onFailure(BdOauthResult bdOauthResult) {
                    // Failure wipes both stored and in-memory tokens, so the next driveLogin
                    // starts a fresh authorization and does not refresh.
                    activity.showToast(activity.getString(R.string.login_error));
                    SPUtil.putString(SPKey.BAIDU_AC_TOKEN, "");
                    SPUtil.putString(SPKey.BAIDU_REFRESH_TOKEN, "");
                    mAccessToken = "";
                    mRefreshToken = "";
                    isLogging = false;
                }
            });
        } else {
            //刷新token
            refreshToken();
        }
    }

    /**
     * Guards driveLogin and refreshToken against overlapping auth requests. Every success and
     * failure callback clears it.
     */
    boolean isLogging;

    /**
     * Exchanges an OAuth code for tokens with the authorization_code grant, the app key, the
     * secret and the same redirect URL. Nothing happens when no activity is set, because the
     * request is tied to the activity's presenter.
     */
    public void login(String code) {
        if (activity != null) {
            activity.getPresenter().addDisposable(mBaiduDriveService.getBaiduDriveApi().login("authorization_code", code, mAppkey, mSecretkey, mRedirectUrl), new BaseObserver<BaiduLogin>() {
                @Override
                public void onSuccess(BaiduLogin baiduLogin) {
                    SPUtil.putString(SPKey.BAIDU_AC_TOKEN, baiduLogin.getAccess_token());
                    SPUtil.putString(SPKey.BAIDU_REFRESH_TOKEN, baiduLogin.getRefresh_token());
                    mAccessToken = baiduLogin.getAccess_token();
                    mRefreshToken = baiduLogin.getRefresh_token();
                    isLogging = false;
                    // Resets the one-hour window, so refreshToken calls in the next hour do
                    // nothing.
                    loginTime = System.currentTimeMillis();
                    if (activity instanceof DriveSettingActivity) {
                        ((DriveSettingActivity) activity).initState();
                    }
                    // Starts the folder check, which leads on to the listing that fills
                    // driveNoteFiles.
                    checkLordalixAppDirExist();
                }

                @Override
                public void error(Throwable e) {
                    activity.showToast(activity.getString(R.string.login_error));
                    isLogging = false;
                    SPUtil.putString(SPKey.BAIDU_AC_TOKEN, "");
                    SPUtil.putString(SPKey.BAIDU_REFRESH_TOKEN, "");
                    mAccessToken = "";
                    mRefreshToken = "";
                }
            });
        }
    }

    /**
     * Clears both tokens in memory and in preferences. A callback from a running job, if any, is
     * told -1, which is the same value used for failure.
     */
    @Override
    public void driveLogout() {
        mAccessToken = "";
        mRefreshToken = "";
        SPUtil.putString(SPKey.BAIDU_AC_TOKEN, "");
        SPUtil.putString(SPKey.BAIDU_REFRESH_TOKEN, "");
        if (mOnDataCallBack != null) {
            mOnDataCallBack.onCallBack(new DriveProgress(-1));
        }
    }


    /**
     * Must be forwarded from the hosting activity so the SDK can deliver onSuccess or onFailure to
     * the callback from driveLogin. It is ignored when no authorization was started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bdSsoHandler != null) {
            bdSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    /**
     * Returns the current list reference. A later listing swaps in a new list and does not change
     * this one.
     */
    @Override
    public List<DriveFile> getDriveNoteFiles() {
        return driveNoteFiles;
    }

    /**
     * Queued on the same executor as upload and download, so it never runs while one of them is in
     * progress. It deletes at most one drive file.
     */
    @Override
    public void deleteNote(NoteInfo noteInfo) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DriveFile driveNote = null;
                for (DriveFile driveNote1 : driveNoteFiles) {
                    // drive files keep times in whole seconds
                    if (driveNote1.getCreateTime() == noteInfo.getCreateTime() / 1000 * 1000) {
                        driveNote = driveNote1;
                        break;
                    }
                }
                // When no drive file has the note's whole-second creation time, nothing is sent.
                if (driveNote != null) {
                    List<String> filePathList = new ArrayList<>();
                    // The drive path is built from the stored drive file name, which can differ
                    // from the local note's current title.
                    filePathList.add("/apps/LordalixNote/" + driveNote.getFileName());
                    RequestBody oprType = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
                    // filelist is sent as a JSON array of paths, for example
                    // ["/apps/LordalixNote/a.ahn"].
                    RequestBody filePath = RequestBody.create(MediaType.parse("multipart/form-data"), new Gson().toJson(filePathList));
                    try {
                        // A failed delete is only printed. The note stays on the drive, and this
                        // job does not re-query the listing.
                        mBaiduDriveService.getBaiduPanApi().deleteFile("filemanager", mAccessToken, "delete", oprType, filePath).blockingFirst();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Pushes local notes to the drive: changed notes first, then notes missing from the drive, and
     * then the directory tree as dir.txt. The callback is stored at once, so driveLogout can
     * report to it even before the job starts.
     */
    @Override
    public void uploadToDrive(OnDataCallBack onDataCallBack) {
        mOnDataCallBack = onDataCallBack;
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                isWorking = true;
                try {
                    // Refreshes driveNoteFiles on this thread so the comparisons below use the
                    // current drive state.
                    queryAllNoteFileOnCurThread();
                    List<NoteInfo> allLocalNotes = MyApplication.getInstance().getDatabaseUtil().getAllNote(2, 1);
                    List<NoteInfo> needUploadNoteInfos = new ArrayList<>(allLocalNotes);

                    // Removes every local note whose whole-second creation time matches a drive
                    // file, leaving only the notes to upload as new. The loop runs backward so
                    // removals do not shift the indexes still to visit.
                    for (int i = needUploadNoteInfos.size() - 1; i >= 0; i--) {
                        NoteInfo localNote = needUploadNoteInfos.get(i);
                        for (DriveFile driveNote : driveNoteFiles) {
                            if (driveNote.getCreateTime() == localNote.getCreateTime() / 1000 * 1000) {
                                needUploadNoteInfos.remove(localNote);

                                break;
                            }
                        }
                    }

                    DriveFile dirDriveNote = null;
                    for (int i = driveNoteFiles.size() - 1; i >= 0; i--) {
                        DriveFile driveNote = driveNoteFiles.get(i);
                        if (driveNote.getFileName().endsWith(".txt")) {
                            dirDriveNote = driveNote;
                            break;
                        }
                    }
                    // total = new uploads + matched notes whose local update time is newer than
                    // the drive's. For example, 3 new notes and 2 edited notes give 5, and i then
                    // runs from 1 to 5 with the edited notes counted first.
                    int total = needUploadNoteInfos.size();
                    for (NoteInfo localNote : allLocalNotes) {
                        for (DriveFile driveNote : driveNoteFiles) {
                            if (driveNote.getCreateTime() == localNote.getCreateTime() / 1000 * 1000) {
                                if (driveNote.getUpdateTime() < localNote.getUpdateTime() / 1000 * 1000) {
                                    total++;
                                }
                                break;
                            }
                        }
                    }
                    int i = 0;
                    // Re-uploads matched notes that changed locally. A drive copy that is newer or
                    // equal is left alone, and only the first drive file with a matching creation
                    // time is considered.
                    for (NoteInfo noteInfo : allLocalNotes) {
                        for (DriveFile driveNote : driveNoteFiles) {
                            if (driveNote.getCreateTime() == noteInfo.getCreateTime() / 1000 * 1000) {
                                if (driveNote.getUpdateTime() < noteInfo.getUpdateTime() / 1000 * 1000) {
                                    i++;
                                    onDataCallBack.onCallBack(new DriveProgress(total, i, noteInfo));
                                    String fileName = ShareUtil.packResourcesFile(MyApplication.getInstance(), noteInfo.copy(), true, true);
                                    // When the packed file's name differs from the drive name (for
                                    // example after a title change), the old drive file is deleted
                                    // first. Otherwise two copies of the note would stay in the
                                    // folder.
                                    if (!driveNote.getFileName().equals(new File(fileName).getName())) {
                                        List<String> filePathList = new ArrayList<>();
                                        filePathList.add("/apps/LordalixNote/" + driveNote.getFileName());
                                        RequestBody oprType = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
                                        RequestBody filePath = RequestBody.create(MediaType.parse("multipart/form-data"), new Gson().toJson(filePathList));
                                        mBaiduDriveService.getBaiduPanApi().deleteFile("filemanager", mAccessToken, "delete", oprType, filePath).blockingFirst();
                                    }
                                    // Any failure here throws and aborts the whole job through the
                                    // catch below. Later notes are not attempted.
                                    uploadFile(fileName, noteInfo);
                                    // Cuts the local update time to whole seconds and saves it, so
                                    // the note keeps the same second-level time that was sent as
                                    // localmtime. For example, 12345 ms is stored as 12000.
                                    if (noteInfo.getUpdateTime() % 1000 != 0) {
                                        noteInfo.setUpdateTime(noteInfo.getUpdateTime() / 1000 * 1000);
                                        MyApplication.getInstance().getDatabaseUtil().updateNote(noteInfo, true, false);
                                    }
                                    LogUtil.e(TAG, "更新了本地的**到云端------" + noteInfo.getDesc());

                                }
                                break;
                            }
                        }

                    }
                    // Uploads notes not found on the drive, continuing the same i count so
                    // progress reaches total.
                    for (NoteInfo noteInfo : needUploadNoteInfos) {
                        i++;
                        onDataCallBack.onCallBack(new DriveProgress(total, i, noteInfo));
                        String fileName = ShareUtil.packResourcesFile(MyApplication.getInstance(), noteInfo.copy(), true, true);
                        uploadFile(fileName, noteInfo);
                        if (noteInfo.getUpdateTime() % 1000 != 0) {
                            noteInfo.setUpdateTime(noteInfo.getUpdateTime() / 1000 * 1000);
                            MyApplication.getInstance().getDatabaseUtil().updateNote(noteInfo, true, false);
                        }
                        LogUtil.e(TAG, "上传了本地的------" + noteInfo.getDesc());
                    }

                    // Clears the share temp directory before writing dir.txt into it, since
                    // packing notes above also used that directory.
                    CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(MyApplication.getInstance())));
                    //云端目录
                    File dirFile = new File(CacheUtil.getShareTempPath(MyApplication.getInstance()) + "dir.txt");
                    // Exports the directories with status 1 as JSON. uploadFile, given a null
                    // note, stores it as /apps/LordalixNote/dir.txt.
                    List<DirInfo> allLocalDir = MyApplication.getInstance().getDatabaseUtil().getDirInfoByStatue(1);
                    CacheUtil.saveStringToFile(dirFile.getAbsolutePath(), JacksonUtil.obj2json(allLocalDir));
                    uploadFile(dirFile.getAbsolutePath(), null);
                    // Lists the folder again so driveNoteFiles shows the uploaded files and the
                    // settings screen is told through the posted event.
                    queryAllNoteFileOnCurThread();
                } catch (Exception e) {
                    e.printStackTrace();
                    isWorking = false;
                    onDataCallBack.onCallBack(new DriveProgress(-1));
                    mOnDataCallBack = null;
                    queryAllNoteFileOnCurThread();
                    return;
                } catch (Throwable e) {
                    isWorking = false;
                    onDataCallBack.onCallBack(new DriveProgress(-1));
                    mOnDataCallBack = null;
                    queryAllNoteFileOnCurThread();
                    throw e;
                }
                // Reached only when the try block completed. It reports 1 and drops the callback.
                isWorking = false;
                onDataCallBack.onCallBack(new DriveProgress(1));
                mOnDataCallBack = null;

            }
        });
    }

    /**
     * Pulls drive notes into the local database: edited notes first, then notes missing locally,
     * then the directory tree from dir.txt. It shares the executor, the callback handling and the
     * exit reporting with uploadToDrive.
     */
    @Override
    public void downloadToLocal(OnDataCallBack onDataCallBack) {
        mOnDataCallBack = onDataCallBack;
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                isWorking = true;
                try {
                    queryAllNoteFileOnCurThread();
                    List<NoteInfo> allLocalNotes = MyApplication.getInstance().getDatabaseUtil().getAllNote(2, 1);
                    // Starts from every drive file and removes those already known locally, plus
                    // the .txt files. What is left is the set of notes to import as new.
                    List<DriveFile> needDownloadDriveNotes = new ArrayList<>(driveNoteFiles);
                    DriveFile dirDriveNote = null;
                    // The loop walks backward and keeps going after a .txt match. With several
                    // .txt files, the one closest to the front of the list ends up in
                    // dirDriveNote.
                    for (int i = driveNoteFiles.size() - 1; i >= 0; i--) {
                        DriveFile driveNote = needDownloadDriveNotes.get(i);
                        if (!driveNote.getFileName().endsWith(".txt")) {
                            for (NoteInfo noteInfo : allLocalNotes) {
                                if (driveNote.getCreateTime() == noteInfo.getCreateTime() / 1000 * 1000) {
                                    needDownloadDriveNotes.remove(driveNote);
                                    break;
                                }
                            }
                        } else {
                            dirDriveNote = driveNote;
                            needDownloadDriveNotes.remove(i);
                        }
                    }

                    // total = new downloads + matched notes whose drive update time is newer than
                    // the local one cut to seconds. For example, a drive time of 13000 against a
                    // local 12999 counts, because 12999 becomes 12000.
                    int total = needDownloadDriveNotes.size();
                    for (NoteInfo localNote : allLocalNotes) {
                        for (DriveFile driveNote : driveNoteFiles) {
                            if (driveNote.getCreateTime() == localNote.getCreateTime() / 1000 * 1000) {
                                if (driveNote.getUpdateTime() > localNote.getUpdateTime() / 1000 * 1000) {
                                    total++;
                                }
                                break;
                            }
                        }
                    }
                    int i = 0;
                    // Reused for the metadata lookup of each file. The request asks for a download
                    // link (dlink) for one fs_id passed as a JSON array, such as "[123]".
                    BaiduFileInfoBeen baiduFileInfoBeen;
                    for (NoteInfo noteInfo : allLocalNotes) {
                        for (DriveFile driveNote : driveNoteFiles) {
                            if (driveNote.getCreateTime() == noteInfo.getCreateTime() / 1000 * 1000) {
                                if (driveNote.getUpdateTime() > noteInfo.getUpdateTime() / 1000 * 1000) {
                                    i++;
                                    onDataCallBack.onCallBack(new DriveProgress(total, i, noteInfo));
                                    // A missing list, an empty list or an empty dlink skips the
                                    // note quietly. The progress count still advances for it.
                                    baiduFileInfoBeen = mBaiduDriveService.getBaiduPanApi().getFileInfo("filemetas", mAccessToken, "[" + driveNote.getBdId() + "]", 1).blockingFirst();
                                    if (baiduFileInfoBeen != null && baiduFileInfoBeen.getList() != null &&
                                            baiduFileInfoBeen.getList().size() > 0 && !StringUtils.isNullOrEmpty(baiduFileInfoBeen.getList().get(0).getDlink())) {
                                        // The download link only works with the access token
                                        // appended as a query parameter.
                                        String downloadUrl = baiduFileInfoBeen.getList().get(0).getDlink() + "&access_token=" + mAccessToken;
                                        // The temp directory is emptied before each download,
                                        // because every note reuses the same temp.ahn path.
                                        CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(MyApplication.getInstance())));
                                        String filePath = CacheUtil.getShareTempPath(MyApplication.getInstance()) + "temp.ahn";
                                        downloadFile(downloadUrl, filePath, driveNote.getSize());
                                        // Imports into the existing noteInfo, so the local note is
                                        // updated in place and not duplicated.
                                        ShareUtil.importNote(MyApplication.getInstance(), filePath, noteInfo, false);
                                        LogUtil.e(TAG, "更新了云端的**到本地------" + driveNote.getFileName());
                                    }
                                }
                                break;
                            }
                        }

                    }
                    // Imports notes that exist only on the drive. The progress entry has no
                    // NoteInfo, because the note is not known until it is imported.
                    for (DriveFile driveNote : needDownloadDriveNotes) {
                        i++;
                        onDataCallBack.onCallBack(new DriveProgress(total, i, null));
                        baiduFileInfoBeen = mBaiduDriveService.getBaiduPanApi().getFileInfo("filemetas", mAccessToken, "[" + driveNote.getBdId() + "]", 1).blockingFirst();
                        if (baiduFileInfoBeen != null && baiduFileInfoBeen.getList() != null &&
                                baiduFileInfoBeen.getList().size() > 0 && !StringUtils.isNullOrEmpty(baiduFileInfoBeen.getList().get(0).getDlink())) {
                            String downloadUrl = baiduFileInfoBeen.getList().get(0).getDlink() + "&access_token=" + mAccessToken;
                            CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(MyApplication.getInstance())));
                            String filePath = CacheUtil.getShareTempPath(MyApplication.getInstance()) + "temp.ahn";
                            downloadFile(downloadUrl, filePath, driveNote.getSize());
                            NoteInfo noteInfo = ShareUtil.importNote(MyApplication.getInstance(), filePath, null, false);
                            // Status 1 marks the imported note as synced. It is saved before the
                            // next file is fetched.
                            noteInfo.setStatus(1);
                            MyApplication.getInstance().getDatabaseUtil().updateNote(noteInfo, false, false);
                            LogUtil.e(TAG, "下载了云端的------" + driveNote.getFileName());
                        }
                    }
                    // Removes the last temp.ahn before dir.txt is fetched into the same directory.
                    CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(MyApplication.getInstance())));


                    if (dirDriveNote != null) {
                        baiduFileInfoBeen = mBaiduDriveService.getBaiduPanApi().getFileInfo("filemetas", mAccessToken, "[" + dirDriveNote.getBdId() + "]", 1).blockingFirst();
                        if (baiduFileInfoBeen != null && baiduFileInfoBeen.getList() != null &&
                                baiduFileInfoBeen.getList().size() > 0 && !StringUtils.isNullOrEmpty(baiduFileInfoBeen.getList().get(0).getDlink())) {
                            String downloadUrl = baiduFileInfoBeen.getList().get(0).getDlink() + "&access_token=" + mAccessToken;
                            CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(MyApplication.getInstance())));
                            File dirFile = new File(CacheUtil.getShareTempPath(MyApplication.getInstance()) + "dir.txt");
                            downloadFile(downloadUrl, dirFile.getAbsolutePath(), dirDriveNote.getSize());
                            String dirS = CacheUtil.fileToString(dirFile.getAbsolutePath());
                            // The directory table is rebuilt only when dir.txt parses to a list. A
                            // null parse result leaves the local directories unchanged.
                            List<DirInfo> oslite_dir = JacksonUtil.json2list(dirS, DirInfo.class);
                            if (oslite_dir != null) {
                                MyApplication.getInstance().getDatabaseUtil().updateDirTb(oslite_dir);
                            }
                            // Runs after the directory update so that notes whose directory is no
                            // longer present can be found by findOrphanNote.
                            for (NoteInfo ossNote : MyApplication.getInstance().getDatabaseUtil().getAllNote(2, 1)) {
                                MyApplication.getInstance().getDatabaseUtil().findOrphanNote(ossNote);
                            }
                        }

                    }
                    // Lists the folder again so listeners see the final drive state.
                    queryAllNoteFileOnCurThread();
                } catch (Exception e) {
                    e.printStackTrace();
                    isWorking = false;
                    onDataCallBack.onCallBack(new DriveProgress(-1));
                    mOnDataCallBack = null;
                    queryAllNoteFileOnCurThread();
                    return;
                } catch (Throwable e) {
                    isWorking = false;
                    onDataCallBack.onCallBack(new DriveProgress(-1));
                    mOnDataCallBack = null;
                    queryAllNoteFileOnCurThread();
                    throw e;
                }
                isWorking = false;
                onDataCallBack.onCallBack(new DriveProgress(1));
                mOnDataCallBack = null;
            }
        });
    }

    /**
     * Only checks for an access token. It does not check whether the token is still valid on the
     * server.
     */
    @Override
    public boolean isLogin() {
        return !StringUtils.isNullOrEmpty(mAccessToken);
    }

    @Override
    public boolean isWorking() {
        return isWorking;
    }


    /**
     * Gets new tokens with the refresh_token grant. It does nothing while another auth request is
     * pending, when no activity is set, or when no refresh token is stored.
     */
    @Override
    public void refreshToken() {
        if (isLogging) {
            return;
        }
        if (activity != null) {
            // A refresh happens only when more than one hour has passed since the last login or
            // refresh. For example, a call 3,599,999 ms after loginTime does nothing, while one
            // 3,600,001 ms after goes ahead.
            if (System.currentTimeMillis() - loginTime > 3600 * 1000) {
                if (!StringUtils.isNullOrEmpty(mRefreshToken)) {
                    // Set only while a request is out; its callbacks clear it.
                    isLogging = true;
                    activity.getPresenter().addDisposable(mBaiduDriveService.getBaiduDriveApi().refreshToken("refresh_token", mRefreshToken, mAppkey, mSecretkey), new BaseObserver<BaiduRefreshToken>() {
                        @Override
                        public void onSuccess(BaiduRefreshToken baiduRefreshToken) {
                            // A non-null response replaces both tokens. The refresh token in the
                            // reply is stored too, so the next refresh uses that new value.
                            if (baiduRefreshToken != null) {
                                mAccessToken = baiduRefreshToken.getAccess_token();
                                mRefreshToken = baiduRefreshToken.getRefresh_token();
                                SPUtil.putString(SPKey.BAIDU_REFRESH_TOKEN, baiduRefreshToken.getRefresh_token());
                                SPUtil.putString(SPKey.BAIDU_AC_TOKEN, baiduRefreshToken.getAccess_token());
                                isLogging = false;
                                if (activity instanceof DriveSettingActivity) {
                                    ((DriveSettingActivity) activity).initState();
                                }
                                loginTime = System.currentTimeMillis();
                                checkLordalixAppDirExist();
                            } else {
                                SPUtil.putString(SPKey.BAIDU_AC_TOKEN, "");
                                SPUtil.putString(SPKey.BAIDU_REFRESH_TOKEN, "");
                                mAccessToken = "";
                                mRefreshToken = "";
                                isLogging = false;
                            }
                        }

                        // Failure clears both tokens, so isLogin turns false and the user must
                        // authorize again.
                        @Override
                        public void error(Throwable e) {
                            SPUtil.putString(SPKey.BAIDU_AC_TOKEN, "");
                            SPUtil.putString(SPKey.BAIDU_REFRESH_TOKEN, "");
                            mAccessToken = "";
                            mRefreshToken = "";
                            activity.showToast(activity.getString(R.string.login_error));
                            isLogging = false;
                        }
                    });
                }
            }
        }

    }

    @Override
    public boolean isNetworkError() {
        return isNetworkError;
    }

    /**
     * The app folder is looked up under /apps by its exact name, LordalixNote. A create is tried only
     * when errno is 0, the folder is absent, and no folder was found earlier.
     */
    public void checkLordalixAppDirExist() {
        if (activity != null) {
            // Lists /apps asynchronously through the activity's presenter. The result arrives on
            // the observer and not in this call.
            activity.getPresenter().addDisposable(mBaiduDriveService.getBaiduPanApi().getFileList("list", mAccessToken, "/apps"),
                    new BaseObserver<BaiduFileListBeen>() {
                        @Override
                        public void onSuccess(BaiduFileListBeen baiduFileListBeen) {
                            // A nonzero errno neither sets the folder nor creates it, so nothing
                            // is listed in that case.
                            if (baiduFileListBeen.getErrno() == 0) {
                                for (BaiduFileListBeen.ListDTO dto : baiduFileListBeen.getList()) {
                                    if (dto.getServer_filename() != null && dto.getServer_filename().equals("LordalixNote")) {
                                        mLordalixAppDir = new DriveFile(dto);
                                        // Listing starts as soon as the folder is found, and the
                                        // scan stops at the first entry with that name.
                                        queryAllNoteFiles();
                                        break;
                                    }
                                }
                                // mLordalixAppDir is never cleared, so once set, this create is
                                // skipped for the life of this object.
                                if (mLordalixAppDir == null) {
                                    createLordalixDir();
                                }
                            }
                        }

                        @Override
                        public void error(Throwable e) {
                            LogUtil.e(e.getMessage());
                        }
                    });
        }
    }

    /**
     * Creates /apps/LordalixNote through the create method. Without an activity, no request is
     * sent.
     */
    public void createLordalixDir() {
        if (activity != null) {
            RequestBody path = RequestBody.create(MediaType.parse("multipart/form-data"), "/apps/LordalixNote");
            RequestBody rType = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
            RequestBody isDir = RequestBody.create(MediaType.parse("multipart/form-data"), "0");

            activity.getPresenter().addDisposable(mBaiduDriveService.getBaiduPanApi().createFileDir("create", mAccessToken, path, rType, isDir),
                    new BaseObserver<BaiduCreateDirBeen>() {
                        @Override
                        public void onSuccess(BaiduCreateDirBeen baiduCreateDirBeen) {
                            // The new folder is recorded from the returned fs_id, and the listing
                            // starts only when errno is 0. Errors are printed only, which leaves
                            // mLordalixAppDir null, so a later check will try again.
                            if (baiduCreateDirBeen.getErrno() == 0) {
                                mLordalixAppDir = new DriveFile();
                                mLordalixAppDir.setFileName("LordalixNote");
                                mLordalixAppDir.setBdId(baiduCreateDirBeen.getFs_id());
                                queryAllNoteFiles();
                            }
                        }

                        @Override
                        public void error(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Async listing of the app folder. Results land on the observer, and errno 0 is required
     * before driveNoteFiles is replaced.
     */
    public void queryAllNoteFiles() {
        if (activity != null) {
            activity.getPresenter().addDisposable(mBaiduDriveService.getBaiduPanApi().getFileList("list", mAccessToken, "/apps/LordalixNote"),
                    new BaseObserver<BaiduFileListBeen>() {
                        @Override
                        public void onSuccess(BaiduFileListBeen baiduFileListBeen) {
                            if (baiduFileListBeen.getErrno() == 0) {
                                // A nonzero errno keeps the previous list, but the event below is
                                // still posted.
                                driveNoteFiles = new ArrayList<>();
                                for (BaiduFileListBeen.ListDTO dto : baiduFileListBeen.getList()) {
                                    driveNoteFiles.add(new DriveFile(dto));
                                }
                            }
                            isNetworkError = false;
                            // Event 6 tells subscribers that the listing attempt finished, whether
                            // or not the list changed.
                            EventBus.getDefault().post(new SimpleEvent<>(6));
                        }

                        // Only a transport or parse error sets isNetworkError. An errno reply
                        // counts as reachable.
                        @Override
                        public void error(Throwable e) {
                            isNetworkError = true;
                            LogUtil.e(e.getMessage());
                        }
                    });
        }
    }

    /**
     * Blocking version of queryAllNoteFiles for use inside executor jobs. A failed request throws
     * out of blockingFirst to the caller.
     */
    public void queryAllNoteFileOnCurThread() {
        BaiduFileListBeen baiduFileListBeen = mBaiduDriveService.getBaiduPanApi().getFileList("list", mAccessToken, "/apps/LordalixNote").blockingFirst();
        if (baiduFileListBeen.getErrno() == 0) {
            // The list is built fully before it is assigned, so the field never points to a
            // half-filled list.
            List<DriveFile> files = new ArrayList<>();
            for (BaiduFileListBeen.ListDTO dto : baiduFileListBeen.getList()) {
                files.add(new DriveFile(dto));
            }
            driveNoteFiles = files;
        }
        isNetworkError = false;
        EventBus.getDefault().post(new SimpleEvent<>(6));
    }


    /**
     * Streams a URL into filePath and throws IOException on a non-2xx status. The size argument is
     * not read.
     */
    public void downloadFile(String url, String filePath, long size) throws IOException {
        // Each call builds its own connection pool and client. The 8-hour read, write and call
        // timeouts allow very large files over slow links.
        ConnectionPool connectionPool = new ConnectionPool(1000, 30, TimeUnit.MINUTES);

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(8 * 60 * 60 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(8 * 60 * 60 * 1000, TimeUnit.MILLISECONDS)
                .callTimeout(8 * 60 * 60 * 1000, TimeUnit.MILLISECONDS)
                .connectionPool(connectionPool).build();
        // The pan.baidu.com User-Agent header is sent with every download request.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "pan.baidu.com")
                .get()
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("download failed: " + response.code());
            }
            int total = 0;
            InputStream is = response.body().byteStream();//获取下载返回的inputStream
            // An existing file at filePath is overwritten. Data is copied in reads of up to 1024
            // bytes until the stream ends.
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                byte[] buf = new byte[1024];
                int len = -1;

                while ((len = is.read(buf)) != -1) {
                    LogUtil.e(total / 1000 + "mb");
                    fos.write(buf, 0, len);
                    total++;
                }
            }
        }

    }

    /**
     * Uploads a local file to the app folder in three steps: precreate with the MD5 list of its
     * parts, upload each part, then a create call that merges them. Any errno other than 0 from
     * precreate or create throws.
     */
    public void uploadFile(String filePath, NoteInfo noteInfo) throws Exception {
        // CacheUtil splits the file into part files, and each part's MD5 goes, in order, into
        // block_list.
        List<String> fileList = CacheUtil.splitBaiduFile(filePath);
        List<String> blockList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            blockList.add(CacheUtil.getFileMD5(fileList.get(i)));
        }
        String blockListStr = new Gson().toJson(blockList);
        // Notes are stored as <desc>.ahn, and a null note means the directory file dir.txt.
        String uploadPath = "/apps/LordalixNote/" + (noteInfo != null ? noteInfo.getDesc() + ".ahn" : "dir.txt");
        RequestBody path = RequestBody.create(MediaType.parse("multipart/form-data"), uploadPath);
        // The size sent is the whole file's length, not the length of one part.
        RequestBody size = RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath).length() + "");
        RequestBody isdir = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        RequestBody blocklist = RequestBody.create(MediaType.parse("multipart/form-data"), blockListStr);
        RequestBody autoinit = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        // A note overwrites only its own copy of the same name; where another file holds the name,
        // the drive renames the upload.
        String replace = noteInfo != null ? "1" : "3";
        // Sets rtype to 3 when a drive file has this note's whole-second creation time and exactly
        // the same path.
        for (DriveFile driveFile : driveNoteFiles) {
            if (noteInfo != null && driveFile.getCreateTime() == noteInfo.getCreateTime() / 1000 * 1000
                    && uploadPath.equals("/apps/LordalixNote/" + driveFile.getFileName())) {
                replace = "3";
            }
        }
        RequestBody rType = RequestBody.create(MediaType.parse("multipart/form-data"), replace);
        RequestBody localctime = null;
        RequestBody localmtime = null;
        BaiduCreateUploadTaskBeen baiduCreateUploadTaskBeen;
        // Times are sent in seconds. For example, a creation time of 12345 ms is sent as "12".
        if (noteInfo != null) {
            localctime = RequestBody.create(MediaType.parse("multipart/form-data"), noteInfo.getCreateTime() / 1000 + "");
            localmtime = RequestBody.create(MediaType.parse("multipart/form-data"), noteInfo.getUpdateTime() / 1000 + "");
            baiduCreateUploadTaskBeen = mBaiduDriveService.getBaiduPanApi().createUploadTask("precreate", mAccessToken, path, size, isdir, blocklist, autoinit, rType, localctime, localmtime).blockingFirst();
        } else {
            baiduCreateUploadTaskBeen = mBaiduDriveService.getBaiduPanApi().createUploadTask("precreate", mAccessToken, path, size, isdir, blocklist, autoinit, rType).blockingFirst();
        }

        // A null precreate response is treated the same as a nonzero errno.
        if (baiduCreateUploadTaskBeen != null && baiduCreateUploadTaskBeen.getErrno() == 0) {
            BaiduItemUploadBeen baiduItemUploadBeen = null;
            for (int i = 0; i < fileList.size(); i++) {
                File fileItem = new File(fileList.get(i));
                RequestBody item = RequestBody.create(MediaType.parse("multipart/form-data"), fileItem);
                MultipartBody.Part file = MultipartBody.Part.createFormData("file", fileItem.getName(), item);
                // Parts are sent in order, with partseq equal to their index starting from 0. Each
                // uses the uploadid from precreate, and each part response is replaced by the
                // next.
                baiduItemUploadBeen = mBaiduDriveService.getBaiduPcsApi().uploadItem("upload", mAccessToken, "tmpfile", uploadPath, baiduCreateUploadTaskBeen.getUploadid(), i, file).blockingFirst();
            }
            RequestBody uploadid = RequestBody.create(MediaType.parse("multipart/form-data"), baiduCreateUploadTaskBeen.getUploadid());
            BaiduMergetFileBeen baiduMergetFileBeen;
            // The create call must repeat the precreate fields. localctime being null marks the
            // dir.txt upload, which is sent without times.
            if (localctime == null) {
                baiduMergetFileBeen = mBaiduDriveService.getBaiduPanApi().mergeFile("create", mAccessToken, path, size, isdir, blocklist, uploadid, rType).blockingFirst();
            } else {
                baiduMergetFileBeen = mBaiduDriveService.getBaiduPanApi().mergeFile("create", mAccessToken, path, size, isdir, blocklist, uploadid, rType, localctime, localmtime).blockingFirst();
            }
            // A merge reply that is missing or has a nonzero errno fails the whole upload.
            if (baiduMergetFileBeen == null || baiduMergetFileBeen.getErrno() != 0) {
                throw new Exception("upload error");
            }
        } else {
            throw new Exception("upload error");
        }
    }

    /**
     * Fixed identifier for this drive backend.
     */
    @Override
    public String getDriveName() {
        return "baidu";
    }


}
