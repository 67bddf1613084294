/*
 * Runs the app under Robolectric as a session on a phone whose storage persists in target/phone
 * from one run to the next. The Google and Baidu drive servers start first. If saved storage
 * exists, it is copied into the app's data directory and the application is created again on top
 * of it. The app's server, an SMTP mailbox and the OCR server then listen on the ports named by
 * HiConfig's URLs, and the scripted actions run. Server state is saved and every server is stopped
 * even when an action fails. Phone storage is copied back only after a run that ends without an
 * exception.
 */
package com.lordalix.hinotes;

import android.content.Context;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.server.OcrServer;

import baidupan.BaiduPanServer;
import googledrive.GoogleDriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import jakarta.mail.internet.MimeMessage;

/**
 * The start: runs the app in Robolectric as a phone would (see README). The phone's storage lives
 * in target/phone between starts; the user's actions come from -Dstart.do, e.g.
 * "tap:agree_btn,swipe,swipe,tap:btn_start_now" (tap:id, type:id=text, swipe, back, wait:ms; in a
 * typed text, {code} is the last code that the app's server sent).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        GoogleDriveServer.start();
        BaiduPanServer.start();
        // Sets this property only as a default, so a directory already passed with -D is kept.
        System.setProperty("stub.huawei.drive.dir", System.getProperty("stub.huawei.drive.dir", "target/drives/huawei"));
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        File phone = new File("target/phone");
        File data = new File(app.getApplicationInfo().dataDir);
        if (phone.isDirectory()) {
            // Robolectric creates the application before the storage can be put in place, so the
            // storage is restored and the application's start is run again on it.
            app.onTerminate();
            // Only adds or replaces files: files in the data directory that have no saved copy
            // stay where they are.
            copy(phone.toPath(), data.toPath());
            // MODE_MULTI_PROCESS makes Android check the preferences file on disk again, so values
            // cached before the copy are read back from the restored file.
            app.getSharedPreferences("hiNote2021", Context.MODE_MULTI_PROCESS);
            app.onCreate();
        }
        // The app's servers and the feedback mailbox, on the ports that the app's settings name.
        AppServer server = new AppServer(URI.create(HiConfig.OWNER_URL).getPort(),
                URI.create(HiConfig.LOGIN_URL).getPort(), URI.create(HiConfig.FOREIGN_URL).getPort());
        // The port and host come from hinotes.smtp.port and hinotes.smtp.host and default to 3025
        // and 127.0.0.1.
        GreenMail mail = new GreenMail(new ServerSetup(Integer.parseInt(System.getProperty("hinotes.smtp.port", "3025")),
                System.getProperty("hinotes.smtp.host", "127.0.0.1"), ServerSetup.PROTOCOL_SMTP));
        mail.start();
        OcrServer ocr = new OcrServer(URI.create(HiConfig.OCR_URL).getPort());
        File serverState = new File("target/server.json");
        // Loaded before any action, so codes and accounts from earlier starts are still known to
        // the server.
        server.load(serverState);
        try {
            run(server);
        } finally {
            server.save(serverState);
            for (MimeMessage message : mail.getReceivedMessages()) {
                System.out.println("Start: mail received: " + message.getSubject());
            }
            mail.stop();
            server.stop();
            ocr.stop();
        }
        // Skipped when run or a server stop throws, so target/phone keeps the storage of the last
        // run that finished.
        app.onTerminate();
        copy(data.toPath(), phone.toPath());
    }

    /**
     * Launches the app and gives it 4000 ms to settle before the comma-separated actions run. Each
     * action is followed by 1000 ms of running, except wait. An empty start.do splits to a single
     * "", which throws nothing and still gets one 1000 ms run.
     */
    private static void run(AppServer server) {
        Host host = new Host(new File("target/screens"));
        if (Boolean.getBoolean("start.pen")) {
            TestPen.switchOn();
        }
        host.launch(Host.launcherIntent());
        host.run(4000);
        String actions = System.getProperty("start.do", "");
        for (String action : actions.split(",")) {
            action = action.trim();
            if (action.startsWith("type:")) {
                int equals = action.indexOf('=');
                // The id sits between "type:" and the first '=', and the rest is the text, so
                // "type:name=a=b" types "a=b" into the view named name. server.code(null) is read
                // for every typed action.
                host.type(action.substring(5, equals), action.substring(equals + 1).replace("{code}", String.valueOf(server.code(null))));
            } else if (action.startsWith("tap:")) {
                host.tap(action.substring(4));
            } else if (action.equals("swipe")) {
                host.swipe();
            } else if (action.equals("back")) {
                host.top().onBackPressed();
            } else if (action.startsWith("wait:")) {
                host.run(Long.parseLong(action.substring(5)));
                // Skips the shared 1000 ms run, so "wait:500" runs for exactly 500 ms.
                continue;
            } else if (!action.isEmpty()) {
                throw new IllegalArgumentException("unknown action " + action);
            }
            host.run(1000);
        }
        System.out.println("Start: on " + host.top().getClass().getSimpleName());
    }

    /**
     * Files.walk lists a directory before its contents, so each target directory exists before
     * files are copied into it. For example, from/shared_prefs/x.xml lands at
     * to/shared_prefs/x.xml. Nothing that is only in the target is deleted.
     */
    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
