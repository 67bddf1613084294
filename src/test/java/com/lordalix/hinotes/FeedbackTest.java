/*
 * Sends feedback from the settings with a text and a picture, then reads the mail that a local
 * GreenMail SMTP server received. The picture comes back through Host.answer, as a picker app
 * would return it, and the app is given the server's port in a system property.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lordalix.hinotes.activity.FeedbackActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** The feedback mail, sent from the settings to an SMTP server (GreenMail). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private GreenMail mail;

    @Before
    public void setUp() {
        // Port 0 with dynamicPort() lets the server choose a free port on the loopback address,
        // and that port is read back after start.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mail.start();
        System.setProperty("hinotes.smtp.port", String.valueOf(mail.getSmtp().getPort()));
    }

    @After
    public void tearDown() {
        // The property is cleared so later tests in the same JVM do not find it.
        System.clearProperty("hinotes.smtp.port");
        mail.stop();
    }

    @Test
    public void feedbackMailArrivesWithItsTextAndPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // A small file named shot.png, so that its name can be checked on the attachment.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Host host = new Host(null);
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        host.launch(Host.launcherIntent());
        host.runUntil(MainActivity.class, 6000);
        host.tap("main_setting_btn");
        host.tap("ac_home_leftview_feedback_layout");
        assertTrue(host.top() instanceof FeedbackActivity);

        ((ViewGroup) host.find("recyclerView")).getChildAt(0).findViewById(R.id.riv_feedback_res_item).performClick();
        host.run(300);
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.type("feedback_content", "The page turns too slowly.");
        host.tap("feedback_commit");
        // Commit returns to the main screen, with up to 10 s allowed for the mail to go out.
        host.runUntil(MainActivity.class, 10000);

        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(1, received.length);
        MimeMultipart parts = (MimeMultipart) received[0].getContent();
        assertTrue(((String) parts.getBodyPart(0).getContent()).contains("The page turns too slowly."));
        // The mail's first part carries the typed text, and the second part is the picture under
        // its file name.
        assertEquals("shot.png", parts.getBodyPart(1).getFileName());
    }
}
