/*
 * Presenter for the main notes screen. It reads and writes notes and folders through the
 * application's database helper, pulls offline pages from a Bluetooth device through the view's
 * binder, exports notes for sharing, and runs account, device-binding and hardware-update calls
 * against remote services. Bluetooth and network results arrive in callbacks that update the view
 * field (a MainView) and the MyApplication singleton, so each later step is started from inside
 * the previous step's callback. Page sync is one such chain: synData resets the run state, synPage
 * fetches a page, verifyPackageData fills missing packets, and importPageData parses the page and
 * deletes it on the device before the next page starts. Login state (token, cookie, user info)
 * lives in MyApplication, and changes to it are announced with EventBus SimpleEvent posts.
 */
package com.lordalix.hinotes.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.been.BlueDeviceBeen;
import com.lordalix.hinotes.been.BluetoothPackageData;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.DriveProgress;
import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.been.NDInfo;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.OfflineDataBeen;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PenWidthConfig;
import com.lordalix.hinotes.been.ScanDeviceBeen;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.been.UserInfo;
import com.lordalix.hinotes.been.netbeen.BaseForeignBeen;
import com.lordalix.hinotes.been.netbeen.CheckLogin;
import com.lordalix.hinotes.been.netbeen.EmailUser;
import com.lordalix.hinotes.been.netbeen.HardwareVersion;
import com.lordalix.hinotes.been.netbeen.MacMobile;
import com.lordalix.hinotes.been.netbeen.NetDevice;
import com.lordalix.hinotes.been.netbeen.NetResult;
import com.lordalix.hinotes.been.netbeen.NoteCheckCode;
import com.lordalix.hinotes.been.netbeen.NoteSendCode;
import com.lordalix.hinotes.been.netbeen.ONetResult;
import com.lordalix.hinotes.been.netbeen.OwnerUser;
import com.lordalix.hinotes.been.netbeen.UserInfos;
import com.lordalix.hinotes.dialog.ErrorDialog;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.LogUtil;
import com.lordalix.hinotes.util.ShareUtil;
import com.lordalix.hinotes.util.SingleThreadExecutor;
import com.lordalix.hinotes.util.TutorCreator;
import com.lordalix.hinotes.util.bluetooth.BluetoothUtil;
import com.lordalix.hinotes.util.bluetooth.BtCallback;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;
import com.lordalix.hinotes.util.bluetooth.OTAUtils;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.DeletePageUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.cache.ZipUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.util.graffiti.PdfUtils;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.util.net.HiNoteNetService;
import com.lordalix.hinotes.view.MainView;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Relies on the context, view and addDisposable members of BasePresenter. The constructor casts
 * context to MainActivity, so this presenter must be built with that activity.
 */
public class MainPresenter extends BasePresenter<MainView>{

    /**
     * First page number of the running sync. synPage subtracts it from the current page so that
     * the progress counter starts at 1 in every run.
     */
    int mCurrentPage = 0;
    /**
     * Holds the pages deleted from the device after a successful import in the current run.
     * synData replaces the list, and importPageData appends to it only while it is non-null.
     */
    List<Integer> mSynPages;
    /**
     * Shared by sharePdf, shareNativeNote and shareJPG, which all clear and reuse the same share
     * temp folder.
     */
    SingleThreadExecutor mSingleThreadExecutor = new SingleThreadExecutor();

    /**
     * Starts the first-run downloads in a fixed order. The tutor archive comes first, and the
     * operate archive follows only after the tutor download reports a non-null result or the tutor
     * flag was already set. If the tutor download yields null, the flag stays unset, so both
     * downloads are tried again the next time a presenter is created.
     */
    public MainPresenter(BaseActivity context) {
        super(context);
        if(!SPUtil.getBoolean(SPKey.IS_CREATE_TUTOR,false)){
            TutorCreator tutorCreator = new TutorCreator();

            OnDataCallBack onDataCallBack = new OnDataCallBack() {
                @Override
                public void onCallBack(Object data) {
                    if(data != null){
                        // The flag is written before the second download starts, so a later
                        // failure of the operate download does not repeat the tutor one.
                        SPUtil.putBoolean(SPKey.IS_CREATE_TUTOR,true);
                        downloadOperate();
                    }
                }
            };

            // The archive language comes from the R.string.lan resource. Exactly "zh" or "zh-r"
            // picks the Chinese archive, and any other value picks the English one.
            if(context.getString(R.string.lan).equals("zh") || context.getString(R.string.lan).equals("zh-r")){
                tutorCreator.downLoadZipFile((MainActivity)context, HiConfig.OWNER_URL + "upload/course/tutor_cn.zip",context.getString(R.string.user_guide),onDataCallBack);
            }else{
                tutorCreator.downLoadZipFile((MainActivity)context, HiConfig.OWNER_URL + "upload/course/tutor_en.zip",context.getString(R.string.user_guide),onDataCallBack);
            }
        }else{
            downloadOperate();
        }
    }

    /**
     * Downloads the operate archive once. IS_CREATE_OPERATE is set only when the callback receives
     * non-null data, so a failed download is tried again on the next call.
     */
    public void downloadOperate(){
        if(!SPUtil.getBoolean(SPKey.IS_CREATE_OPERATE,false)){
            TutorCreator tutorCreator = new TutorCreator();

            OnDataCallBack onDataCallBack = new OnDataCallBack() {
                @Override
                public void onCallBack(Object data) {
                    if(data != null){
                        SPUtil.putBoolean(SPKey.IS_CREATE_OPERATE,true);
                    }
                }
            };

            if(context.getString(R.string.lan).equals("zh") || context.getString(R.string.lan).equals("zh-r")){
                tutorCreator.downLoadZipFile((MainActivity)context, HiConfig.OWNER_URL + "upload/course/operate_cn.zip",context.getString(R.string.operate),onDataCallBack);
            }else{
                tutorCreator.downLoadZipFile((MainActivity)context, HiConfig.OWNER_URL + "upload/course/operate_en.zip",context.getString(R.string.operate),onDataCallBack);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A leftover error.txt in the app's external cache directory makes the error dialog open
        // at start-up.
        File errorFile = new File(MyApplication.getInstance().getExternalCacheDir() + "/error.txt");
        if(errorFile.exists()) {
            new ErrorDialog(context).show();
        }

        // Foreign builds ask for the user directly if either a token or a cookie is stored. Other
        // builds go through checkLogin, which needs both values and first checks the session with
        // the server.
        if(HiConfig.isForeign){
            if(!MyApplication.getToken().equals("")
                    || !MyApplication.getCookie().equals("")) {
                getUserInfoOnNet();
            }
        }else{
            checkLogin();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /***
     * 筛选数据
     */
    public List<NoteInfo> selectNoteInfoFromDb(int level,int parentId){
        return MyApplication.getInstance().getDatabaseUtil().getAllNote(level,parentId);
    }

    public void delNote(NoteInfo note){
        MyApplication.getInstance().getDatabaseUtil().delNote(note);
    }

    /***
     * 创建一个NoteInfo
     * @param desc 笔记的名字
     * @param parentId 放到哪一个目录下
     * @return
     */
    public NoteInfo createNote(int resId,String desc,int parentId){
        // An empty path is stored when the default cover drawable is chosen, so only other covers
        // are copied into the cache as PNG files. The file name carries the current time in
        // milliseconds to keep covers apart.
        String filePath = "";
        if(resId != R.drawable.remeber_cnote_bg){
            File dir = CacheUtil.drawableToFile(context,resId,"note_cover_" + System.currentTimeMillis() + ".png");
            filePath = dir.getAbsolutePath();
        }
        // Choosing the name: an empty desc gets a generated name, and a desc already used by a
        // note is passed to getRandomDesc(desc) for a variant. Otherwise the given text is used as
        // it is.
        if(desc.equals("")){
            return MyApplication.getInstance().getDatabaseUtil().createNote(MyApplication.getInstance().getDatabaseUtil().getRandomDesc(),filePath,parentId);
        }else{
            if(MyApplication.getInstance().getDatabaseUtil().isExitNoteDesc(desc)){
                return MyApplication.getInstance().getDatabaseUtil().createNote(MyApplication.getInstance().getDatabaseUtil().getRandomDesc(desc),filePath,parentId);
            }else{
                return MyApplication.getInstance().getDatabaseUtil().createNote(desc,filePath,parentId);
            }
        }
    }

    /***
     * 通过name创建一个DirInfo
     * @param name 名字   为空的话生成随机名字
     * @param parentDrId 父级目录的Id
     * @return
     */
    public boolean createDir(String name,int parentDrId){
        // Whitespace-only names count as empty and are replaced with a name generated for the
        // parent folder. That generated name still goes through the duplicate check below.
        if(name.trim().trim().equals("")){
            name = MyApplication.getInstance().getDatabaseUtil().getRandomDirName(parentDrId);
        }
        // The probe DirInfo carries only the parent id, so the name check runs against the target
        // parent folder.
        DirInfo dirInfo = new DirInfo();
        dirInfo.setParentDirId(parentDrId);
        if(MyApplication.getInstance().getDatabaseUtil().isExitDirName(name,dirInfo)){
            view.showToast(context.getString(R.string.name_already_exists));
            return false;
        }
        MyApplication.getInstance().getDatabaseUtil().createDir(name,parentDrId);
        return true;
    }

    /***
     * 保存NDInfo
     * @param ndInfo
     */
    public static void saveNDInfo(NDInfo ndInfo){
        // Dispatches on the runtime type. Notes and folders are written through their own update
        // methods, and any other NDInfo is ignored without notice.
        if(ndInfo instanceof NoteInfo){
            MyApplication.getInstance().getDatabaseUtil().updateNote((NoteInfo) ndInfo,false,true);
        }else if(ndInfo instanceof DirInfo){
            MyApplication.getInstance().getDatabaseUtil().updateDirInfo((DirInfo) ndInfo);
        }
    }

    /**
     * Moves each selected item under dirId and saves it. The view is refreshed once at the end,
     * after every item is saved.
     */
    public void moveNDIntoDir(List<MainNoteBeen> dataBeens,int dirId){
        for(MainNoteBeen ndInfo : dataBeens){
            if(ndInfo.getNdInfo() instanceof DirInfo){
                DirInfo dirInfo = (DirInfo) ndInfo.getNdInfo();
                // The parent id changes before the name check, so a folder is checked for clashes
                // inside its destination, not its old location.
                ndInfo.getNdInfo().setParentDirId(dirId);
                // Appends "(1)" until the name is free. If "Work" and "Work(1)" both exist in the
                // target, the moved folder becomes "Work(1)(1)".
                while(MyApplication.getInstance().getDatabaseUtil().isExitDirName(dirInfo.getName(),dirInfo)){
                    dirInfo.setName(dirInfo.getName() + "(1)");
                }
                saveNDInfo(ndInfo.getNdInfo());
            }else{
                // Notes are moved without any rename check.
                ndInfo.getNdInfo().setParentDirId(dirId);
                saveNDInfo(ndInfo.getNdInfo());
            }
        }
        view.refreshNote();
    }

    /***
     * 恢复多页删除的信息
     * @param note
     */
    public void recoverInfo(NoteInfo note){
        DeletePageUtil.recoverPage(context,note);
    }

    /**
     * 将选中的Note dir 删除
     * @param notes
     */
    public static void delNote(List<NDInfo> notes, List<MainNoteBeen> dataBeens){

        // Soft delete: each item is kept with status 2, a delete time and its former parent stored
        // as targetDirId, then saved. Nothing is removed from the database here. synId is compared
        // below so that the stored default sync note is reset to -1 when it is among the deleted
        // notes.
        int synId = SPUtil.getInt(SPKey.DEFAULT_SYN_NOTE_ID,-1);

        //记录原笔记或文件夹的所在目录
        for(NDInfo ndInfo : notes){
            ndInfo.setStatus(2);
                ndInfo.setDeleteTime(System.currentTimeMillis());
            if(ndInfo instanceof DirInfo){
                ((DirInfo)ndInfo).getDirData().setTargetDirId(ndInfo.getParentDirId());
            }else if(ndInfo instanceof NoteInfo){
                ((NoteInfo)ndInfo).getNoteData().setTargetDirId(ndInfo.getParentDirId());
                // Notes are also passed to the drive's deleteNote when a drive object exists.
                // Folders are not sent to the drive here.
                if(MyApplication.getInstance().getDrive() != null){
                    MyApplication.getInstance().getDrive().deleteNote(((NoteInfo)ndInfo));
                }
            }
            saveNDInfo(ndInfo);

            // The check uses the note's id, so a deleted note stops being the default sync target.
            if(ndInfo instanceof NoteInfo && synId == ((NoteInfo)ndInfo).getId()){
                SPUtil.putInt(SPKey.DEFAULT_SYN_NOTE_ID,-1);
            }
        }

        // Second pass over the view items. Each one records its current parent as targetDirId,
        // then has its parent set to -1, and is saved.
        for(MainNoteBeen ndInfo : dataBeens) {
            if (ndInfo.getNdInfo() instanceof DirInfo) {
                DirInfo dirInfo = (DirInfo) ndInfo.getNdInfo();
                dirInfo.getDirData().setTargetDirId(ndInfo.getNdInfo().getParentDirId());
                dirInfo.setParentDirId(-1);
                saveNDInfo(dirInfo);
            }else if(ndInfo.getNdInfo() instanceof NoteInfo){
                NoteInfo noteInfo = (NoteInfo) ndInfo.getNdInfo();
                noteInfo.getNoteData().setTargetDirId(noteInfo.getParentDirId());
                noteInfo.setParentDirId(-1);
                saveNDInfo(noteInfo);
            }
        }
    }

    public List<NoteInfo> selectAllNote(){
        return MyApplication.getInstance().getDatabaseUtil().getAllNote(2,1);
    }

    public NoteInfo getNoteInfoById(int id){
        return MyApplication.getInstance().getDatabaseUtil().selectNoteById(id);
    }

    public int getAliveNoteCount(){
        return MyApplication.getInstance().getDatabaseUtil().getAliveNoteCount();
    }

    public boolean isExitDesc(String name){
        return MyApplication.getInstance().getDatabaseUtil().isExitNoteDesc(name);
    }

    public String getKeyName(NoteInfo ndInfo){
        return MyApplication.getInstance().getDatabaseUtil().getKeyName(ndInfo);
    }

    /***
     * 同步笔记内容
     * @param pageCount  同步的页数
     * @param endPage  同步的最后一页
     */
    public void synData(int pageCount,int endPage,NoteInfo noteInfo){
        // Worked example: pageCount 3 and endPage 10 set mCurrentPage to 8. synPage then starts at
        // page 8 with 3 pages to go, so pages 8, 9 and 10 are fetched in that order.
        mCurrentPage = endPage-pageCount + 1;
        view.setSynProgressDialogShowEnable(true,true);
        // A fresh list for each run, so pages from an earlier run are not mixed in.
        mSynPages = new ArrayList<>();
        // 3 is the retry budget for the first page. importPageData gives each following page a
        // fresh budget of 3.
        synPage(endPage + 1 - pageCount , pageCount,3,noteInfo);
    }

    /****
     * 获取并解析数据包
     * @param currentPage 当前页
     * @param totalPage 剩余页数
     */
    public void synPage(int currentPage,int totalPage,int retryTime,NoteInfo note){
        // Progress is (done, total) measured from mCurrentPage. With mCurrentPage 8, page 8 with 3
        // remaining shows 1 of 3 and page 9 with 2 remaining shows 2 of 3, so the total stays
        // fixed as pages advance.
        view.setSynProgress(currentPage + 1 - mCurrentPage,currentPage + totalPage - mCurrentPage);

        // The stored pen width config is read again for every page, so a change made during a sync
        // applies from the next page on. With no stored value, a serialized default PenWidthConfig
        // is used.
        String json = SPUtil.getString(SPKey.PEN_WIDTH_CONFIG,new Gson().toJson(new PenWidthConfig()));
        // The pen width menu's "default" stores "", which Gson reads as null.
        PenWidthConfig config = json.isEmpty() ? new PenWidthConfig() : new Gson().fromJson(json,PenWidthConfig.class);

        // The device answers asynchronously. A null result counts as a failed read and leads to
        // the retry branch below.
        view.getBinder().getPage(currentPage, 0, new BtCallback(134) {
            @Override
            public void callback(Object data, boolean isSuccess) {
                List<BluetoothPackageData> packageDatas;
                OfflineDataBeen dataBeen = (OfflineDataBeen) data;
                if (dataBeen != null) {
                    List<byte[]> rD = dataBeen.getData();
                    packageDatas = new ArrayList<>();
                    // Packets that fail isComplete() are dropped here, so they show up as gaps
                    // that verifyPackageData requests again.
                    for(byte[] bs:rD){
                        BluetoothPackageData packageData = new BluetoothPackageData(bs);
                        if(packageData.isComplete()){
                            packageDatas.add(packageData);
                        }
                    }
                    // Fast path: when the number of complete packets equals the announced total,
                    // the page is imported without sorting or gap checks. The width is scaled by
                    // 10 here; the slow path passes the raw width and verifyPackageData scales it.
                    if(dataBeen.getSumPackage() == packageDatas.size()){
                        importPageData(note,packageDatas,config.getCurrentPenWidth() * 10, HiConfig.DEFAULT_SYN_COLOR,currentPage,totalPage);

                    }else{
                        // Sorting is needed because the duplicate pass and verifyPackageData both
                        // assume ascending packet numbers.
                        Collections.sort(packageDatas);
                        // 去掉重复的包
                        int rP = -1,rPosition = packageDatas.size() - 1;
                        while(rPosition >= 0){
                            BluetoothPackageData mapPackageData = packageDatas.get(rPosition);
                            if(mapPackageData.getPackageNum() == rP){
                                packageDatas.remove(rPosition);
                            }
                            rP = mapPackageData.getPackageNum();
                            rPosition -- ;
                        }

                        // Gap checking starts at position 0 with a retry count of 0.
                        verifyPackageData(0,dataBeen.getSumPackage(),packageDatas,currentPage,totalPage,note,config.getCurrentPenWidth(),HiConfig.DEFAULT_SYN_COLOR,0);
                    }
                } else {
                    // Retries the same page while budget remains and the static connection flag is
                    // set. retryTime 3 allows up to three more attempts; after that the sync is
                    // reported as failed and the dialog is hidden.
                    if(retryTime > 0 && HiBluetoothManager.IS_CONNECT){
                        // 如果失败 再次尝试，最大3次
                        synPage(currentPage,totalPage,retryTime - 1,note);
                    }else{
                        view.showToast(context.getResources().getString(R.string.sync_failed));
                        view.setSynProgressDialogShowEnable(false,true);
                    }
                }
            }
        });
    }

    /***
     * 验证数据包
     */
    public void verifyPackageData(int currentPosition,int packageSum, List<BluetoothPackageData> packageDatas,int currentPage,int overPage,NoteInfo noteInfo,
                                   float penWidth,int color, int count){
        // Walks the sorted packet list recursively, expecting packet number position + 1 at each
        // position, and requests missing packets from the device one at a time. Example with
        // packageSum 4 and numbers 1, 2, 4: positions 0 and 1 match. Position 2 holds 4 instead of
        // 3, so packet 3 is requested and inserted at index 2. Position 3 then holds 4, the last
        // expected packet, and the page is imported. count is the retry count for the current
        // request and goes back to 0 whenever the walk moves on.
        if(packageDatas.size() > 0){
            if(currentPosition < packageDatas.size()){
                LogUtil.e("补包","当前包数：" + currentPosition + "     当前排序包的包数：" + packageDatas.get(currentPosition).getPackageNum() + "  总包数：" + packageSum);
            }
        }
        // 判断数据包是否存在，包的排列是否有序
        if(currentPosition < packageDatas.size() && packageDatas.get(currentPosition).getPackageNum() == currentPosition + 1){
            if(currentPosition + 1 < packageSum){
                // 验证下一个包
                verifyPackageData(currentPosition + 1,packageSum,packageDatas,currentPage,overPage,noteInfo,penWidth,color,0);
            }else{
                // Once position + 1 reaches packageSum, the last expected packet is in place and
                // the page is imported.
                importPageData(noteInfo,packageDatas,penWidth * 10,color,currentPage,overPage);
            }
        }else if(currentPosition == packageSum){
            // Reached when the walk has moved past the last expected position, through a skip or
            // an inserted packet, so the page is imported as it stands.
            importPageData(noteInfo,packageDatas,penWidth * 10,color,currentPage,overPage);
        }else{
            // 补包操作
            // 验证位置是否有序 无序则跳过该包
            if(packageDatas.size() > currentPosition && currentPosition + 1 > packageDatas.get(currentPosition).getPackageNum()){
                verifyPackageData(currentPosition + 1,packageSum,packageDatas,currentPage,overPage,noteInfo,penWidth,color,0);
            }else{
                // Asks the device only for packet position + 1 of this page. On success the packet
                // is inserted at this position, which keeps the list in order.
                view.getBinder().requestReGetPackageData(currentPage, currentPosition + 1, new BtCallback(136) {
                    @Override
                    public void callback(Object data, boolean isSuccess) {
                        if(isSuccess){
                            BluetoothPackageData packageData = new BluetoothPackageData((byte[])data);
                            packageDatas.add(currentPosition,packageData);
                            view.setSysPacketProgress(packageDatas.size(),packageSum);
                            // 补包成功，再次验证
                            verifyPackageData(currentPosition + 1,packageSum,packageDatas,currentPage,overPage,noteInfo,penWidth,color,0);
                        }else{
                            // Allows up to five re-requests for the same packet (count 0 to 4)
                            // while connected. After that the whole sync is reported as failed and
                            // the dialog is hidden.
                            if(count < 5 && HiBluetoothManager.IS_CONNECT){
                                // 再次尝试
                                verifyPackageData(currentPosition,packageSum,packageDatas,currentPage,overPage,noteInfo,penWidth,color,count + 1);
                            }else{
                                // 同步失败
                                view.showToast(context.getResources().getString(R.string.sync_failed));
                                view.setSynProgressDialogShowEnable(false,true);
                            }
                        }
                    }
                });
            }
        }
    }

    /***
     * 解包操作
     */
    public void importPageData(NoteInfo noteInfo,List<BluetoothPackageData> packageDatas,float penWidth,int penColor, int currentPage, int overPage){
        // Parses the packets on a new thread, then, on the UI thread, deletes the page from the
        // device and either starts the next page or ends the run. The parse result pageInfo is
        // only used to decide whether noteInfo is saved when every delete attempt fails.
        LogUtil.e("接收到的逻辑页码",currentPage + "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The time taken from here enforces at least 350 ms from the start of parsing to
                // the delete step.
                long startTime = System.currentTimeMillis();
                PageInfo pageInfo = BluetoothUtil.importFromBlueData(noteInfo,packageDatas,penWidth,penColor);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        // 删除该页数据，删除成功后同步下一页数据，失败则最多再试两次
                        view.getBinder().delPage(currentPage, new BtCallback(139) {
                            @Override
                            public void callback(Object data, boolean isSuccess) {
                                // Every success branch of the three delete attempts does the same
                                // thing. If more than one page remained, synPage moves to
                                // currentPage + 1 with a fresh budget of 3 and the page number is
                                // recorded. Otherwise the run ends with a success toast, a device
                                // cache clear and a memory query.
                                if (isSuccess) {
                                    // overPage includes the current page, so overPage 1 means this
                                    // was the last page.
                                    if(overPage - 1 > 0){
                                        synPage(currentPage + 1, overPage - 1,3,noteInfo);
                                        // synPage is started before the page is recorded, and the
                                        // record is skipped while mSynPages is null.
                                        if(mSynPages != null){
                                            mSynPages.add(currentPage);
                                        }
                                    }else{
                                        // 同步所有页结束
                                        view.showToast(context.getResources().getString(R.string.sync_susses));
                                        view.setSynProgressDialogShowEnable(false,true);
                                        // Runs only after the final page is deleted. The memory
                                        // query that follows may open the low-storage dialog.
                                        clearDeviceCache();
                                        getMemory();
                                    }
                                } else {
                                    // Second of three delete attempts, made only while the static
                                    // connection flag is set. The third attempt inside follows the
                                    // same pattern.
                                    if(HiBluetoothManager.IS_CONNECT){
                                        view.getBinder().delPage(currentPage, new BtCallback(139) {
                                            @Override
                                            public void callback(Object data, boolean isSuccess) {
                                                if (isSuccess) {
                                                    if(overPage - 1 > 0){
                                                        synPage(currentPage + 1, overPage - 1,3,noteInfo);
                                                        if (mSynPages != null) {
                                                            mSynPages.add(currentPage);
                                                        }
                                                    }else{
                                                        // 同步所有页结束
                                                        view.showToast(context.getResources().getString(R.string.sync_susses));
                                                        view.setSynProgressDialogShowEnable(false,true);
                                                        clearDeviceCache();
                                                        getMemory();
                                                    }
                                                } else {
                                                    if(HiBluetoothManager.IS_CONNECT){
                                                        view.getBinder().delPage(currentPage, new BtCallback(139) {
                                                            @Override
                                                            public void callback(Object data, boolean isSuccess) {
                                                                if (isSuccess) {
                                                                    if(overPage - 1 > 0){
                                                                        synPage(currentPage + 1, overPage - 1,3,noteInfo);
                                                                        if(mSynPages != null){
                                                                            mSynPages.add(currentPage);
                                                                        }
                                                                    }else{
                                                                        // 同步所有页结束
                                                                        view.showToast(context.getResources().getString(R.string.sync_susses));
                                                                        view.setSynProgressDialogShowEnable(false,true);
                                                                        clearDeviceCache();
                                                                        getMemory();
                                                                    }
                                                                } else {
                                                                    // 同步页码错误响应
                                                                    if(pageInfo != null){
                                                                        // When the last delete attempt fails but the page
                                                                        // was parsed, the note is saved before the failure
                                                                        // is reported.
                                                                        saveNDInfo(noteInfo);
                                                                    }
                                                                    view.showToast(context.getResources().getString(R.string.sync_failed));
                                                                    view.setSynProgressDialogShowEnable(false,true);
                                                                }
                                                            }
                                                        });
                                                    }else{
                                                        // 同步页码错误响应
                                                        if(pageInfo != null){
                                                            saveNDInfo(noteInfo);
                                                        }
                                                        view.showToast(context.getResources().getString(R.string.sync_failed));
                                                        view.setSynProgressDialogShowEnable(false,true);
                                                    }
                                                }
                                            }
                                        });
                                    }else{
                                        // 同步页码错误响应
                                        if(pageInfo != null){
                                            // Same outcome as the final failure, reached when the
                                            // connection is already gone before a retry.
                                            saveNDInfo(noteInfo);
                                        }
                                        view.showToast(context.getResources().getString(R.string.sync_failed));
                                        view.setSynProgressDialogShowEnable(false,true);
                                    }
                                }
                            }
                        });
                    }
                };

                // Example: a parse that takes 120 ms is followed by a 230 ms postDelayed on the
                // decor view. A parse that takes 350 ms or longer runs the delete step at once
                // through runOnUiThread.
                if(System.currentTimeMillis() - startTime < 350){
                    context.getWindow().getDecorView().postDelayed(runnable,350 - (System.currentTimeMillis() - startTime));
                }else{
                    context.runOnUiThread(runnable);
                }
            }
        }).start();
    }

    public void clearDeviceCache(){
        // Returns without action when the view or its binder is gone, because this runs at the end
        // of a sync chain. The device's answer is ignored.
        if(view == null || view.getBinder() == null) {
            return;
        }
        view.getBinder().clearAllCache(new BtCallback(140) {
            @Override
            public void callback(Object data, boolean isSuccess) {
            }
        });
    }

    /***
     * 查看盒子中数据量
     */
    public void getOfflineData(boolean isAccess){
        // Queries device storage and decides which prompt to show. romInfo holds three values:
        // index 0 is used as the current count, index 1 as the maximum, and index 2 as the
        // user-side count passed to the sync dialog.
        view.getBinder().getRom(new BtCallback(143) {
            @Override
            public void callback(Object data, boolean isSuccess) {
                if(isSuccess){
                    int[] romInfo = (int[])data;
                    int currentStoreCount = romInfo[0];
                    int maxStore = romInfo[1];
                    int userCurrentStore = romInfo[2];
                    // freeStore is the maximum minus the current count. For example, 5 of 100
                    // gives 95: this opens the sync dialog and, when isAccess is true, also opens
                    // the low-memory dialog with 10, because the current count is at most 10.
                    int freeStore = maxStore - currentStoreCount;
                    view.getDeviceMemory(currentStoreCount,maxStore);
                    // When freeStore is not above zero, only a call with isAccess false shows the
                    // no-data toast.
                    if(freeStore > 0){
                        // 显示同步弹窗
                        view.showSynDialog(freeStore,userCurrentStore);
                    }else if(!isAccess){
                        view.showToast(context.getString(R.string.no_data_to_sync));
                    }

                    // The low-memory checks run only for isAccess calls with a freeStore of at
                    // least 40.
                    if(!isAccess || freeStore < 40){
                        return;
                    }

                    // 同步数据不足检测
                    if(currentStoreCount == 0){
                        view.showLowMemoryDialog(0);
                    }else if(currentStoreCount <= 10){
                        // 显示低内存错误提示
                        view.showLowMemoryDialog(10);
                    }
                }
            }
        });
    }

    /**
     * Builds one PDF per selected note in the share temp folder, zips the folder and opens the
     * share sheet. The progress dialog cannot be cancelled while this runs.
     */
    public void sharePdf(final List<NoteInfo> selectData, final boolean isWithPage) {
        view.showProgressDialog(context.getResources().getString(R.string.exporting));
        view.setProgressCancelable(false);

        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The temp folder is emptied first so that files from an earlier export are
                    // not zipped with this one.
                    CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(context)));
                    for (NoteInfo info : selectData) {
                        final String filePath = PdfUtils.makePdf(context, info, info.getNoteData().getPageInfos(), isWithPage, false);
                        // The first note whose PDF cannot be made stops the export: a failure
                        // toast is shown and the zip and share steps are skipped. The finally
                        // block still runs and dismisses the dialog again.
                        if (filePath == null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (filePath == null) {
                                        view.showToast(context.getResources().getString(R.string.export_failed));
                                        view.dismissProgressDialog();
                                    }
                                }
                            });
                            return;
                        }
                    }
                    // Zips the whole temp folder, so the archive holds every PDF written above.
                    // The output path is the temp folder path with "pdf" appended, passed with the
                    // ".zip" suffix argument.
                    String zipPath = ZipUtil.compress(new File(CacheUtil.getShareTempPath(context)).getAbsolutePath(), new File(CacheUtil.getShareTempPath(context) + "pdf").getAbsolutePath(), ".zip");
                    ShareUtil.share(context, zipPath);
                } finally {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setProgressCancelable(true);
                            view.dismissProgressDialog();
                        }
                    });
                }
            }
        });

    }

    /**
     * Packs each note into its own archive, gathers the archives in the batch folder, and
     * compresses that folder into one ".ahns" file named after the number of notes.
     */
    public void shareNativeNote(final List<NoteInfo> fileInfos, final boolean isWithBackground) {
        view.showProgressDialog(context.getResources().getString(R.string.exporting));
        view.setProgressCancelable(false);

        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both working folders are cleared first so that only this run's archives end
                    // up in the batch.
                    CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(context)));
                    CacheUtil.delFiles(new File(CacheUtil.getShareBatchPath(context)));

                    for (NoteInfo fileInfo : fileInfos) {
                        // Each note's archive is created by ShareUtil from fileInfo.copy() and
                        // then copied into the batch folder under the same file name.
                        String zipPath = ShareUtil.packResourcesFile(context, fileInfo.copy(), true, isWithBackground);
                        CacheUtil.copyFile(zipPath, CacheUtil.getShareBatchPath(context) + new File(zipPath).getName());
                    }

                    // The archive name is the note count followed by "个文档". Three notes give
                    // "3个文档" in the temp folder, with ".ahns" as the suffix argument.
                    String zipPath = ZipUtil.compress(CacheUtil.getShareBatchPath(context), CacheUtil.getShareTempPath(context) + "/" + fileInfos.size() + "个文档", ".ahns");

                    ShareUtil.share(context, zipPath);
                } finally {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setProgressCancelable(true);
                            view.dismissProgressDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns every page of every selected note into a PNG in the share temp folder and sends all of
     * them through one ACTION_SEND_MULTIPLE chooser.
     */
    public void shareJPG(final List<NoteInfo> selectData, final boolean isWithPage) {
        view.setProgressCancelable(false);
        view.showProgressDialog(context.getResources().getString(R.string.exporting));

        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent share_intent = new Intent();
                    ArrayList<Uri> fileUris = new ArrayList<>();
                    CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(context)));

                    for (NoteInfo info : selectData) {
                        for (PageInfo pageInfo : info.getNoteData().getPageInfos()) {
                            // Pages with a saved drawing file are decoded from that file. Pages
                            // without one are exported as a plain background image.
                            if (pageInfo.getFilePath() != null) {
                                Bitmap pdfBitmap = null;
                                BitmapFactory.Options options = new BitmapFactory.Options();

                                options.inJustDecodeBounds = false;

                                pdfBitmap = BitmapFactory.decodeFile(pageInfo.getFilePath(), options);

                                // A file that cannot be decoded is skipped, so the share can hold
                                // fewer images than there are pages.
                                if (pdfBitmap == null) {
                                    continue;
                                }
                                // File names combine note id, page id and the current time: note
                                // 4, page 12 gives "4_12_<millis>.png", so repeated exports do not
                                // overwrite each other.
                                String pngPath = CacheUtil.getShareTempPath(context) + info.getId() + "_" + pageInfo.getId() + "_" + System.currentTimeMillis() + ".png";
                                Bitmap target;
                                // With isWithPage, the drawing is merged with the page's
                                // background color and resource. Otherwise it is drawn onto an
                                // opaque white bitmap of the same size.
                                if (isWithPage) {
                                    target = PathUtil.margetPageAndContent(context, pdfBitmap, pageInfo.getPageBgColor(), pageInfo.takePageResources());
                                } else {
                                    target = Bitmap.createBitmap(pdfBitmap.getWidth(), pdfBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(target);

                                    canvas.drawColor(Color.WHITE);

                                    Paint p = new Paint();
                                    canvas.drawBitmap(pdfBitmap, 0, 0, p);
                                }
                                CacheUtil.saveImgByBitmap(context, pngPath, target);
                                fileUris.add(ShareUtil.getImageContentUri(context, new File(pngPath)));
                            } else {
                                Bitmap pdfBitmap;
                                // For pages without a drawing file, isWithPage picks the page's
                                // own background resource; otherwise the blank paper drawable is
                                // used.
                                if (isWithPage) {
                                    pdfBitmap = BitmapFactory.decodeResource(context.getResources(), pageInfo.takePageResources(), new BitmapFactory.Options());
                                } else {
                                    pdfBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nothing_bgpaper, new BitmapFactory.Options());
                                }
                                String pngPath = CacheUtil.getShareTempPath(context) + info.getId() + "_" + pageInfo.getId() + "_" + System.currentTimeMillis() + ".png";
                                CacheUtil.saveImgByBitmap(context, pngPath, pdfBitmap);

                                fileUris.add(ShareUtil.getImageContentUri(context, new File(pngPath)));
                            }
                        }
                    }

                    share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    share_intent.setType("image/png");
                    // The read permission on the content URIs lets the receiving app open the
                    // PNGs.
                    share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

                    context.startActivity(Intent.createChooser(share_intent, "Share"));
                } finally {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setProgressCancelable(true);
                            view.dismissProgressDialog();
                        }
                    });
                }
            }
        });
    }

    /***
     * 获取用户信息
     */
    public void getUserInfoOnNet(){

        // Fetches the current user from one of two back ends, chosen by HiConfig.isForeign, and
        // stores the result in MyApplication. getNickName then continues the chain with the
        // nickname and the device list.
        if(HiConfig.isForeign){
            addDisposable(HiNoteNetService.getForeignApi().getUserInfo(), new BaseObserver<BaseForeignBeen<EmailUser>>() {
                @Override
                public void onSuccess(BaseForeignBeen<EmailUser> emailUserNetResult) {
                    if(emailUserNetResult.isSuccess()){
                        if(emailUserNetResult.getData() != null){
                            UserInfo userInfo = new UserInfo();
                            userInfo.setEmail(emailUserNetResult.getData().getEmail());
                            userInfo.setPhone(emailUserNetResult.getData().getEmail());
                            userInfo.setId(emailUserNetResult.getData().getId());

                            // getNickName runs asynchronously, so the user is stored and event 7
                            // is posted at once with the fields known now. The nickname arrives
                            // later with its own store and post.
                            getNickName(userInfo);

                            MyApplication.setUSERINFO(userInfo);
                            EventBus.getDefault().post(new SimpleEvent<String>(7));
                        }
                    }else if(emailUserNetResult.getCode().equals("ACCOUNT_NOT_LOGIN")){
                        // On ACCOUNT_NOT_LOGIN, the local session, device list and connection are
                        // cleared only when a cookie is stored. Event 5 is posted in either case.
                        if(!MyApplication.getCookie().equals("")){
                            //failure
                            MyApplication.setUSERINFO(null);
                            MyApplication.setTOKEN("");
                            MyApplication.setCOOKIE("");
                            EventBus.getDefault().post(new SimpleEvent<String>(5));
                            MyApplication.getInstance().getDeviceManager().clearAllDevice();
                            if (view.getBinder() != null) {
                                view.getBinder().disconnect();
                            }
                        }
                        EventBus.getDefault().post(new SimpleEvent<String>(5));
                    }
                }

                @Override
                public void error(Throwable e) {
                    e.printStackTrace();
                }
            });

        }else{

            addDisposable(HiNoteNetService.getLordalixAPI().getUserInfo(), new BaseObserver<NetResult<UserInfos>>() {
                @Override
                public void onSuccess(NetResult<UserInfos> netResult) {
                    if(netResult.isSuccess()){
                        // Only the first entry of the returned list is used, and only when the
                        // list is non-empty.
                        if(netResult.getData() != null && netResult.getData().getUserInfo() != null && netResult.getData().getUserInfo().size() > 0){
                            getNickName(netResult.getData().getUserInfo().get(0));
                            MyApplication.setUSERINFO(netResult.getData().getUserInfo().get(0));
                            EventBus.getDefault().post(new SimpleEvent<String>(7));
                        }
                    }else if(netResult.getErrorCode() == 1003){
                        // Error code 1003 clears the stored login data through clearLogCache and
                        // posts event 5.
                        MyApplication.clearLogCache();
                        EventBus.getDefault().post(new SimpleEvent<String>(5));
                    }
                }

                @Override
                public void error(Throwable e) {
                }
            });
        }
    }

    /***
     * 获取昵称
     * @param userInfo
     */
    public void getNickName(final UserInfo userInfo){
        // The token is read when the call starts and is sent with the user id as multipart form
        // fields. On success the nickname is stored, event 7 is posted again, and the same two
        // request bodies are reused for getDeviceList. Codes 1 and 3005 go to setDefUserInfo
        // instead, which writes a default nickname and restarts the chain through
        // getUserInfoOnNet.
        final String token = MyApplication.getToken();
        RequestBody tokenREQuestBody = RequestBody.create(MediaType.parse("multipart/form-data"),token);
        final RequestBody idRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"),userInfo.getId()+"");

        addDisposable(HiNoteNetService.getOwnerApi().getUser(idRequestBody,tokenREQuestBody), new BaseObserver<ONetResult<OwnerUser>>() {
            @Override
            public void onSuccess(ONetResult<OwnerUser> ownerUserNetResult) {
                if(ownerUserNetResult.isSuccess()){
                    userInfo.setNickName(ownerUserNetResult.getData().getNickname());
                    //save userInfo
                    MyApplication.setUSERINFO(userInfo);
                    EventBus.getDefault().post(new SimpleEvent<String>(7));
                    getDeviceList(userInfo,tokenREQuestBody,idRequestBody);
                }else if(ownerUserNetResult.getCode() == 1 || ownerUserNetResult.getCode() == 3005){
                    // 添加用户id和用户名
                    setDefUserInfo(userInfo,token);
                }
            }

            @Override
            public void error(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /***
     * 获取设备列表
     * @param tokenREQuestBody
     * @param idRequestBody
     */
    public void getDeviceList(final UserInfo userInfo,RequestBody tokenREQuestBody,RequestBody idRequestBody){
        // Hands the returned list to the device manager's refreshNetDevice, then stores userInfo
        // again and posts event 7, so listeners see the refreshed devices.
        addDisposable(HiNoteNetService.getOwnerApi().getDevice(idRequestBody,tokenREQuestBody), new BaseObserver<ONetResult<List<NetDevice>>>() {
            @Override
            public void onSuccess(ONetResult<List<NetDevice>> ownerDeviceNetResult) {
                if(ownerDeviceNetResult.isSuccess()){
                    ownerDeviceNetResult.getData().size();
                    MyApplication.getInstance().getDeviceManager().refreshNetDevice(ownerDeviceNetResult.getData());
                    MyApplication.setUSERINFO(userInfo);
                    EventBus.getDefault().post(new SimpleEvent<String>(7));
                }
            }

            @Override
            public void error(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /***
     * 当userInfo字段为空的时候，需要填入默认数据
     * @param userInfo
     * @param token
     */
    public void setDefUserInfo(final UserInfo userInfo, String token){

        // Sends the id, phone and the fixed nickname "Sketch Pad" as multipart fields. On success
        // getUserInfoOnNet runs again so the new nickname is read back; a rejected request shows
        // the server message.
        RequestBody tokenRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"),token);
        RequestBody idRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"),userInfo.getId()+"");

        String phone = userInfo.getPhone();
        RequestBody phoneRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"),phone);

        RequestBody nickNameRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"),"Sketch Pad");

        // 添加默认用户昵称
        addDisposable(HiNoteNetService.getOwnerApi().setUserInfo(tokenRequestBody,idRequestBody,phoneRequestBody,nickNameRequestBody), new BaseObserver<ONetResult>() {
            @Override
            public void onSuccess(ONetResult handleUserInfoNetResult) {
                if(handleUserInfoNetResult.isSuccess()){
                    getUserInfoOnNet();
                }else{
                    view.showToast(handleUserInfoNetResult.getMsg());
                }
            }

            @Override
            public void error(Throwable e) {
                view.dismissProgressDialog();
            }
        });
    }

    /***
     * 上传蓝牙设备
     * @param been
     * @param onDataCallBack
     */
    public void uploadDevice(BlueDeviceBeen been, OnDataCallBack onDataCallBack){
        // Nothing is sent, and onDataCallBack is not called, when there is no token or no stored
        // user.
        String token = MyApplication.getToken();

        if(token.equals("")){
            return;
        }

        final UserInfo userInfo = MyApplication.getUSERINFO();
        if(userInfo == null){
            return;
        }

        RequestBody tokenREQuestBody = RequestBody.create(MediaType.parse("multipart/form-data"),token);
        final RequestBody idRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"),userInfo.getId()+"");
        // A null password is replaced by an empty string on the caller's object, so the password
        // field always has a value.
        if(been.getPassWord() == null){
            been.setPassWord("");
        }
        RequestBody passWordRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"),been.getPassWord());
        RequestBody macRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), been.getAddress());

        addDisposable(HiNoteNetService.getOwnerApi().uploadDevice(idRequestBody, tokenREQuestBody, passWordRequestBody, macRequestBody), new BaseObserver<ONetResult>() {
            @Override
            public void onSuccess(ONetResult netResult) {
                // The callback receives every server answer, rejections included. Only a success
                // also refreshes the device list, using a freshly read token and the user stored
                // at that moment.
                onDataCallBack.onCallBack(netResult);
                if(netResult.isSuccess()){
                    String token = MyApplication.getToken();
                    RequestBody tokenREQuestBody = RequestBody.create(MediaType.parse("multipart/form-data"),token);
                    final RequestBody idRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"),userInfo.getId()+"");
                    getDeviceList(MyApplication.getUSERINFO(),tokenREQuestBody,idRequestBody);
                }
            }

            @Override
            public void error(Throwable e) {
                view.showToast(context.getString(R.string.bind_failure));
                // On a network error, the callback receives null after the failure toast.
                onDataCallBack.onCallBack(null);
            }
        });
    }

    /***
     * 获取绑定手机
     * @param mac
     * @param action 0：打开进行连接  1：修改手机，绑定新手机号   2：解绑手机号   3：恢复出厂设置   4: 当手机未绑定时，重置密码
     */
    public void getMacMobile(final String mac, int action){
        // Looks up the phone bound to a device address and acts according to action; no request is
        // made when no token is stored. Action 0 handles connecting, 1 and 2 open the SMS check, 3
        // resets the password and switches the mode, and 4 only resets the password.
        String token = MyApplication.getToken();

        if(token.equals("")){
            return;
        }

        RequestBody tokenRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"),token);
        RequestBody macRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), mac);

        addDisposable(HiNoteNetService.getOwnerApi().getMacMobile(tokenRequestBody, macRequestBody), new BaseObserver<ONetResult<MacMobile>>() {
            @Override
            public void onSuccess(ONetResult<MacMobile> onNetResult) {
                // With no bound phone, the progress dialog is dismissed when a device is
                // connected. A bound phone equal to the stored user's phone adds the address to
                // the device manager. A different phone leads to no action here.
                if(action == 0){
                    // 未绑定手机号的处理
                    if(onNetResult.getData() == null){
                        if(view.getBinder() != null && view.getBinder().getCurrentConnectDevice() != null){
                            view.dismissProgressDialog();
                        }
                    }else if(MyApplication.getUSERINFO() != null && onNetResult.getData().getMobile() != null
                            && onNetResult.getData().getMobile().equals(MyApplication.getUSERINFO().getPhone())){
                        // 绑定的是当前用户，直接加入设备列表
                        NetDevice device = new NetDevice(mac,false);
                        MyApplication.getInstance().getDeviceManager().addDevice(device);
                    }
                }else if(action == 1){
                    // 修改绑定手机
                    if(onNetResult.isSuccess()){
                        view.showVerSmsDialog(onNetResult.getData().getMobile(),1);
                    }
                }else if(action == 2){
                    // 解绑手机号
                    if(onNetResult.isSuccess()){
                        // Unbinding is offered only when the bound phone equals the stored user's
                        // phone. Otherwise a message names the phone that holds the binding.
                        if(onNetResult.getData() != null && onNetResult.getData().getMobile() != null &&
                                MyApplication.getUSERINFO() != null && MyApplication.getUSERINFO().getPhone() != null
                                && onNetResult.getData().getMobile().equals(MyApplication.getUSERINFO().getPhone())){
                            view.showVerSmsDialog(onNetResult.getData().getMobile(),2);
                        }else{
                            String phone = onNetResult.getData() != null ? onNetResult.getData().getMobile() : null;
                            // Non-foreign numbers shorter than 11 characters fall through to the
                            // no-phone message. Longer ones are masked to their first 3 and last 4
                            // characters, so "12345678901" becomes "123****8901". Foreign numbers
                            // are shown in full.
                            if(phone != null && (HiConfig.isForeign || phone.length() >= 11)){
                                if(HiConfig.isForeign){
                                    view.showMessageDialog(context.getString(R.string.unbound_phone),String.format(context.getString(R.string.unbound_tip),phone));
                                }else{
                                    phone = phone.substring(0,3) + "****" + phone.substring(phone.length() - 4,phone.length());
                                    view.showMessageDialog(context.getString(R.string.unbound_phone),String.format(context.getString(R.string.unbound_tip),phone));
                                }
                            }else{
                                view.showMessageDialog(context.getString(R.string.unbound_phone),context.getString(R.string.no_phone_number));
                            }
                        }
                    }else if(onNetResult.getCode() == 2008){
                        // Code 2008 is also answered with the no-phone message.
                        view.showMessageDialog(context.getString(R.string.unbound_phone),context.getString(R.string.no_phone_number));
                    }
                }else if(action == 3){
                    // 未绑定手机时重置密码，切换模式后断开连接
                    if(onNetResult.getData() == null || onNetResult.getData().getMobile() == null){
                        // Only devices with no bound phone are changed. The fixed password is
                        // written first, then the public mode is set, and the device is
                        // disconnected only after both steps succeed.
                        if(view.getBinder() != null){
                            view.getBinder().setPwd("######", new BtCallback(146) {
                                @Override
                                public void callback(Object data, boolean isSuccess) {
                                    LogUtil.e("重置密码结果：","" + isSuccess);
                                    if(isSuccess){
                                        view.getBinder().setMode(HiBluetoothManager.PUB_MODE, new BtCallback(132) {
                                            @Override
                                            public void callback(Object data, boolean isSuccess) {
                                                LogUtil.e("设置模式结果：","" + isSuccess);
                                                if(isSuccess){
                                                    view.getBinder().disconnect();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }else if(action == 4){
                    // 仅作重置密码
                    if(onNetResult.getData() == null || onNetResult.getData().getMobile() == null){
                        // Same password write as action 3, without the mode change or the
                        // disconnect; the result is only logged.
                        if(view.getBinder() != null){
                            view.getBinder().setPwd("######", new BtCallback(146) {
                                @Override
                                public void callback(Object data, boolean isSuccess) {
                                    LogUtil.e("孤儿设备","密码重置结果：" + isSuccess);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void error(Throwable e) {
                // For actions 3 and 4, a failure only prints the stack trace; the other actions
                // also show the failure toast.
                if(action != 3 && action != 4){
                    view.showToast(context.getString(R.string.bind_failure));
                }
                e.printStackTrace();
            }
        });
    }

    /***
     * 获取绑定手机
     * @param mac
     */
    public void getMacMobile(final String mac, final OnDataCallBack dataCallBack){
        // Same request as the action-based overload, but the raw result goes to the caller's
        // callback. On a network error the callback receives null after a toast. With no token,
        // nothing happens and the callback is not called.
        String token = MyApplication.getToken();

        if(token.equals("")){
            return;
        }

        RequestBody tokenRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"),token);
        RequestBody macRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), mac);

        addDisposable(HiNoteNetService.getOwnerApi().getMacMobile(tokenRequestBody, macRequestBody), new BaseObserver<ONetResult<MacMobile>>() {
            @Override
            public void onSuccess(ONetResult<MacMobile> onNetResult) {
                dataCallBack.onCallBack(onNetResult);
            }

            @Override
            public void error(Throwable e) {
                e.printStackTrace();
                view.showToast(context.getString(R.string.bind_failure));
                dataCallBack.onCallBack(null);
            }
        });
    }


    /***
     * 解绑手机
     * @param mac
     */
    public void unBondPhoneMac(final String mac){
        // Asks the server to remove the binding for mac. On success the view is told, and the
        // device manager stops auto-connecting to that address; a rejection shows the server
        // message. Once the request has started, the progress dialog is dismissed on every path.
        if(MyApplication.getToken().equals("")){
            return;
        }
        view.showProgressDialog(context.getString(R.string.unbinding));

        RequestBody tokenRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"),MyApplication.getToken());
        RequestBody macRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), mac);

        addDisposable(HiNoteNetService.getOwnerApi().delMac(tokenRequestBody,macRequestBody), new BaseObserver<ONetResult>() {
            @Override
            public void onSuccess(ONetResult onNetResult) {
                if(onNetResult.isSuccess()){
                    view.unBondMacResult(true,onNetResult.getMsg());
                    MyApplication.getInstance().getDeviceManager().setDisAutoConnect(mac);
                }else{
                    view.showToast(onNetResult.getMsg());
                }
                view.dismissProgressDialog();
            }

            @Override
            public void error(Throwable e) {
                view.showToast(context.getString(R.string.bind_failure));
                view.dismissProgressDialog();
            }
        });
    }

    /***
     * 验证是否登录
     * 未登录清除登录信息
     */
    public void checkLogin(){

        // Without both a cookie and a token, no request is made: the device list is cleared and
        // any connection is dropped.
        if(MyApplication.getCookie().equals("") || MyApplication.getToken().equals("")){
            // 清除设备并断开连接
            MyApplication.getInstance().getDeviceManager().clearAllDevice();
            if (view.getBinder() != null) {
                view.getBinder().disconnect();
            }
            return;
        }

        addDisposable(HiNoteNetService.getLordalixAPI().checkLoginStatus(), new BaseObserver<NetResult<CheckLogin>>() {
            @Override
            public void onSuccess(NetResult<CheckLogin> netResult) {
                // Success, or error code 9999, is treated as logged in and continues with
                // getUserInfoOnNet. Any other answer clears the token, cookie and user, posts
                // event 5, and drops the devices and the connection.
                if(netResult.isSuccess() || netResult.getErrorCode() == 9999){
                    getUserInfoOnNet();
                }else{
                    //failure
                    MyApplication.setUSERINFO(null);
                    MyApplication.setTOKEN("");
                    MyApplication.setCOOKIE("");
                    EventBus.getDefault().post(new SimpleEvent<String>(5));
                    MyApplication.getInstance().getDeviceManager().clearAllDevice();
                    if (view.getBinder() != null) {
                        view.getBinder().disconnect();
                    }
                }
            }

            @Override
            public void error(Throwable e) {
                // A network error leaves the stored session untouched and only dismisses the
                // progress dialog.
                view.dismissProgressDialog();
            }
        });
    }

    /***
     * 检测是否有新硬件版本
     */
    public void checkHardwareVersion(String hardwareVersion,final boolean isManual){
        // Only the last six characters are compared, read as a decimal number: "V1.0-100203" gives
        // 100203. Strings shorter than six characters are ignored, and those six characters must
        // be digits for Integer.parseInt.
        if(hardwareVersion.length() < 6){
            return;
        }
        final int version = Integer.parseInt(hardwareVersion.substring(hardwareVersion.length() - 6,hardwareVersion.length()));

        addDisposable(HiNoteNetService.getOwnerApi().getHardwareVersion(), new BaseObserver<NetResult<HardwareVersion>>() {
            @Override
            public void onSuccess(NetResult<HardwareVersion> netResult) {
                // An update is offered only when the server reports a strictly higher number. A
                // manual check with no update shows the up-to-date message; an automatic check
                // stays silent.
                if(netResult.getData() != null && version < netResult.getData().getVersion()){
                    //  有新版本,传递版本号
                    view.showUpdateHardwareDialog(isManual,version+"",netResult.getData().getVersion() + "",netResult.getData().getPatch());
                }else if(isManual) {
                    view.showMessageDialog(context.getString(R.string.no_update), context.getString(R.string.latest_version));
                    // 已是最新版本
                }
                view.dismissProgressDialog();
            }

            @Override
            public void error(Throwable e) {
                view.dismissProgressDialog();
            }
        });
    }

    /**
     * 根据url下载MCU文件
     * @param url
     */
    public void updateHardware(String url, final OTAUtils.OnUpdateHardwareStateChangListener onUpdateHardwareStateChangListener){
        // 请求MCU文件
        view.showProgressDialog("");
        // Downloads the hardware update file with Glide's download(url).submit(), which loads the
        // file without a view target, and reports through the listener.
        Glide.with(context)
                .download(url)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // UI work is posted with runOnUiThread. Returning true tells Glide that
                        // this listener handled the failure.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.dismissProgressDialog();
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(final File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // 下载成功，执行MCU更新操作
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.dismissProgressDialog();
                                // The connected device is read before disconnect() is called. With
                                // no connected device, or no binder or adapter, the downloaded
                                // file is not used.
                                final BlueDeviceBeen blueDeviceBeen = view.getBinder() != null ? view.getBinder().getCurrentConnectDevice() : null;
                                if(blueDeviceBeen == null){
                                    return;
                                }

                                if(view.getBinder() != null && view.getBinder().getBluetoothAdapter() != null){
                                    final OTAUtils otaUtils = new OTAUtils(context,
                                            view.getBinder().getBluetoothAdapter().getRemoteDevice(blueDeviceBeen.getAddress()),
                                            resource.getAbsolutePath());

                                    // The OTA helper is built first from the adapter's remote
                                    // device for the saved address. Then the normal connection is
                                    // closed, auto-connect is turned off through the static flag,
                                    // and the OTA connection starts one second later.
                                    view.getBinder().disconnect();

                                    HiBluetoothManager.IS_AUTO_CONNECT = false;
                                    context.getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            otaUtils.connect(onUpdateHardwareStateChangListener);
                                        }
                                    },1000);
                                }
                            }
                        });
                        return false;
                    }
                })
                .submit();

    }

    /**
     * Same storage query as getOfflineData, run after a sync finishes, and does nothing when the
     * query fails. The low-memory dialog opens only for exact counts: 10 opens dialog 10 and 1
     * opens dialog 0.
     */
    public void getMemory(){
        view.getBinder().getRom(new BtCallback(143) {
            @Override
            public void callback(Object data, boolean isSuccess) {
                if(!isSuccess){
                    return;
                }
                int[] romInfo = (int[])data;
                // 已经存储的数量 / 能够允许的最大容量
                int currentStoreCount = romInfo[0];
                int maxStore = romInfo[1];
                view.getDeviceMemory(currentStoreCount,maxStore);

                // 显示低内存错误提示
                if(currentStoreCount == 10){
                    view.showLowMemoryDialog(10);
                }else if(currentStoreCount == 1){
                    view.showLowMemoryDialog(0);
                }
            }
        });
    }

    /**
     * Reports storage to the view without opening any dialog.
     */
    public void getMemoryWithoutShowLowMemory(){
        view.getBinder().getRom(new BtCallback(143) {
            @Override
            public void callback(Object data, boolean isSuccess) {
                if(!isSuccess){
                    return;
                }
                int[] romInfo = (int[])data;
                // 已经存储的数量 / 能够允许的最大容量
                int currentStoreCount = romInfo[0];
                int maxStore = romInfo[1];
                view.getDeviceMemory(currentStoreCount,maxStore);
            }
        });
    }

    /***
     * 解析从二维码中获取到的mac地址
     * @param mac
     * @return
     */
    public ScanDeviceBeen decodeScanCodeToDevice(String mac){
        // Tries three formats in turn on the trimmed text and stops at the first that yields a
        // device: JSON for ScanDeviceBeen, "Device Name:" and "MAC Address:" lines, then a bare
        // colon-separated hex address. Whatever is chosen, the MAC is kept only if it matches six
        // hex pairs joined by '/', whitespace, ':' or '-'.
        mac = mac.trim();
        // 尝试json解析
        ScanDeviceBeen scanDeviceBeen = null;
        try{
            try {
                // Malformed JSON is logged and falls through to the next format.
                scanDeviceBeen = new Gson().fromJson(mac, ScanDeviceBeen.class);
            }catch (JsonSyntaxException e){
                e.printStackTrace();
            }
            if(scanDeviceBeen == null){
                ScanDeviceBeen deviceBeen = new ScanDeviceBeen();
                String[] macs = mac.split("\n");
                for(String s:macs){
                    // Splitting on ':' keeps only the text between the first and second colon as
                    // the value. "MAC Address:AA-BB-CC-DD-EE-FF" yields AA-BB-CC-DD-EE-FF, which
                    // is then rewritten to AA:BB:CC:DD:EE:FF.
                    String[] macStr = s.split(":");
                    if(macStr.length > 1){
                        if(macStr[0].equals("Device Name")){
                            deviceBeen.setDevice_Name(macStr[1]);
                        }
                        if(macStr[0].equals("MAC Address")){
                            deviceBeen.setMAC_Address(macStr[1].replace("-",":").trim());
                        }
                    }
                }
                // Both keys must be present; text with only one of them falls through to the next
                // format.
                if(deviceBeen.getDevice_Name() != null && deviceBeen.getMAC_Address() != null){
                    scanDeviceBeen = deviceBeen;
                }
            }
            if(scanDeviceBeen == null){
                // Every part between colons must parse as hex with an "0x" prefix. An empty part,
                // such as one produced by two colons in a row, fails and rejects this format.
                String[] macs = mac.split(":");
                boolean canMac = true;
                for(String s:macs){
                    try{
                        Integer.decode("0x" + s);
                    }catch (NumberFormatException e){
                        canMac = false;
                        e.printStackTrace();
                        break;
                    }
                }
                if(canMac){
                    scanDeviceBeen = new ScanDeviceBeen();
                    scanDeviceBeen.setDevice_Name("");
                    scanDeviceBeen.setMAC_Address(mac);
                }
            }
            // When no format matched, the result still gets an empty name, and the raw text is
            // kept as the MAC only if it matches the address pattern.
            if(scanDeviceBeen == null){
                scanDeviceBeen = new ScanDeviceBeen();
                scanDeviceBeen.setDevice_Name("");
                // Examples: "aa-bb-cc-dd-ee-ff" and "AA BB CC DD EE FF" match the pattern; twelve
                // hex digits without separators do not.
                if(mac.matches("^([0-9a-fA-F]{2})(([/\\s:-][0-9a-fA-F]{2}){5})$")){
                    scanDeviceBeen.setMAC_Address(mac);
                }else{
                    scanDeviceBeen.setMAC_Address("");
                }
            }else if(scanDeviceBeen.getMAC_Address() != null &&
                    !scanDeviceBeen.getMAC_Address().matches("^([0-9a-fA-F]{2})(([/\\s:-][0-9a-fA-F]{2}){5})$")){
                // A JSON result with no MAC field keeps its null MAC. A MAC that is present but
                // does not match the pattern is cleared.
                scanDeviceBeen.setMAC_Address("");
            }
        }catch (Throwable e){
        }
        // Any exception is swallowed, and the value built so far is returned, which can still be
        // null.
        return scanDeviceBeen;
    }

    /**
     * 发送验证码
     * @param phone
     */
    public void senSmsCode(final String phone){
        // Foreign builds send an email code through the foreign API; other builds send an SMS
        // code. In both cases the dialog is dismissed first, a rejection shows the server message,
        // and the outcome goes to sendNoteSmsCodeResult.
        view.showProgressDialog(context.getString(R.string.sending));
        if(HiConfig.isForeign){
            addDisposable(HiNoteNetService.getForeignApi().sendSimpleEmailCode(phone), new BaseObserver<BaseForeignBeen>() {
                @Override
                public void onSuccess(BaseForeignBeen netResult) {
                    view.dismissProgressDialog();
                    if(!netResult.isSuccess()){
                        view.showToast(netResult.getMessage());
                    }
                    view.sendNoteSmsCodeResult(netResult.isSuccess(),netResult.getMessage());
                }

                @Override
                public void error(Throwable e) {
                    view.dismissProgressDialog();
                    view.verSmsResult(false,context.getString(R.string.bind_failure));
                }
            });
        }else{
            addDisposable(HiNoteNetService.getLordalixAPI().noteSendCode(new NoteSendCode(phone)), new BaseObserver<NetResult>() {
                @Override
                public void onSuccess(NetResult netResult) {
                    view.dismissProgressDialog();
                    if(!netResult.isSuccess()){
                        view.showToast(netResult.getMessage());
                    }
                    view.sendNoteSmsCodeResult(netResult.isSuccess(),netResult.getMessage());
                }

                @Override
                public void error(Throwable e) {
                    view.dismissProgressDialog();
                    view.verSmsResult(false,context.getString(R.string.bind_failure));
                }
            });
        }
    }

    /***
     * 验证短信验证码
     * @param code
     */
    public void verSmsCode(final String phone,final String code){
        // Checks the code with the back end chosen by HiConfig.isForeign and passes the result and
        // message to verSmsResult. Network errors report false with the bind-failure text.
        view.showProgressDialog(context.getString(R.string.checking));

        if(HiConfig.isForeign){
            addDisposable(HiNoteNetService.getForeignApi().verifySimpleEmailCode(phone,code), new BaseObserver<BaseForeignBeen>() {
                @Override
                public void onSuccess(BaseForeignBeen netResult) {
                    view.dismissProgressDialog();
                    view.verSmsResult(netResult.isSuccess(),netResult.getMessage());
                }

                @Override
                public void error(Throwable e) {
                    view.dismissProgressDialog();
                    view.verSmsResult(false,context.getString(R.string.bind_failure));
                }
            });
        }else{
            addDisposable(HiNoteNetService.getLordalixAPI().noteCheckCode(new NoteCheckCode(phone,code)), new BaseObserver<NetResult>() {
                @Override
                public void onSuccess(NetResult netResult) {
                    view.dismissProgressDialog();
                    view.verSmsResult(netResult.isSuccess(),netResult.getMessage());
                }

                @Override
                public void error(Throwable e) {
                    view.dismissProgressDialog();
                    view.verSmsResult(false,context.getString(R.string.bind_failure));
                }
            });
        }
    }

    /**
     * Requires a drive that reports isLogin(). Otherwise a toast asks the user to log in and the
     * view receives null progress.
     */
    public void uploadDrive(){
        if(MyApplication.getInstance().getDrive() != null && MyApplication.getInstance().getDrive().isLogin()){
            // Each callback logs an analytics event with the drive name. Only DriveProgress values
            // are forwarded, posted to the UI thread and skipped once the view is gone.
            MyApplication.getInstance().getDrive().uploadToDrive(new OnDataCallBack() {
                @Override
                public void onCallBack(final Object data) {
                    if(MyApplication.getInstance().getDrive() != null){
                        HiUMEvent.event("icloud",MyApplication.getInstance().getDrive().getDriveName() + " 上传");
                    }

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(view != null && data != null && data instanceof DriveProgress){
                                DriveProgress progress = (DriveProgress) data;
                                view.onDriveProgress(progress);
                            }
                        }
                    });
                }
            });
        }else{
            view.showToast(context.getString(R.string.login_to_use));
            view.onDriveProgress(null);
        }
    }

    /**
     * Works like uploadDrive, but downloads from the drive to local storage, with the same login
     * check and the same progress forwarding.
     */
    public void downloadDrive(){
        if(MyApplication.getInstance().getDrive() != null && MyApplication.getInstance().getDrive().isLogin()){

            MyApplication.getInstance().getDrive().downloadToLocal(new OnDataCallBack() {
                @Override
                public void onCallBack(final Object data) {

                    if(MyApplication.getInstance().getDrive() != null){
                        HiUMEvent.event("icloud",MyApplication.getInstance().getDrive().getDriveName() + " 下载");
                    }

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(view != null && data != null && data instanceof DriveProgress){
                                DriveProgress progress = (DriveProgress) data;
                                view.onDriveProgress(progress);
                            }
                        }
                    });
                }
            });
        }else{
            view.showToast(context.getString(R.string.login_to_use));
            view.onDriveProgress(null);
        }
    }
}
