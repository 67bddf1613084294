/*
 * Syncs the app's notes with Google Drive through Google Sign-In and the Drive REST client.
 * driveLogin starts the sign-in screen; the hosting activity forwards the result to
 * onActivityResult, which calls initDrive to build the Drive service. initDrive then queues a task
 * that finds or creates the LordalixNote folder and lists the remote note files. uploadToDrive and
 * downloadToLocal queue sync tasks on the same executor: they match local notes to remote files by
 * create time, compare update times, report progress through OnDataCallBack and transfer packed
 * notes plus a dir.txt folder list. The executor tasks write driveNoteFiles, mLordalixAppDir,
 * isWorking and isNetworkError, and callers read them. setActivity must be called before login.
 */
package com.lordalix.hinotes.util.icloud;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.lordalix.hinotes.MyApplication;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GoogleDrive implements DriveItf{

    private static final String TAG = "LordalixGoogleDrive";
    /**
     * onActivityResult only acts on results carrying this code, so the hosting activity must
     * forward sign-in results with it unchanged.
     */
    public static final int REQUEST_CODE = 20220306;
    /**
     * This client is created in driveLogin. driveLogout calls signOut on it, so driveLogout
     * expects driveLogin to have run on this instance first.
     */
    private GoogleSignInClient mLoginClient;

    /**
     * isLogin treats a non-null service as signed in. initDrive builds it and driveLogout clears
     * it.
     */
    private Drive mGoogleDriveService;
    BaseActivity activity;
    /**
     * driveLogin and refreshToken set this flag. It is cleared by onActivityResult for
     * REQUEST_CODE and at the end of initDrive.
     */
    boolean isLogging = false;
    private GoogleSignInAccount mUserAccount;
    /**
     * Every uploadFile call uses this folder as the parent. The initDrive task sets it through
     * checkLordalixAppDirExist or createAppDir.
     */
    DriveFile mLordalixAppDir;
    /**
     * queryAllNoteFilesOnCurThread replaces this whole list. getDriveNoteFiles hands out the
     * current reference, so a caller may keep a list that a later query no longer uses.
     */
    List<DriveFile> driveNoteFiles = new ArrayList<>();
    /**
     * This is true only while the body of an upload or download task runs. Both tasks reset it in
     * their finally blocks.
     */
    boolean isWorking;
    /**
     * Set when the initDrive task fails with an IOException. Cleared after each listing that
     * finishes.
     */
    boolean isNetworkError = false;
    /**
     * initDrive, deleteNote, uploadToDrive and downloadToLocal run their Drive calls inside tasks
     * passed here, not on the caller's thread.
     */
    SingleThreadExecutor mSingleThreadExecutor = new SingleThreadExecutor();
    /**
     * driveLogin, createGoogleSignInClient and initDrive all use this activity, for the intent,
     * the sign-in client and the credential.
     */
    @Override
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void driveLogin() {
        // Prevents a second sign-in intent while one is pending. The flag is cleared when the
        // sign-in result arrives.
        if(isLogging){
            return;
        }
        isLogging = true;
        // A new client is built on every login, requesting the email and the drive.file scope.
        mLoginClient = createGoogleSignInClient();
        Intent signInIntent = mLoginClient.getSignInIntent();
        // The chosen account comes back asynchronously through the activity's onActivityResult,
        // not from this method.
        activity.startActivityForResult(signInIntent, REQUEST_CODE);
        LogUtil.e(TAG, "login");
    }

    /**
     * The drive.file scope limits access to files the app created or opened. initDrive requests
     * the same scope string for its credential.
     */
    private GoogleSignInClient createGoogleSignInClient() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .build();
        return GoogleSignIn.getClient(activity, signInOptions);
    }

    /**
     * Clears the session fields so isLogin returns false. If a sync callback is still registered,
     * it gets DriveProgress(-1), the same value a failed sync reports.
     */
    @Override
    public void driveLogout() {
        mLoginClient.signOut();
        mGoogleDriveService = null;
        mLoginClient = null;
        mUserAccount = null;
        mLordalixAppDir = null;
        mSingleThreadExecutor.destroy();

        if(mOnDataCallBack!=null)
            this.mOnDataCallBack.onCallBack(new DriveProgress(-1));

    }

    /**
     * isLogging is cleared for every REQUEST_CODE result, including a cancel or a failure, so
     * driveLogin can be tried again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == REQUEST_CODE) {
            isLogging = false;
            if (resultCode == Activity.RESULT_OK ) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(resultData);
                try {
                    // getResult throws ApiException when sign-in failed. In that case mUserAccount
                    // keeps its earlier value and initDrive is not called.
                    mUserAccount = task.getResult(ApiException.class);
                    initDrive();
                    Log.d(TAG, mUserAccount.getEmail());
                } catch (ApiException e) {
                    Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                }
            }
            else{
                Log.d(TAG, "GoogleSignIn failed "+resultCode);
            }

        }
    }

    /**
     * Called from onActivityResult and from refreshToken. isLogging is cleared right after the
     * bootstrap task is queued, not when that task finishes.
     */
    private void initDrive() {
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        activity, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        if(mUserAccount!=null){
            credential.setSelectedAccount(mUserAccount.getAccount());
            mGoogleDriveService =
                    new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setRootUrl(System.getProperty("hinotes.google.drive.url", Drive.DEFAULT_ROOT_URL))
                            .setApplicationName("Lordalix Note")
                            .build();
            mSingleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // On refreshToken the folder lookup is skipped if the folder is already
                        // known, but the note listing always runs again.
                        if(mLordalixAppDir==null){
                            checkLordalixAppDirExist();
                        }
                        queryAllNoteFilesOnCurThread();
                    } catch (IOException e) {
                        // The service stays built, so isLogin still returns true after this
                        // failure; only isNetworkError records it.
                        isNetworkError = true;
                        e.printStackTrace();
                    }
                }
            });

        }else{
            Log.d(TAG, "userAccount is null");
        }
        isLogging = false;
    }


    @Override
    public List<DriveFile> getDriveNoteFiles() {
        return driveNoteFiles;
    }

    /**
     * Matches on create time alone. The first matching remote file is deleted on Drive and removed
     * from the cached list, and the break stops the for-each right after that removal. If the
     * delete throws, the entry stays cached. With no match, nothing is done.
     */
    @Override
    public void deleteNote(NoteInfo noteInfo) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (DriveFile driveFile : driveNoteFiles) {
                    if(noteInfo.getCreateTime()==driveFile.getCreateTime()){
                        try {
                            deleteFile(driveFile.getId());
                            driveNoteFiles.remove(driveFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Re-lists Drive first so every comparison below uses fresh remote state. Changed notes, new
     * notes and then the folder list are uploaded, and the listing is refreshed at the end.
     */
    @Override
    public void uploadToDrive(OnDataCallBack callBack) {
        mOnDataCallBack = callBack;
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                isWorking = true;
                boolean succeeded = false;
                try {
                    queryAllNoteFilesOnCurThread();
                    List<NoteInfo> allLocalNote =  MyApplication.getInstance().getDatabaseUtil().getAllNote(2,1);
                    List<NoteInfo> localNotes = new ArrayList<>(allLocalNote);
                    // Walks backwards so removing an entry never shifts the entries not yet
                    // visited. Afterwards localNotes holds only the notes with no remote file of
                    // the same create time.
                    for (int i = localNotes.size() - 1; i >= 0; i--) {
                        NoteInfo noteInfo = localNotes.get(i);
                        for (DriveFile driveFile : driveNoteFiles) {
                            if(driveFile.getCreateTime()==noteInfo.getCreateTime()){
                                localNotes.remove(noteInfo);
                                break;
                            }
                        }
                    }

                    // Takes the .txt file nearest the end of the listing as the previous folder
                    // list. It is deleted only just before the new dir.txt is uploaded.
                    DriveFile deleteFile = null;
                    for (int i = driveNoteFiles.size() - 1; i >= 0; i--) {
                        DriveFile driveFile = driveNoteFiles.get(i);
                        if(driveFile.getFileName().endsWith(".txt")){
                            deleteFile = driveFile;
                            break;
                        }
                    }

                    //求出需要上传的笔记数目
                    int allCount = localNotes.size();
                    // Example: with 5 local notes, 3 of which have remote copies, localNotes holds
                    // 2. If 1 of those 3 has an older remote update time, allCount is 2 + 1 = 3
                    // and progress later runs 1, 2, 3.
                    for (NoteInfo allLocalNote1 : allLocalNote) {
                        for (DriveFile driveFile : driveNoteFiles) {
                            if(driveFile.getCreateTime()==allLocalNote1.getCreateTime()){
                                // The comparison is strict, so a note whose update time equals the
                                // remote one is not uploaded again.
                                if (driveFile.getUpdateTime() < allLocalNote1.getUpdateTime())
                                    allCount++;
                                break;
                            }
                        }

                    }

                    int progress = 0;
                    for (NoteInfo allLocalNote1 : allLocalNote) {
                        for (DriveFile driveFile : driveNoteFiles) {
                            if(driveFile.getCreateTime()==allLocalNote1.getCreateTime()){
                                if(driveFile.getUpdateTime()<allLocalNote1.getUpdateTime()){
                                    progress++;
                                    // Progress is reported before the note is packed, so the
                                    // callback learns which note is being processed before its
                                    // transfer.
                                    callBack.onCallBack(new DriveProgress(allCount,progress,allLocalNote1));
                                    String tempPath = ShareUtil.packResourcesFile(MyApplication.getInstance(), allLocalNote1.copy(),true,true);
                                    // The old remote copy is deleted before the new one is
                                    // uploaded. If the upload then throws, the note has no remote
                                    // copy and the task ends with DriveProgress(-1).
                                    deleteFile(driveFile.getId());
                                    uploadFile(tempPath,allLocalNote1);
                                    LogUtil.e(TAG,"更新了本地的**到云端"+"------"+allLocalNote1.getDesc());
                                }
                                break;
                            }
                        }

                    }


                    for (NoteInfo localNote : localNotes) {
                        progress++;
                        callBack.onCallBack(new DriveProgress(allCount,progress,localNote));
                        String tempPath = ShareUtil.packResourcesFile(MyApplication.getInstance(), localNote.copy(),true,true);
                        uploadFile(tempPath,localNote);
                        LogUtil.e(TAG,"上传了本地的"+"------"+localNote.getDesc());
                    }

                    //删除缓存
                    CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(MyApplication.getInstance())));
                    File dirTxt = new File(CacheUtil.getShareTempPath(MyApplication.getInstance()) + "dir.txt");
                    List<DirInfo> dirInfos = MyApplication.getInstance().getDatabaseUtil().getDirInfoByStatue(1);
                    CacheUtil.saveStringToFile(dirTxt.getAbsolutePath(), JacksonUtil.obj2json(dirInfos));
                    if(deleteFile!=null) deleteFile(deleteFile.getId());
                    // No note is passed, so uploadFile sets no created or modified time on
                    // dir.txt.
                    uploadFile(dirTxt.getAbsolutePath(),null);

                    // This listing picks up the ids of the files just uploaded and posts the
                    // EventBus event.
                    queryAllNoteFilesOnCurThread();
                    succeeded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isWorking = false;
                    if (succeeded) {
                        callBack.onCallBack(new DriveProgress(1));
                        mOnDataCallBack = null;
                    } else {
                        // refresh the file list before reporting the failure
                        try {
                            queryAllNoteFilesOnCurThread();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }finally {
                            callBack.onCallBack(new DriveProgress(-1));
                            mOnDataCallBack = null;
                        }
                    }

                }

            }
        });
    }

    /**
     * The mirror of uploadToDrive. Remote files with no local note are imported as new notes, and
     * local notes whose remote copy is newer are overwritten; the folder list is applied last.
     */
    @Override
    public void downloadToLocal(OnDataCallBack callBack) {
        mOnDataCallBack = callBack;
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                isWorking = true;
                boolean succeeded = false;
                try {
                    queryAllNoteFilesOnCurThread();
                    List<NoteInfo> allLocalNote =  MyApplication.getInstance().getDatabaseUtil().getAllNote(2,1);
                    List<DriveFile> driveNotes = new ArrayList<>(driveNoteFiles);

                    DriveFile deleteFile = null;
                    // Runs backwards so that removing entry i leaves entries 0..i-1, still to be
                    // visited, at their indices. There is no break, so with several .txt files the
                    // one nearest the start of the list ends up in deleteFile.
                    for (int i = driveNoteFiles.size() - 1; i >= 0; i--) {
                        DriveFile driveFile = driveNotes.get(i);
                        if(driveFile.getFileName().endsWith(".txt")){
                            deleteFile = driveFile;
                            driveNotes.remove(i);
                        }else{
                            for (NoteInfo noteInfo : allLocalNote) {
                                if(driveFile.getCreateTime()==noteInfo.getCreateTime()){
                                    driveNotes.remove(driveFile);
                                    break;
                                }
                            }
                        }

                    }

                    //求出需要更新的笔记数目
                    int allCount = driveNotes.size();
                    for (NoteInfo allLocalNote1 : allLocalNote) {
                        for (DriveFile driveFile : driveNoteFiles) {
                            if(driveFile.getCreateTime()==allLocalNote1.getCreateTime()){
                                if(driveFile.getUpdateTime()>allLocalNote1.getUpdateTime())
                                    allCount++;
                                break;
                            }
                        }

                    }

                    int progress = 0;
                    for (NoteInfo allLocalNote1 : allLocalNote) {
                        for (DriveFile driveFile : driveNoteFiles) {
                            if(driveFile.getCreateTime()==allLocalNote1.getCreateTime()){
                                if(driveFile.getUpdateTime()>allLocalNote1.getUpdateTime()){
                                    progress++;
                                    callBack.onCallBack(new DriveProgress(allCount,progress,allLocalNote1));
                                    //删除缓存
                                    CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(MyApplication.getInstance())));

                                    String tempPath = CacheUtil.getShareTempPath(MyApplication.getInstance())  + "temp.ahn";
                                    downloadFile(driveFile.getId(),tempPath);
                                    // The existing local note is passed as the import target, so
                                    // its contents are replaced from the downloaded package.
                                    ShareUtil.importNote(MyApplication.getInstance(),tempPath,allLocalNote1,false);
                                    LogUtil.e(TAG,"更新了云端的**到本地"+"------"+driveFile.getFileName());
                                }
                                break;
                            }
                        }

                    }


                    for (DriveFile driveNote : driveNotes) {
                        progress++;
                        // The note is passed as null because it is only known after importNote
                        // returns.
                        callBack.onCallBack(new DriveProgress(allCount,progress,null));
                        //删除缓存
                        CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(MyApplication.getInstance())));
                        String tempPath = CacheUtil.getShareTempPath(MyApplication.getInstance())  + "temp.ahn";
                        downloadFile(driveNote.getId(),tempPath);
                        // With a null target, importNote returns a new note. It is then given
                        // status 1 and saved through updateNote.
                        NoteInfo noteInfo = ShareUtil.importNote(MyApplication.getInstance(),tempPath,null,false);
                        noteInfo.setStatus(1);
                        MyApplication.getInstance().getDatabaseUtil().updateNote(noteInfo,false,false);
                        LogUtil.e(TAG,"下载了云端的"+"------"+driveNote.getFileName());
                    }
                    CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(MyApplication.getInstance())));
                    // The folder list is applied only when a .txt file was listed. If parsing
                    // returns null, the directory table is left unchanged.
                    if(deleteFile!=null){
                        CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(MyApplication.getInstance())));
                        File dirTxt = new File(CacheUtil.getShareTempPath(MyApplication.getInstance()) + "dir.txt");
                        downloadFile(deleteFile.getId(),dirTxt.getAbsolutePath());
                        List<DirInfo>dirInfos = JacksonUtil.json2list(CacheUtil.fileToString(dirTxt.getAbsolutePath()), DirInfo.class);
                        if(dirInfos!=null){
                            MyApplication.getInstance().getDatabaseUtil().updateDirTb(dirInfos);
                        }
                        // Notes are re-read after the imports, so findOrphanNote also visits the
                        // notes created above.
                        for (NoteInfo noteInfo : MyApplication.getInstance().getDatabaseUtil().getAllNote(2, 1)) {
                            MyApplication.getInstance().getDatabaseUtil().findOrphanNote(noteInfo);
                        }
                    }
                    queryAllNoteFilesOnCurThread();
                    succeeded = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    isWorking = false;
                    if (succeeded) {
                        callBack.onCallBack(new DriveProgress(1));
                        mOnDataCallBack = null;
                    } else {
                        // refresh the file list before reporting the failure
                        try {
                            queryAllNoteFilesOnCurThread();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }finally {
                            callBack.onCallBack(new DriveProgress(-1));
                            mOnDataCallBack = null;
                        }
                    }

                }

            }
        });
    }

    /**
     * Returns true as soon as initDrive builds the service, even if the folder lookup or the
     * listing later fails.
     */
    @Override
    public boolean isLogin() {
        return mGoogleDriveService!=null;
    }


    @Override
    public boolean isWorking() {
        return isWorking;
    }


    /**
     * The callback of the sync in progress. Each sync task clears it when it finishes, and
     * driveLogout notifies it if it is still set.
     */
    OnDataCallBack mOnDataCallBack;


    /**
     * Rebuilds the credential and the service for the stored account without showing the sign-in
     * screen. Does nothing if no account was ever signed in or a sign-in is pending.
     */
    @Override
    public void refreshToken() {
        if(isLogging) return;
        if(mUserAccount!=null){
            isLogging = true;
            initDrive();
        }
    }

    @Override
    public boolean isNetworkError() {
        return isNetworkError;
    }

    /**
     * Pages through the listing and compares names on the client side. It stops at the first match
     * or when there is no next page.
     */
    public void checkLordalixAppDirExist() throws IOException {
        List<File> googleFiles = new ArrayList<>();

        String pageToken = null;
        do {
            // This listing is not restricted by parent.
            FileList list = mGoogleDriveService.files().list()
                    .setPageToken(pageToken)
                    .setFields("nextPageToken, files(id,name,createdTime,modifiedTime,size,explicitlyTrashed)")
                    .execute();

        for (com.google.api.services.drive.model.File file : list.getFiles()) {
            // Takes the first LordalixNote entry not explicitly trashed. A new folder is created only
            // when none is found.
            if(file.getName().equals("LordalixNote")){
                //过滤被删除的文件夹
                if(!file.getExplicitlyTrashed()){
                    mLordalixAppDir = new DriveFile();
                    mLordalixAppDir.setId(file.getId());
                    mLordalixAppDir.setFileName(file.getName());
                    // This break leaves only the inner for. The do-while condition then ends
                    // paging because mLordalixAppDir is now set.
                    break;
                }
            }
        }
            pageToken = list.getNextPageToken();
        } while (pageToken != null && mLordalixAppDir == null);

        if (mLordalixAppDir == null) {
            createAppDir();
        }
    }
    /**
     * No parent is set, so the folder is created at the Drive root. Only the id is requested back.
     */
    public  void createAppDir() throws IOException {
        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
        fileMetadata.setName("LordalixNote");
        fileMetadata.setMimeType("application/vnd.google-apps.folder");
        com.google.api.services.drive.model.File file = mGoogleDriveService.files().create(fileMetadata)
                .setFields("id")
                .execute();
        mLordalixAppDir = new DriveFile();
        mLordalixAppDir.setId(file.getId());
        mLordalixAppDir.setFileName("LordalixNote");
        System.out.println("Folder ID: " + file.getId());

    }


    public void queryAllNoteFilesOnCurThread() throws IOException {
        // Each call installs a new list rather than clearing the old one, once all pages are
        // read. Only .ahn and .txt files that are not trashed are kept, from every folder visible
        // to the drive.file scope.
        String pageToken = null;
        List<DriveFile> files = new ArrayList<>();
        //先查出所有的文件
        do {
            FileList list = mGoogleDriveService.files().list()
                    .setSpaces("drive")
                    .setPageToken(pageToken)
                    .setFields("nextPageToken, files(id,name,createdTime,modifiedTime,size,trashed)")
                    .execute();

            // Prints each listed file to standard output.
            for (com.google.api.services.drive.model.File file : list.getFiles()) {
                System.out.printf("Found file: %s (%s)\n",
                        file.getName(), file.getId());
            }


            for (com.google.api.services.drive.model.File file : list.getFiles()) {
                //过滤非Note文件
                if(file.getName()!=null && (file.getName().endsWith(".ahn") || file.getName().endsWith(".txt"))){
                    //过滤被删除的文件
                    if(!file.getTrashed()){
                        DriveFile driveFile = new DriveFile(file);
                        files.add(driveFile);
                    }
                }
            }

            pageToken = list.getNextPageToken();
        } while (pageToken != null);
        // Assigned only after every page is read. A failure partway through leaves the previous
        // list and isNetworkError untouched.
        driveNoteFiles = files;
        // SimpleEvent(6) is posted on the default EventBus after each complete listing.
        EventBus.getDefault().post(new SimpleEvent<>(6));
        isNetworkError = false;

    }


    /**
     * The remote name is the local file name, so packed notes keep the names packResourcesFile
     * gives them and the folder list is named dir.txt.
     */
    public void uploadFile(String srcPath, NoteInfo note) throws IOException {
        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
        java.io.File srcFile = new java.io.File(srcPath);
        fileMetadata.setName(srcFile.getName());
        // Requires mLordalixAppDir to be set, which the initDrive task does before later queued tasks
        // run.
        fileMetadata.setParents(Collections.singletonList(mLordalixAppDir.getId()));
        if(note!=null){
            // The note's create and update times are stored as the file's created and modified
            // times.
            fileMetadata.setCreatedTime(new DateTime(note.getCreateTime()));
            fileMetadata.setModifiedTime(new DateTime(note.getUpdateTime()));
        }
        FileContent content = new FileContent("*/*", srcFile);
        com.google.api.services.drive.model.File file = mGoogleDriveService.files().create(fileMetadata, content)
                .setFields("id, parents")
                .execute();
        // A null response is turned into an IOException, so the sync tasks take their failure
        // path.
        if(file==null) throw new IOException("upload fail");
        LogUtil.e("File ID: " + file.getId());
    }

    /**
     * Drive's files.delete removes the file permanently rather than moving it to the trash.
     */
    public  void deleteFile(String fileId) throws IOException {
        mGoogleDriveService.files().delete(fileId).execute();
    }

    public void downloadFile( String realFileId, String savePath) throws IOException {
        // FileOutputStream truncates any existing file at savePath. A failed download can leave a
        // partial file behind, though the stream is always closed.
        try (FileOutputStream outputStream = new FileOutputStream(new java.io.File(savePath))) {
            mGoogleDriveService.files().get(realFileId)
                    .executeMediaAndDownloadTo(outputStream);
        }
    }


    /**
     * Returns the constant "google".
     */
    @Override
    public String getDriveName() {
        return "google";
    }
}
