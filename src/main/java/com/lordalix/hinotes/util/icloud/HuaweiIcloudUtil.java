/*
 * Signs the user in with a Huawei ID, turns the returned access token into a DriveCredential, and
 * uses it to keep local notes in sync with one Drive folder. When a sign-in result arrives, init
 * queues a check that finds or creates the folder and then lists its files into driveNoteFiles;
 * later steps read that folder id and that list. Upload and download each re-list the folder and
 * pair local notes with drive files by creation time. They push or pull whichever side has the
 * later update time, transfer notes with no partner, and then exchange a dir.txt file of directory
 * records. The callback given to either is kept in mOnDataCallBack until the run ends, so
 * driveLogout can notify it mid-run.
 */
package com.lordalix.hinotes.util.icloud;

import android.Manifest;
import android.content.Intent;


import com.huawei.cloud.base.auth.DriveCredential;
import com.huawei.cloud.base.http.FileContent;
import com.huawei.cloud.base.util.DateTime;
import com.huawei.cloud.base.util.StringUtils;
import com.huawei.cloud.services.drive.Drive;
import com.huawei.cloud.services.drive.model.About;
import com.huawei.cloud.services.drive.model.File;
import com.huawei.cloud.services.drive.model.FileList;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthAPIManager;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.DriveFile;
import com.lordalix.hinotes.been.DriveProgress;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.util.LogUtil;
import com.lordalix.hinotes.util.ShareUtil;
import com.lordalix.hinotes.util.SingleThreadExecutor;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.JacksonUtil;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Syncs local notes with a "LordalixNote" folder in the user's Huawei Drive. All drive work runs as
 * tasks on one SingleThreadExecutor, and results come back through OnDataCallBack as DriveProgress
 * values: -1 for failure or logout, -2 for no free space, 1 for done, and (total, count, note)
 * while working.
 */
public class HuaweiIcloudUtil implements DriveItf {

    private static final String TAG = "LordalixHuaweiDrive";

    /**
     * Request code passed to startActivityForResult in driveLogin; onActivityResult only acts on
     * results that carry this same code.
     */
    public static final int REQUEST_SIGN_IN_LOGIN = 20230210;


    /**
     * Used both as the Context for every Drive built in buildDrive and as the host that launches
     * the sign-in screen and shows toasts, so setActivity must be called before driveLogin or any
     * drive task.
     */
    BaseActivity activity;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Built by init from the union id and token; buildDrive reads it for every request, and
     * driveLogout sets it to null.
     */
    private DriveCredential mCredential;

    /**
     * Holds the latest sign-in token. isLogin treats null or empty as logged out, and refreshAT
     * hands this field back, so a later sign-in updates what the credential sends.
     */
    private String accessToken;
    /**
     * Keys carry the leading dot because mimeType() cuts the suffix from the last dot, dot
     * included.
     */
    private final static Map<String, String> MIME_TYPE_MAP = new HashMap<String, String>();
    // 文件数据
    private File mLordalixAppDir;
    /**
     * Replaced as a whole list by each folder query and never edited in place; it stays null until
     * the first query finishes.
     */
    private List<DriveFile> driveNoteFiles;
    /**
     * Set at the start of an upload or download and cleared just before its final report, so it is
     * non-null only while a run is in flight.
     */
    OnDataCallBack mOnDataCallBack;

    /**
     * Set only when init returns 0 after a sign-in; refreshToken measures the token's age from it.
     */
    long loginTime;
    /**
     * Every drive task in this class is submitted here, so folder checks, queries, syncs and
     * deletes are all handed to this one executor.
     */
    SingleThreadExecutor singleThreadExecutor;
    /**
     * Raised when the sign-in screen is launched and lowered when its result arrives, so a second
     * driveLogin call cannot open a second sign-in screen meanwhile.
     */
    boolean isLogining = false;
    /**
     * Set to true by any IOException in a drive task and back to false only when a folder query
     * completes, so it reports the outcome of the most recent query.
     */
    boolean isNetworkError = false;

    static {
        MIME_TYPE_MAP.put(".doc", "application/msword");
        MIME_TYPE_MAP.put(".jpg", "image/jpeg");
        MIME_TYPE_MAP.put(".mp3", "audio/x-mpeg");
        MIME_TYPE_MAP.put(".mp4", "video/mp4");
        MIME_TYPE_MAP.put(".pdf", "application/pdf");
        MIME_TYPE_MAP.put(".png", "image/png");
        MIME_TYPE_MAP.put(".txt", "text/plain");
        MIME_TYPE_MAP.put(".ahn", "application/zip");
        MIME_TYPE_MAP.put(".ahns", "application/zip");

    }

    /**
     * Only the executor is created here; the activity arrives later through setActivity and the
     * credential after sign-in.
     */
    public HuaweiIcloudUtil() {
        singleThreadExecutor = new SingleThreadExecutor();
    }


    @Override
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void driveLogin() {
       // A sign-in already pending makes this call a no-op until onActivityResult clears the flag.
       if (isLogining){
           return;
       }
        // Requests the three drive scopes plus the base ID scope; the access token obtained for
        // them is what the Drive requests are sent with.
        List<Scope> scopeList = new ArrayList<>();
        scopeList.add(new Scope("https://www.huawei.com/auth/drive"));
        scopeList.add(new Scope("https://www.huawei.com/auth/drive.file"));
        scopeList.add(new Scope("https://www.huawei.com/auth/drive.appdata"));
        scopeList.add(HuaweiIdAuthAPIManager.HUAWEIID_BASE_SCOPE);

        // setAccessToken and setIdToken ask for the tokens to be returned in the sign-in result,
        // which is where onActivityResult reads the access token.
        HuaweiIdAuthParams mHuaweiIdAuthParams =
                new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                        .setAccessToken()
                        .setIdToken()
                        .setScopeList(scopeList)
                        .createParams();

        HuaweiIdAuthService mService = HuaweiIdAuthManager.getService(activity, mHuaweiIdAuthParams);
        activity.startActivityForResult(mService.getSignInIntent(), REQUEST_SIGN_IN_LOGIN);
        // Raised only after the intent has been launched, so a failure while building the request
        // leaves sign-in unblocked.
        isLogining = true;

    }

    @Override
    public void driveLogout() {
        // An empty token makes isLogin report false.
        accessToken = "";
        mCredential = null;
        // Copied to a local first because the executor thread may set mOnDataCallBack to null
        // between the null check and the call.
        OnDataCallBack callBack = mOnDataCallBack;
        if (callBack != null) {
            callBack.onCallBack(new DriveProgress(-1));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_SIGN_IN_LOGIN) {
            isLogining = false;
            // The intent carries the sign-in outcome; a failed task leads only to the login_failed
            // toast, and the token, credential and loginTime are left unchanged.
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);

            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                accessToken = huaweiAccount.getAccessToken();
                // init returns 0 once the credential is built and the folder check is queued, and
                // a non-zero value when the union id or token is empty; every non-zero value shows
                // the same login_failed toast.
                int ret = init(huaweiAccount.getUnionId(), accessToken, refreshAT);
                if (ret == 0) {
                    // Starts the age that refreshToken compares against, so a failed init does not
                    // move it.
                    loginTime = System.currentTimeMillis();
                } else if (900150003 == ret) {
                    activity.showToast(activity.getString(R.string.login_failed));
                } else {
                    activity.showToast(activity.getString(R.string.login_failed));
                }
            } else {
                activity.showToast(activity.getString(R.string.login_failed));
            }
        }
    }

    /**
     * The credential calls this whenever it wants a fresh token; it just returns the current
     * field, so a new token arrives only by signing in again through driveLogin.
     */
    private DriveCredential.AccessMethod refreshAT = new DriveCredential.AccessMethod() {
        @Override
        public String refreshToken() {
            return accessToken;
        }
    };

    public void queryAllNoteFiles() {
        // Runs the query on the executor so callers on the UI thread don't block on the network; a
        // failure only raises isNetworkError.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    queryAllNoteFilesOnCurThread();
                } catch (IOException e) {
                    e.printStackTrace();
                    isNetworkError = true;
                }
            }
        });

    }

    public void queryAllNoteFilesOnCurThread() throws IOException {
        // Only a null token stops the query here; it runs on the caller's thread, so it is meant
        // for use inside executor tasks.
        if (accessToken == null) {
            LogUtil.e(TAG, "please click 'Login'.");
            return;
        }
        // A new Drive is built from mCredential, so the query sends whatever token the credential
        // holds at this moment.
        Drive drive = buildDrive();
        // Lists only the non-folder files directly inside the app folder. mLordalixAppDir must
        // already be set by checkLordalixAppDirExist.
        String queryAllQueryParam = "mimeType != 'application/vnd.huawei-apps.folder' and '" + mLordalixAppDir.getId() + "' in parentFolder";
        FileList result = null;


        Drive.Files.List req = drive.files().list();
        // Pages are fetched until one holds any files or no cursor remains; result keeps only the
        // page the loop stopped on.
        do {
            result = req.setQueryParam(queryAllQueryParam).setPageSize(1000)
                    .setOrderBy("fileName")
                    .setFields("category,nextCursor,files(id,fileName,size,createdTime,editedTime)")
                    .setContainers("")
                    .execute();
            // A null page ends paging and leaves driveNoteFiles as an empty list below.
            if (result == null) {
                break;
            }
            if (result.getFiles().size() > 0 || StringUtils.isNullOrEmpty(result.getNextCursor())) {
                break;
            }

            req.setCursor(result.getNextCursor());
        } while (true);


        // Each File is wrapped in a DriveFile; a missing result or file list yields an empty list,
        // so later loops need no null check after a successful query.
        if (result != null && result.getFiles() != null) {
            List<File> sourceItems = result.getFiles();
            List<DriveFile> files = new ArrayList<>();
            for (File file : sourceItems) {
                files.add(new DriveFile(file));
            }
            driveNoteFiles = files;
        } else {
            driveNoteFiles = new ArrayList<>();
        }

        // Posted only after driveNoteFiles has been replaced, so any reader reacting to this event
        // sees the new list.
        EventBus.getDefault().post(new SimpleEvent<Integer>(6));
        // Reached only when no request above threw, which is what clears an earlier network error.
        isNetworkError = false;

    }

    /**
     * Runs once after each successful init and is the only place in this class that assigns an
     * existing folder to mLordalixAppDir.
     */
    public void checkLordalixAppDirExist() {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception in the task, including a missing credential, is caught below
                    // and only logged, so sign-in still succeeds without a folder.
                    if (accessToken == null) {
                        LogUtil.e(TAG, "please click 'Login'.");
                        return;
                    }
                    Drive drive = buildDrive();
                    FileList result = null;

                    Drive.Files.List req = drive.files().list();
                    LogUtil.e("MediaHttpInterceptor", "查询文件夹");
                    do {
                        // Searches the drive root for a folder named LordalixNote; at most ten
                        // entries are asked for per page.
                        result = req.setQueryParam("fileName = 'LordalixNote' and mimeType = 'application/vnd.huawei-apps.folder' and 'root' in parentFolder").setPageSize(10)
                                .setOrderBy("fileName")
                                .setFields("category,nextCursor,files(id,fileName,size)")
                                .setContainers("")
                                .execute();
                        if (result == null) {
                            break;
                        }
                        // Same paging rule as the note query: stop at the first page with any
                        // files or when no cursor is left.
                        if (result.getFiles().size() > 0 || StringUtils.isNullOrEmpty(result.getNextCursor())) {
                            break;
                        }

                        req.setCursor(result.getNextCursor());
                    } while (true);


                    // If several root folders are named LordalixNote, the first one returned is used.
                    if (result != null && result.getFiles().size() > 0) {
                        // queryAllNoteFiles queues the listing as a new executor task instead of
                        // running it inside this one.
                        mLordalixAppDir = result.getFiles().get(0);
                        queryAllNoteFiles();
                    } else {
                        mLordalixAppDir = null;
                    }
                    // When no folder is found, it is created here. createLordalixAppDirOnCurThread
                    // then queues the note query itself.
                    if (mLordalixAppDir == null) {
                        createLordalixAppDirOnCurThread();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "query error " + e.toString());
                }


            }
        });
    }

    /**
     * Runs on the caller's thread and expects a credential to be present; an IOException is only
     * printed, leaving mLordalixAppDir null.
     */
    public void createLordalixAppDirOnCurThread() {
        try {
            Drive drive = buildDrive();

            Map<String, String> appProperties = new HashMap<>();
            // Attaches a single fixed app setting to the folder; the folder is created without a
            // parent folder.
            appProperties.put("appProperties", "property");
            File file = new File();
            file.setFileName("LordalixNote")
                    .setMimeType("application/vnd.huawei-apps.folder")
                    .setAppSettings(appProperties);
            // The created folder returned by the server becomes the app folder, and its id is the
            // parent for every note upload.
            mLordalixAppDir = drive.files().create(file).execute();
            // Queues a listing of the new folder, which leaves driveNoteFiles as an empty list
            // when the folder is new.
            queryAllNoteFiles();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uploadToDrive(OnDataCallBack callBack) {
        // Stored before the task starts so driveLogout can notify this same callback if it runs
        // mid-upload.
        mOnDataCallBack = callBack;
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 查询空间
                    Drive.About.Get aboutGet = buildDrive().about().get();
                    // Asks for all fields so that storageQuota is present in the About response.
                    aboutGet.set("fields", "*");
                    About about = aboutGet.execute();
                    // A missing quota or a null size makes the cast or unboxing throw; the
                    // Exception handler below then reports -1.
                    About.StorageQuota storageQuota = (About.StorageQuota) about.get("storageQuota");
                    Long usedSpace = (Long) storageQuota.get("usedSpace");
                    Long userCapacity = (Long) storageQuota.get("userCapacity");
                    // Example: capacity 5,000,000 and used 5,000,000 give 0, so nothing is
                    // uploaded; the folder is still re-listed before -2 is reported.
                    if (userCapacity - usedSpace <= 0) {
                        try {
                            queryAllNoteFilesOnCurThread();
                        } catch (IOException e) {
                            isNetworkError = true;
                            e.printStackTrace();
                        }
                        mOnDataCallBack = null;
                        callBack.onCallBack(new DriveProgress(-2));
                        return;
                    }


                    // 查询服务器
                    queryAllNoteFilesOnCurThread();

                    // 查询本地笔记
                    List<NoteInfo> localNotes = MyApplication.getInstance().getDatabaseUtil().getAllNote(2, 1);

                    // 移除掉本地临时的同步笔记。建新笔记上传到服务器
                    List<NoteInfo> tempLocalNotes = new ArrayList<>(localNotes);

                    // Walks the copy backwards and drops every note whose creation time matches a
                    // drive file; what remains has no drive copy and is uploaded new.
                    for (int i=tempLocalNotes.size()-1;i>=0;i--){
                        NoteInfo noteInfo = tempLocalNotes.get(i);
                        for (DriveFile driveNoteFile:driveNoteFiles){
                            if (driveNoteFile.getCreateTime() == noteInfo.getCreateTime()){
                                tempLocalNotes.remove(noteInfo);
                                break;
                            }
                        }
                    }
                    // 寻找服务器的dir.txt
                    DriveFile dirTxtFile = null;

                    // Files are listed sorted by fileName, so the last .txt in the list is the one
                    // taken as dir.txt.
                    for (int i = driveNoteFiles.size() - 1; i >= 0; i--) {
                        DriveFile driveFile = driveNoteFiles.get(i);
                        if (driveFile.getFileName().endsWith(".txt")) {
                            dirTxtFile = driveFile;
                            break;
                        }

                    }

                    // 需要上传本地更换的个数
                    int amountLocalUpdate = 0;
                    // 需要上传新增的个数
                    int amountLocalNew = tempLocalNotes.size();
                    // Counts paired notes whose local update time is later than the drive's, using
                    // the same pairing as the upload loop below so the progress total matches.
                    for (NoteInfo noteInfo : localNotes) {
                        for (DriveFile driveNoteFile : driveNoteFiles) {
                            if (driveNoteFile.getCreateTime() == noteInfo.getCreateTime()) {
                                if (driveNoteFile.getUpdateTime() < noteInfo.getUpdateTime()) {
                                    amountLocalUpdate++;
                                }
                                break;
                            }
                        }
                    }
                    // Shared by both upload loops, so progress runs from 1 to the combined total.
                    int count = 0;

                    // 更新本地比云端新的笔记
                    for (NoteInfo noteInfo : localNotes) {
                        // Pairs by creation time because uploads store the note's creation time as
                        // the drive file's createdTime; only the first match is considered.
                        for (DriveFile driveNoteFile : driveNoteFiles) {
                            if (driveNoteFile.getCreateTime() == noteInfo.getCreateTime()) {
                                if (driveNoteFile.getUpdateTime() < noteInfo.getUpdateTime()) {
                                    // 更新本地顶替云端
                                    count++;
                                    // Example: 2 newer notes and 1 new note give a total of 3;
                                    // this loop reports (3,1) and (3,2) and the new-note loop
                                    // reports (3,3).
                                    callBack.onCallBack(new DriveProgress(amountLocalUpdate + amountLocalNew, count, noteInfo));
                                    // The note is packed from a copy into a local file, whose name
                                    // becomes the drive file name and whose suffix picks the MIME
                                    // type.
                                    String name = ShareUtil.packResourcesFile(MyApplication.getInstance(), noteInfo.copy(), true, true);
                                    java.io.File file = new java.io.File(name);
                                    Drive drive = buildDrive();
                                    FileContent mediaContent = new FileContent(null, file);
                                    File fileMetadata = new File();
                                    String mimeType = mimeType(file);
                                    File metadataToUpdate = fileMetadata.setFileName(file.getName())
                                            .setMimeType(mimeType)
                                            .setCreatedTime(new com.huawei.cloud.base.util.DateTime(noteInfo.getCreateTime()))
                                            .setEditedTime(new com.huawei.cloud.base.util.DateTime(noteInfo.getUpdateTime()))
                                            .setParentFolder(Collections.singletonList(mLordalixAppDir.getId()));
                                    // Overwrites the drive file with the same id, so the pairing
                                    // by creation time survives the update.
                                    Drive.Files.Update update = drive.files().update(driveNoteFile.getId(), metadataToUpdate, mediaContent);
                                    update.getMediaHttpUploader().setDirectUploadEnabled(false);
                                    File updatedFile = update.execute();
                                    if (updatedFile == null) {
                                        throw new Exception("update fail");
                                    }
                                    LogUtil.e(TAG, "更新了本地的**到云端------" + noteInfo.getDesc());
                                }
                                break;
                            }
                        }
                    }
                    // 上传新增笔记
                    for (NoteInfo noteInfo : tempLocalNotes) {
                        // Progress is reported before the upload, so a failure after this call
                        // leaves count one ahead of the finished uploads.
                        count++;
                        // The DriveProgress carries the note being uploaded, so a listener can
                        // show which note is in progress.
                        callBack.onCallBack(new DriveProgress(amountLocalUpdate + amountLocalNew, count, noteInfo));
                        Drive drive = buildDrive();
                        String name = ShareUtil.packResourcesFile(MyApplication.getInstance(), noteInfo.copy(), true, true);
                        java.io.File file = new java.io.File(name);
                        String mimeType = mimeType(file);
                        File fileMetadata = new File();
                        File metadataToUpdate = fileMetadata.setFileName(file.getName())
                                .setMimeType(mimeType)
                                .setCreatedTime(new com.huawei.cloud.base.util.DateTime(noteInfo.getCreateTime()))
                                .setEditedTime(new com.huawei.cloud.base.util.DateTime(noteInfo.getUpdateTime()))
                                .setParentFolder(Collections.singletonList(mLordalixAppDir.getId()));

                        Drive.Files.Create create = drive.files().create(metadataToUpdate, new FileContent(mimeType, file));
                        File createdFile = create.setFields("*").execute();
                        if (createdFile == null) {
                            // create fail
                            throw new Exception("update fail");
                        }
                        LogUtil.e(TAG, "上传了本地的------" + noteInfo.getDesc());
                    }

                    // 删除文件夹cache的share
                    CacheUtil.delFiles(new java.io.File(CacheUtil.getShareTempPath(MyApplication.getInstance())));
                    // 交换dir文件

                    java.io.File localDirTxtFile = new java.io.File(CacheUtil.getShareTempPath(MyApplication.getInstance()) + "dir.txt");
                    // Directory records are written as JSON to a local dir.txt inside the share
                    // temp folder, which was just emptied.
                    List<DirInfo> dirInfoList = MyApplication.getInstance().getDatabaseUtil().getDirInfoByStatue(1);
                    // This JSON file is what downloadToLocal later reads back and passes to
                    // updateDirTb.
                    CacheUtil.saveStringToFile(localDirTxtFile.getAbsolutePath(), JacksonUtil.obj2json(dirInfoList));
                    // No .txt in the listing means the first sync from this account, so dir.txt is
                    // created; otherwise the found file's content is replaced.
                    if (dirTxtFile == null) {
                        Drive drive = buildDrive();
                        String mimeType = mimeType(localDirTxtFile);
                        File fileMetadata = new File();
                        File metadataToUpdate = fileMetadata.setFileName(localDirTxtFile.getName())
                                .setMimeType(mimeType)
                                .setParentFolder(Collections.singletonList(mLordalixAppDir.getId()));
                        Drive.Files.Create create = drive.files().create(metadataToUpdate, new FileContent(mimeType, localDirTxtFile));
                        File createdFile = create.setFields("*").execute();
                        if (createdFile == null) {
                            // create fail
                            throw new Exception("update fail");
                        }
                    } else {
                        // Unlike note updates, dir.txt gets the current time as both created and
                        // edited time.
                        Drive drive = buildDrive();

                        FileContent mediaContent = new FileContent(null, localDirTxtFile);
                        File fileMetadata = new File();
                        String mimeType = mimeType(localDirTxtFile);
                        File metadataToUpdate = fileMetadata.setFileName(localDirTxtFile.getName())
                                .setMimeType(mimeType)
                                .setCreatedTime(new com.huawei.cloud.base.util.DateTime(System.currentTimeMillis()))
                                .setEditedTime(new com.huawei.cloud.base.util.DateTime(System.currentTimeMillis()))
                                .setParentFolder(Collections.singletonList(mLordalixAppDir.getId()));
                        // Updating by id keeps one dir.txt in the folder instead of adding another
                        // on each sync.
                        Drive.Files.Update update = drive.files().update(dirTxtFile.getId(), metadataToUpdate, mediaContent);
                        update.getMediaHttpUploader().setDirectUploadEnabled(false);
                        File updatedFile = update.execute();
                        if (updatedFile == null) {
                            throw new Exception("update fail");
                        }

                    }
                    // Re-lists the folder so driveNoteFiles reflects the uploads before success is
                    // reported.
                    queryAllNoteFilesOnCurThread();

                } catch (IOException e) {
                    e.printStackTrace();
                    isNetworkError = true;
                    // Failure paths also re-list, so driveNoteFiles reflects whatever uploads
                    // finished before the error.
                    try {
                        queryAllNoteFilesOnCurThread();
                    } catch (IOException e1) {
                        isNetworkError = true;
                        e1.printStackTrace();
                    }
                    // Cleared before the callback, so driveLogout during the callback does not
                    // send a second report to a finished run.
                    mOnDataCallBack = null;
                    callBack.onCallBack(new DriveProgress(-1));
                    return;
                } catch (Exception e) {
                    // Also catches the explicit "update fail" throws and any runtime failure,
                    // reporting them as -1 like a network error but without setting
                    // isNetworkError.
                    e.printStackTrace();
                    try {
                        queryAllNoteFilesOnCurThread();
                    } catch (IOException e1) {
                        isNetworkError = true;
                        e1.printStackTrace();
                    }
                    mOnDataCallBack = null;
                    callBack.onCallBack(new DriveProgress(-1));
                    return;
                } catch (Throwable e) {
                    // Errors are reported as -1 and then rethrown, so the final success report
                    // below is never reached.
                    try {
                        queryAllNoteFilesOnCurThread();
                    } catch (IOException e1) {
                        isNetworkError = true;
                        e1.printStackTrace();
                    }
                    mOnDataCallBack = null;
                    callBack.onCallBack(new DriveProgress(-1));
                    throw e;
                }
                // Reached only when no exception was thrown.
                mOnDataCallBack = null;
                callBack.onCallBack(new DriveProgress(1));


            }
        });

    }

    @Override
    public void downloadToLocal(OnDataCallBack callBack) {
        mOnDataCallBack = callBack;
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Mirrors the upload: re-list, pair by creation time, replace notes that are older
                // locally, import notes missing locally, then read dir.txt.
                try {

                    // 查询服务器
                    queryAllNoteFilesOnCurThread();

                    // 查询本地笔记
                    List<NoteInfo> localNotes = MyApplication.getInstance().getDatabaseUtil().getAllNote(2, 1);


                    // 移除掉本地不存在的同步笔记。云端新建笔记下载到本地
                    List<DriveFile> tempDriveNoteFiles = new ArrayList<>(driveNoteFiles);


                    // 寻找服务器的dir.txt
                    DriveFile dirTxtFile = null;

                    // Walking backwards means earlier steps only removed entries at higher
                    // positions, so index i in the copy still holds the same file as in
                    // driveNoteFiles.
                    for (int i = driveNoteFiles.size() - 1; i >= 0; i--) {
                        DriveFile driveFile = driveNoteFiles.get(i);
                        if (driveFile.getFileName().endsWith(".txt")) {
                            dirTxtFile = tempDriveNoteFiles.remove(i);
                            continue;
                        }
                        for (NoteInfo noteInfo : localNotes) {
                            if (driveFile.getCreateTime() == noteInfo.getCreateTime()) {
                                tempDriveNoteFiles.remove(driveFile);
                                break;
                            }
                        }

                    }

                    // 需要下载云端更换的个数
                    int amountDriveUpdate = 0;
                    // 需要下载新增的个数
                    int amountDriveNew = tempDriveNoteFiles.size();
                    // Counts paired notes whose drive update time is later than the local one;
                    // example: 1 such note plus 2 unpaired drive files gives a progress total of
                    // 3.
                    for (NoteInfo noteInfo : localNotes) {
                        for (DriveFile driveNoteFile : driveNoteFiles) {
                            if (driveNoteFile.getCreateTime() == noteInfo.getCreateTime()) {
                                if (driveNoteFile.getUpdateTime() > noteInfo.getUpdateTime()) {
                                    amountDriveUpdate++;
                                }
                                break;
                            }
                        }
                    }
                    // Shared by both download loops, so progress runs from 1 to the combined
                    // total.
                    int count = 0;

                    // 更新云端比本地新的笔记
                    for (NoteInfo noteInfo : localNotes) {
                        // Matches the pairing used by the count above, taking only the first drive
                        // file with the note's creation time.
                        for (DriveFile driveNoteFile : driveNoteFiles) {
                            if (driveNoteFile.getCreateTime() == noteInfo.getCreateTime()) {
                                if (driveNoteFile.getUpdateTime() > noteInfo.getUpdateTime()) {
                                    // 用云端顶替本地
                                    count++;

                                    // The local note being replaced is passed along so the
                                    // listener can show it.
                                    callBack.onCallBack(new DriveProgress(amountDriveUpdate + amountDriveNew, count, noteInfo));
                                    Drive driveService = buildDrive();
                                    Drive.Files.Get req = driveService.files().get(driveNoteFile.getId());
                                    // Requests bytes 0 through size-1, the whole file as reported
                                    // by the listing.
                                    req.getMediaHttpDownloader().setContentRange(0, driveNoteFile.getSize() - 1);
                                    // clean cache
                                    CacheUtil.delFiles(new java.io.File(CacheUtil.getShareTempPath(MyApplication.getInstance())));
                                    // Every download reuses the same temp path, which is why the
                                    // share folder is emptied before each one.
                                    String tempDir = CacheUtil.getShareTempPath(MyApplication.getInstance()) + "temp.ahn";
                                    // try-with-resources closes the stream before importNote reads
                                    // the file.
                                    try (FileOutputStream out = new FileOutputStream(new java.io.File(tempDir))) {
                                        req.executeContentAndDownloadTo(out);
                                    }
                                   // The existing local note is passed in so the import targets it
                                   // instead of adding a separate note.
                                   ShareUtil.importNote(MyApplication.getInstance(), tempDir, noteInfo, false);
                                    LogUtil.e(TAG, "更新了云端的**到本地------" + driveNoteFile.getFileName());
                                }
                                break;
                            }
                        }
                    }
                    // 下载新增笔记
                    for (DriveFile driveNoteFile : tempDriveNoteFiles) {
                        // Progress is reported before each download, continuing the count from the
                        // update loop.
                        count++;
                        // No local note exists yet, so the progress entry carries null.
                        callBack.onCallBack(new DriveProgress(amountDriveUpdate + amountDriveNew, count, null));
                        Drive driveService = buildDrive();
                        Drive.Files.Get req = driveService.files().get(driveNoteFile.getId());
                        req.getMediaHttpDownloader().setContentRange(0, driveNoteFile.getSize() - 1);
                        // clean cache
                        CacheUtil.delFiles(new java.io.File(CacheUtil.getShareTempPath(MyApplication.getInstance())));
                        String tempDir = CacheUtil.getShareTempPath(MyApplication.getInstance()) + "temp.ahn";
                        try (FileOutputStream out = new FileOutputStream(new java.io.File(tempDir))) {
                            req.executeContentAndDownloadTo(out);
                        }
                        // A null target asks importNote for a new note; its result is used right
                        // away below, so the import must yield a note.
                        NoteInfo noteInfo = ShareUtil.importNote(MyApplication.getInstance(), tempDir, null, false);
                        // Status is set to 1 and saved, which brings the imported note into later
                        // getAllNote(2, 1) reads.
                        noteInfo.setStatus(1);
                        MyApplication.getInstance().getDatabaseUtil().updateNote(noteInfo, false, false);
                        LogUtil.e(TAG, "下载了云端的------" + driveNoteFile.getFileName());
                    }
                    // 清除share文件夹
                    CacheUtil.delFiles(new java.io.File(CacheUtil.getShareTempPath(MyApplication.getInstance())));

                    // 用云端的 dir.txt 更新本地
                    if (dirTxtFile != null) {
                        // Runs only when the listing held a .txt file; otherwise local directory
                        // records stay untouched.
                        Drive driveService = buildDrive();
                        Drive.Files.Get req = driveService.files().get(dirTxtFile.getId());
                        req.getMediaHttpDownloader().setContentRange(0, dirTxtFile.getSize() - 1);
                        // clean cache
                        CacheUtil.delFiles(new java.io.File(CacheUtil.getShareTempPath(MyApplication.getInstance())));
                        // Written into the share temp folder, which is emptied just before so a
                        // stale dir.txt cannot be read.
                        java.io.File file = new java.io.File(CacheUtil.getShareTempPath(MyApplication.getInstance()) + "dir.txt");
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            req.executeContentAndDownloadTo(out);
                        }
                        String data = CacheUtil.fileToString(file.getAbsolutePath());
                        // A parse result of null leaves the directory table as it is.
                        List<DirInfo> driveDirList = JacksonUtil.json2list(data, DirInfo.class);
                        if (driveDirList != null) {
                            // 更新dir
                            MyApplication.getInstance().getDatabaseUtil().updateDirTb(driveDirList);
                        }

                        // Reads the notes again after the directory table has changed, so each one
                        // is checked against the new directories.
                        List<NoteInfo> normalNoteInfoList = MyApplication.getInstance().getDatabaseUtil().getAllNote(2, 1);
                        for (NoteInfo noteInfo : normalNoteInfoList) {
                            // 寻找孤儿笔记
                            MyApplication.getInstance().getDatabaseUtil().findOrphanNote(noteInfo);
                        }

                    }
                    // Re-lists the folder so driveNoteFiles reflects the current server state
                    // before success is reported.
                    queryAllNoteFilesOnCurThread();
                } catch (FileNotFoundException e) {
                    // A missing local file is treated like a network failure: the flag is raised,
                    // the folder re-listed and -1 reported.
                    e.printStackTrace();
                    isNetworkError = true;
                    try {
                        queryAllNoteFilesOnCurThread();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        isNetworkError = true;
                    }
                    // Cleared before the callback so a logout triggered from the callback does not
                    // report twice.
                    mOnDataCallBack = null;
                    callBack.onCallBack(new DriveProgress(-1));
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    isNetworkError = true;
                    try {
                        queryAllNoteFilesOnCurThread();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        isNetworkError = true;
                    }
                    mOnDataCallBack = null;
                    callBack.onCallBack(new DriveProgress(-1));
                    return;
                } catch (Throwable e) {
                    // Any other failure, runtime errors included, is reported as -1 and then
                    // rethrown, so the success report below is not reached.
                    try {
                        queryAllNoteFilesOnCurThread();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        isNetworkError = true;
                    }
                    mOnDataCallBack = null;
                    callBack.onCallBack(new DriveProgress(-1));
                    throw e;
                }
                // Reached only when no exception was thrown.
                mOnDataCallBack = null;
                callBack.onCallBack(new DriveProgress(1));



            }
        });
    }

    @Override
    public boolean isLogin() {
        // Only the token is checked, not mCredential or the app folder.
        return !StringUtils.isNullOrEmpty(accessToken);
    }

    @Override
    public boolean isWorking() {
        // Reports whether the executor still has work, so callers can check that no sync is
        // running before starting another.
        return !singleThreadExecutor.isFinish();
    }

    @Override
    public void refreshToken() {
        // 1,800,000 ms is 30 minutes. Example: signed in at t and called at t+31 min while logged
        // in, sign-in is started again; a logged-out user is never prompted here.
        if (System.currentTimeMillis() - loginTime > 1800000L&&isLogin()) {
            driveLogin();
        }
    }

    @Override
    public boolean isNetworkError() {
        return isNetworkError;
    }

    @Override
    public void deleteNote(NoteInfo note) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Re-lists first so the id looked up below is current rather than taken from a
                    // stale list.
                    queryAllNoteFilesOnCurThread();
                    if (driveNoteFiles != null){
                        for (DriveFile driveFile:driveNoteFiles){
                            // Deletes only the first drive file whose creation time matches the
                            // note; a note never uploaded leaves the drive unchanged.
                            if (driveFile.getCreateTime() == note.getCreateTime()){
                                buildDrive().files().delete(driveFile.getId()).execute();
                                break;
                            }
                        }
                    }
                } catch (IOException e) {
                    isNetworkError = true;
                    e.printStackTrace();

                }
            }
        });
    }


    /**
     * Returns 0 after building the credential and queueing the folder check; the folder check,
     * listing and any folder creation finish later on the executor.
     */
    public int init(String unionID, String accessToken, DriveCredential.AccessMethod refreshAT) {
        // Both values are required; an empty one returns 900150001 and leaves mCredential as it
        // was.
        if (StringUtils.isNullOrEmpty(unionID) || StringUtils.isNullOrEmpty(accessToken)) {
            return 900150001;
        }
        // The refresh method is what the credential calls for a new token; the token from sign-in
        // is set directly as its starting value.
        mCredential = new DriveCredential.Builder(unionID, refreshAT)
                .build()
                .setAccessToken(accessToken);

        // Queues the folder lookup on the executor; until it finishes, mLordalixAppDir may still
        // be null or from an earlier session.
        checkLordalixAppDirExist();
        return 0;
    }


    private String mimeType(java.io.File file) {
        // Returned for a null or missing file, a name without a dot, or an unknown suffix.
        String mimeType = "*/*";
        if (file == null || !file.exists()) {
            return mimeType;
        }
        if (file.getName().contains(".")) {
            String fileName = file.getName();
            String suffix = fileName.substring(fileName.lastIndexOf("."));
            if (MIME_TYPE_MAP.keySet().contains(suffix)) {
                mimeType = MIME_TYPE_MAP.get(suffix);
            }
        }
        return mimeType;
    }

    public Drive buildDrive() {
        // A fresh Drive per call picks up the current credential and activity; after driveLogout
        // the credential passed in is null.
        return new Drive.Builder(mCredential, activity).build();
    }

    @Override
    public List<DriveFile> getDriveNoteFiles() {
        // Returns the list object itself, which stays unchanged because queries replace the field
        // rather than edit the list.
        return driveNoteFiles;
    }

    @Override
    public String getDriveName() {
        return "huawei";
    }
}
