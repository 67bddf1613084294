/*
 * Runs the same cloud-drive tests once for each of three drives (google, baidu, huawei) through
 * the main screen's real buttons. Before each test, new Google and Baidu servers with storage in a
 * temporary folder and a Huawei directory are set up. System properties point the app at them, and
 * the application's drive is rebuilt before MainActivity is launched. Helpers tap views by id name
 * and wait by polling the drive's background executor through reflection. They read the notebooks
 * from the local database and the file list from the drive itself. tearDown stops both servers and
 * clears every property a test may set.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.DriveFile;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.util.SingleThreadExecutor;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.util.cache.NoteDataBaseHelper;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.icloud.DriveItf;
import com.lordalix.hinotes.util.icloud.GoogleDrive;
import com.lordalix.hinotes.util.icloud.HuaweiIcloudUtil;
import com.lordalix.hinotes.util.icloud.baidu.BaiduIcloudUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import baidupan.BaiduPanServer;
import googledrive.GoogleDriveServer;

/**
 * The cloud drives' jobs from the main screen, as a user does them, for each drive with its stand-in: Google Drive
 * and Baidu Pan servers on loopback, the Huawei Drive SDK's own store.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DriveTest {
    // The note rows' drive state drawables, as NoteAdapter gives them.
    private static final int LOCAL_NEWER = 2131231172;
    private static final int REMOTE_NEWER = 2131231167;
    private static final int SYNCING = 2131231171;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> drives() {
        // Each single-element array is passed to the constructor, and "{0}" makes the drive name
        // part of each test's name.
        return Arrays.asList(new Object[]{"google"}, new Object[]{"baidu"}, new Object[]{"huawei"});
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final String name;
    private final String login;
    private final String capacity;
    private GoogleDriveServer google;
    private BaiduPanServer baidu;
    private MyApplication app;
    private Host host;

    public DriveTest(String name) {
        this.name = name;
        // Builds the view id of the drive's sign-in button: "baidu" gives "mBaiduLoginBtn". Tests
        // get the sign-out button by replacing Login with Logout.
        login = "m" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "LoginBtn";
        // The capacity property is cleared in tearDown because the full-drive test sets it to "0".
        capacity = name.equals("google") ? "stub.google.drive.capacity"
                : name.equals("baidu") ? "stub.baidu.pan.capacity" : "stub.huawei.drive.capacity";
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets new servers and empty folders, so no remote file carries over from an
        // earlier test.
        google = new GoogleDriveServer(0, folder.newFolder("google"));
        baidu = new BaiduPanServer(0, folder.newFolder("baidu"));
        System.setProperty("hinotes.google.drive.url", google.url());
        // One Baidu server answers for all three Baidu base URLs.
        for (String host : new String[]{"openapi", "pan", "pcs"}) {
            System.setProperty("hinotes.baidu." + host + ".url", baidu.url());
        }
        System.setProperty("stub.huawei.drive.dir", folder.newFolder("huawei").getPath());
        // The settings screen shows Google's row to foreign builds and Baidu's to the others.
        HiConfig.isForeign = name.equals("google");
        app = (MyApplication) RuntimeEnvironment.getApplication();
        host = new Host(null);
        // The application was made before Host dropped the last test's preferences: its drive comes from them.
        app.initDrive();
        host.launch(new Intent(app, MainActivity.class));
    }

    @After
    public void tearDown() {
        google.stop();
        baidu.stop();
        for (String property : new String[]{"hinotes.google.drive.url", "hinotes.baidu.openapi.url", "hinotes.baidu.pan.url",
                "hinotes.baidu.pcs.url", "stub.huawei.drive.dir", capacity}) {
            System.clearProperty(property);
        }
        HiConfig.isForeign = Boolean.getBoolean("hinotes.foreign");
    }

    @Test
    public void settingsSwitchOnSignInShowTheAccountSignOutAndSwitchOff() {
        host.tap("drive_btn");
        host.tap("drive_setting_btn");
        // The same switch id is tapped for every drive, here and in signIn.
        host.tap("mSwitchHuawei");
        assertTrue(SPUtil.getBoolean(SPKey.IS_OPEN_DRIVE, false));
        assertEquals(View.VISIBLE, host.find("mOpenLayout").getVisibility());

        host.tap(login);
        await(() -> drive().isLogin());
        assertEquals(name, SPUtil.getString(SPKey.DRIVE_NAME, ""));
        assertEquals(app.getString(R.string.logged_in), text(login));
        assertEquals(View.VISIBLE, host.find(login.replace("Login", "Logout")).getVisibility());
        host.tap("mBack");
        host.tap("drive_btn");
        // For Google the literal name is expected, and for the other two a string resource looked
        // up by its id.
        assertEquals(name.equals("google") ? "GoogleDrive" : app.getString(name.equals("baidu") ? 2131886195 : 2131886458),
                text("drive_name_text"));
        // Compares the exact ARGB colour of the state view's background.
        assertEquals(0xFF1FC81B, ((GradientDrawable) host.find("drive_state_img").getBackground()).getColor().getDefaultColor());

        host.tap("drive_setting_btn");
        host.tap(login.replace("Login", "Logout"));
        host.tap("right_text");
        assertFalse(drive().isLogin());
        assertEquals(app.getString(R.string.log_in), text(login));
        host.tap("mSwitchHuawei");
        assertFalse(SPUtil.getBoolean(SPKey.IS_OPEN_DRIVE, true));
        // After the switch is turned off, the application holds no drive at all.
        assertNull(app.getDrive());
        assertEquals(View.GONE, host.find("mOpenLayout").getVisibility());
    }

    @Test
    public void backUpSendsNotebooksAndFoldersThenAChangedOneInPlaceOfItsOlderCopy() throws Exception {
        NoteInfo alpha = note("Alpha", 0);
        note("Beta", 0);
        signIn();
        sync("refresh");
        assertEquals(app.getString(R.string.syn_finish), Host.toast());
        // Besides one .ahn file per notebook, the drive holds dir.txt. Names are sorted, so the
        // order of the listing does not matter.
        assertEquals(Arrays.asList("Alpha.ahn", "Beta.ahn", "dir.txt"), names(remote()));
        // Compared in whole seconds: create times of 12345 and 12000 ms both give 12.
        assertEquals(alpha.getCreateTime() / 1000, remote().get("Alpha.ahn").getCreateTime() / 1000);

        alpha.setUpdateTime(alpha.getUpdateTime() + 5000);
        db().updateNote(alpha, true, false);
        sync("refresh");
        // remote() fails on two files with one name, so the same three names show that the changed
        // notebook replaced its copy instead of being added beside it.
        assertEquals(Arrays.asList("Alpha.ahn", "Beta.ahn", "dir.txt"), names(remote()));
        assertEquals(alpha.getUpdateTime(), remote().get("Alpha.ahn").getUpdateTime());
    }

    @Test
    public void twoNotebooksOfOneNameAreBothBackedUp() throws Exception {
        note("Alpha", 0);
        NoteInfo twin = note("Twin", 0);
        // The twin's desc becomes "Alpha" after creation, so both notebooks share one name. The
        // count below therefore uses getAllNote, because local() keys by desc and would merge
        // them.
        twin.setDesc("Alpha");
        db().updateNote(twin, true, false);
        signIn();
        sync("refresh");

        freshInstall();
        signIn();
        sync("edit");
        assertEquals(2, db().getAllNote(2, 1).size());
    }

    @Test
    public void restoreOnAFreshInstallBringsBackNotebooksAndFoldersAndANewerRemoteCopyReplacesTheLocalOne() throws Exception {
        db().createDir("Work", 0);
        // Takes the first folder that getDirInfoByStatue(1) returns as Work's id.
        int work = db().getDirInfoByStatue(1).get(0).getId();
        NoteInfo alpha = note("Alpha", work);
        NoteInfo beta = note("Beta", 0);
        signIn();
        sync("refresh");

        freshInstall();
        assertTrue(local().isEmpty());
        signIn();
        sync("edit");
        assertEquals(app.getString(R.string.syn_finish), Host.toast());
        Map<String, NoteInfo> local = local();
        assertEquals(Arrays.asList("Alpha", "Beta"), names(local));
        assertEquals(alpha.getCreateTime(), local.get("Alpha").getCreateTime());
        assertEquals(beta.getUpdateTime(), local.get("Beta").getUpdateTime());
        // The restored folder keeps its old id, so Alpha's parent id still points at it after the
        // restore.
        assertEquals(work, local.get("Alpha").getParentDirId());
        List<DirInfo> dirs = db().getDirInfoByStatue(1);
        assertEquals("Work", dirs.get(0).getName());
        assertEquals(work, dirs.get(0).getId());

        NoteInfo older = local.get("Alpha");
        older.setDesc("Alpha changed earlier");
        // The local copy is made 5000 ms older than the remote one, so the restore replaces it and
        // the update time comes back as alpha's.
        older.setUpdateTime(older.getUpdateTime() - 5000);
        db().updateNote(older, true, false);
        sync("edit");
        assertEquals(Arrays.asList("Alpha", "Beta"), names(local()));
        assertEquals(alpha.getUpdateTime(), local().get("Alpha").getUpdateTime());
    }

    @Test
    public void stateIconsAndProgressOnTheMainScreen() throws Exception {
        note("Same", 0);
        NoteInfo local = note("Local", 0);
        NoteInfo remote = note("Remote", 0);
        signIn();
        sync("refresh");
        local.setUpdateTime(local.getUpdateTime() + 5000);
        db().updateNote(local, true, false);
        remote.setUpdateTime(remote.getUpdateTime() - 5000);
        db().updateNote(remote, true, false);
        note("New", 0);
        // Visiting settings makes the main screen resume and renew its rows before the icons are
        // read. Same is unchanged, so no icon shows. Local (+5000 ms) and New (never sent) are
        // newer locally, and Remote (-5000 ms) is newer on the drive.
        visitSettings();
        assertEquals(0, icon("Same"));
        assertEquals(LOCAL_NEWER, icon("Local"));
        assertEquals(REMOTE_NEWER, icon("Remote"));
        assertEquals(LOCAL_NEWER, icon("New"));

        // The upload runs to its end with the main thread held, then the screen takes its news one by one.
        host.tap("drive_btn");
        // Clicking directly and sleeping, instead of calling host.run, leaves the main thread's
        // posted tasks queued while the background upload finishes. The loop polls at most 2000 ×
        // 10 ms.
        host.find("refresh").performClick();
        for (int i = 0; i < 2000 && !idle(); i++) {
            Thread.sleep(10);
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the queued main-thread tasks one by one, at most 100, until the task text takes its
        // quoted-name form.
        for (int i = 0; i < 100 && !text("task_text").startsWith("'"); i++) {
            looper.runOneTask();
        }
        assertEquals("'Local' " + app.getString(R.string.uploading_notes), text("task_text"));
        assertEquals("50%", text("progress_text"));
        assertEquals(View.VISIBLE, host.find("drive_progress_view").getVisibility());
        assertEquals(SYNCING, icon("Local"));
        host.run(300);
        assertEquals(View.GONE, host.find("drive_progress_view").getVisibility());
        assertEquals(app.getString(R.string.syn_finish), Host.toast());
        assertEquals(0, icon("Local"));
        assertEquals(0, icon("New"));
        // Refresh only uploads, so Remote keeps its remote-newer icon while Local and New lose
        // theirs.
        assertEquals(REMOTE_NEWER, icon("Remote"));
    }

    @Test
    public void aFullDriveAndAnUnreachableOneEndTheSyncWithTheirMessage() throws Exception {
        note("Alpha", 0);
        signIn();
        // "0" capacity makes the drive full. Huawei's toast is compared with a literal message,
        // and the other drives' with syn_failure.
        System.setProperty(capacity, "0");
        sync("refresh");
        assertEquals(name.equals("huawei") ? "同步失败，云空间已满" : app.getString(R.string.syn_failure), Host.toast());
        assertEquals(View.GONE, host.find("drive_progress_view").getVisibility());

        System.clearProperty(capacity);
        google.stop();
        baidu.stop();
        // Points the Huawei directory at a plain file so that drive cannot be reached, just as the
        // two stopped servers cannot.
        System.setProperty("stub.huawei.drive.dir", folder.newFile().getPath());
        sync("refresh");
        assertEquals(app.getString(R.string.syn_failure), Host.toast());
        assertEquals(View.GONE, host.find("drive_progress_view").getVisibility());
    }

    @Test
    public void deletingANotebookDeletesItsRemoteCopy() throws Exception {
        note("Alpha", 0);
        note("Beta", 0);
        signIn();
        sync("refresh");
        // A long click on the row's image starts selection. Then delete is tapped and the dialog's
        // right button, and the test waits for the drive's background delete.
        row("Alpha").findViewById(R.id.item_img).performLongClick();
        host.run(300);
        host.tap("main_delete_btn");
        host.tap("right_text");
        await(this::idle);
        assertEquals(Collections.singletonList("Beta"), names(local()));
        assertEquals(Arrays.asList("Beta.ahn", "dir.txt"), names(remote()));
    }

    @Test
    public void resumingTheMainScreenRenewsTheSignIn() throws Exception {
        signIn();
        // The field that holds each drive's credential. Its object is compared before and after
        // the renewal.
        String token = name.equals("google") ? "mGoogleDriveService" : name.equals("baidu") ? "mAccessToken" : "accessToken";
        Object before = field(token).get(drive());
        // Past the refresh window: Baidu refreshes after an hour, Huawei signs in again after half an hour.
        if (!name.equals("google")) {
            // 2 × 3600 × 1000 = 7,200,000 ms back, past both windows. Google's login time is left
            // as it is.
            field("loginTime").setLong(drive(), field("loginTime").getLong(drive()) - 2 * 3600 * 1000L);
        }
        visitSettings();
        // Waits until a different credential object is in the field and the drive is signed in
        // again.
        await(() -> drive().isLogin() && !before.equals(get(token)));
        sync("refresh");
        assertEquals(app.getString(R.string.syn_finish), Host.toast());
    }

    private DriveItf drive() {
        return app.getDrive();
    }

    private DatabaseUtil db() {
        return app.getDatabaseUtil();
    }

    /** A notebook made a second before the last, so that Baidu, which keeps whole seconds, tells them apart. */
    private NoteInfo note(String desc, int dirId) {
        NoteInfo note = db().createNote(desc, "", dirId);
        // Shifts the create time back by (10 − notebooks so far) seconds. The first notebook goes
        // 10 s back and the second 9 s, so later notebooks are newer by at least a second.
        note.setCreateTime(note.getCreateTime() - 1000L * (10 - local().size()));
        db().updateNote(note, true, false);
        return note;
    }

    private Map<String, NoteInfo> local() {
        Map<String, NoteInfo> notes = new HashMap<>();
        for (NoteInfo note : db().getAllNote(2, 1)) {
            // Notebooks with the same desc collapse to the last one listed.
            notes.put(note.getDesc(), note);
        }
        return notes;
    }

    /** The drive's files as the drive lists them now. */
    private Map<String, DriveFile> remote() throws Exception {
        DriveItf drive = drive();
        // Each drive class lists its files again on the calling thread before getDriveNoteFiles is
        // read.
        if (drive instanceof GoogleDrive) {
            ((GoogleDrive) drive).queryAllNoteFilesOnCurThread();
        } else if (drive instanceof BaiduIcloudUtil) {
            ((BaiduIcloudUtil) drive).queryAllNoteFileOnCurThread();
        } else {
            ((HuaweiIcloudUtil) drive).queryAllNoteFilesOnCurThread();
        }
        Map<String, DriveFile> files = new HashMap<>();
        for (DriveFile file : drive.getDriveNoteFiles()) {
            assertNull("two files named " + file.getFileName(), files.put(file.getFileName(), file));
        }
        return files;
    }

    private static List<String> names(Map<String, ?> map) {
        List<String> names = new ArrayList<>(map.keySet());
        Collections.sort(names);
        return names;
    }

    /** From the main screen's drive menu: switch backup on, sign in to the drive, and back. */
    private void signIn() {
        host.tap("drive_btn");
        host.tap("drive_setting_btn");
        host.tap("mSwitchHuawei");
        host.tap(login);
        // Also waits for the drive's app folder field and for its executor to go idle, so later
        // syncs do not race the sign-in checks.
        await(() -> drive().isLogin() && get("mLordalixAppDir") != null && idle());
        host.tap("mBack");
    }

    /** The drive settings and back: the main screen resumes. */
    private void visitSettings() {
        host.tap("drive_btn");
        host.tap("drive_setting_btn");
        host.tap("mBack");
    }

    /** "refresh" backs up, "edit" restores; runs until the progress view is gone. */
    private void sync(String button) {
        host.tap("drive_btn");
        host.tap(button);
        // The task is done only when the executor is idle and the progress view has been hidden on
        // the main thread.
        await(() -> idle() && host.find("drive_progress_view").getVisibility() == View.GONE);
    }

    /** The app's data is wiped and the app started again, as after a new install. */
    private void freshInstall() {
        // Wipes the database, the "hiNote2021" preferences and the contents of files and cache,
        // then creates the app and a new Host. The drive servers are left as they are, so the
        // remote copies survive.
        app.onTerminate();
        app.deleteDatabase(NoteDataBaseHelper.DATABASE_NAME);
        app.getSharedPreferences("hiNote2021", 0).edit().clear().commit();
        delete(app.getFilesDir());
        delete(app.getCacheDir());
        app.onCreate();
        host = new Host(null);
        host.launch(new Intent(app, MainActivity.class));
    }

    /**
     * Empties a directory depth-first but keeps the directory itself. listFiles gives null for a
     * plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
            files[i].delete();
        }
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** The drive state icon of the notebook's row: 0 when none shows, else its drawable. */
    private int icon(String desc) {
        View list = (View) row(desc).getParent();
        // Measures and lays out the list again at its current size, so RecyclerView applies
        // pending adapter changes before the row's icon is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View icon = row(desc).findViewById(R.id.drive_state_btn);
        // The number returned is the resource id the background drawable was created from.
        return icon.getVisibility() != View.VISIBLE ? 0 : shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    private View row(String desc) {
        View row = find(host.top().getWindow().getDecorView(), desc);
        if (row == null) {
            throw new AssertionError("no row " + desc);
        }
        return row;
    }

    /**
     * Depth-first: a match is a direct child of a RecyclerView whose show_desc_text equals desc.
     * The first match wins.
     */
    private static View find(View view, String desc) {
        if (view.getParent() instanceof RecyclerView) {
            TextView name = view.findViewById(R.id.show_desc_text);
            if (name != null && desc.equals(name.getText().toString())) {
                return view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = find(((ViewGroup) view).getChildAt(i), desc);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** True when the drive's background work (sign-in checks, syncs, deletes) is all done. */
    private boolean idle() {
        // Uses the first SingleThreadExecutor field that getDeclaredFields reports for the drive's
        // class, and fails if it has none.
        for (Field field : drive().getClass().getDeclaredFields()) {
            if (field.getType() == SingleThreadExecutor.class) {
                return ((SingleThreadExecutor) get(field.getName())).isFinish();
            }
        }
        throw new AssertionError("no executor");
    }

    private Field field(String fieldName) throws NoSuchFieldException {
        // getDeclaredField sees only fields declared in the drive's own class, not those it
        // inherits.
        Field field = drive().getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    private Object get(String fieldName) {
        try {
            return field(fieldName).get(drive());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void await(BooleanSupplier condition) {
        // Gives the condition 20 s of wall-clock time. It is checked before each 50 ms run, so a
        // condition already true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            host.run(50);
        }
    }
}
