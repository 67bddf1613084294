package com.lordalix.hinotes;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.VerifySmsCodeActivity;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.util.net.HiNoteNetService;

import java.io.IOException;
import java.lang.reflect.Field;

/** A new stand-in of the app's servers on free ports, with the app pointed at it. */
final class TestServers {

    private TestServers() {
    }

    static AppServer app() throws IOException {
        AppServer server = new AppServer(0, 0, 0);
        HiConfig.OWNER_URL = server.ownerUrl();
        HiConfig.LOGIN_URL = server.loginUrl();
        HiConfig.FOREIGN_URL = server.foreignUrl();
        // The Retrofit clients keep the URLs of their first use: drop them.
        try {
            for (String name : new String[]{"LORDALIX_API", "OWNER_API", "FOREIGN_API"}) {
                Field field = HiNoteNetService.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** From the main screen, logs in (or signs up) with a phone and the server's SMS code. */
    static void logIn(Host host, AppServer server, String phone) {
        host.tap("main_login_tip_layout");
        host.type("vPhone", phone);
        host.tap("vAgree");
        host.tap("vGetSms");
        host.runUntil(VerifySmsCodeActivity.class, 5000);
        host.type("edit_sms_code", server.code(phone));
        host.runUntil(MainActivity.class, 5000);
        host.run(1000);
    }
}
