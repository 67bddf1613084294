package com.lordalix.hinotes;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import servers.OcrServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start: runs the app in Robolectric as a phone would (see README). The phone's storage lives
 * in target/phone between starts; the user's actions come from -Dstart.do, e.g.
 * "tap:agree_btn,swipe,swipe,tap:btn_start_now" (tap:id, swipe, back, wait:ms).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        File phone = new File("target/phone");
        File data = new File(app.getApplicationInfo().dataDir);
        if (phone.isDirectory()) {
            // Robolectric creates the application before the storage can be put in place, so the
            // storage is restored and the application's start is run again on it.
            app.onTerminate();
            copy(phone.toPath(), data.toPath());
            app.getSharedPreferences("hiNote2021", Context.MODE_MULTI_PROCESS);
            app.onCreate();
        }
        OcrServer ocr = new OcrServer(URI.create(HiConfig.OCR_URL).getPort());
        Host host = new Host(new File("target/screens"));
        host.launch(Host.launcherIntent());
        host.run(4000);
        String actions = System.getProperty("start.do", "");
        for (String action : actions.split(",")) {
            action = action.trim();
            if (action.startsWith("tap:")) {
                host.tap(action.substring(4));
            } else if (action.equals("swipe")) {
                host.swipe();
            } else if (action.equals("back")) {
                host.top().onBackPressed();
            } else if (action.startsWith("wait:")) {
                host.run(Long.parseLong(action.substring(5)));
                continue;
            } else if (!action.isEmpty()) {
                throw new IllegalArgumentException("unknown action " + action);
            }
            host.run(1000);
        }
        System.out.println("Start: on " + host.top().getClass().getSimpleName());
        app.onTerminate();
        ocr.stop();
        copy(data.toPath(), phone.toPath());
    }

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
