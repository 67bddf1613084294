/*
 * Builds a feedback message of one UTF-8 text part plus one part per readable attachment and sends
 * it with Jakarta Mail, reporting only success or failure. sendMailWithMultiFile runs the blocking
 * send on a new thread and posts the result through the main looper, so the callback may touch
 * views. Exceptions inside send are caught and logged and reach the callback as false.
 */
package com.lordalix.hinotes.util;

import android.os.Handler;
import android.os.Looper;

import com.lordalix.hinotes.widget.itf.OnEmailCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Sends the feedback mail over SMTP. The server is set by the system properties
 * hinotes.smtp.host and hinotes.smtp.port, the feedback mailbox (sender and recipient) by
 * hinotes.mail.to.
 */
public class MailManager2 {

    /**
     * Created on the first getInstance call; the method is synchronized so concurrent first calls
     * share one instance.
     */
    private static MailManager2 instance;
    /**
     * Bound to the main looper so the result is delivered on the main thread whatever thread
     * called.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized MailManager2 getInstance() {
        if (instance == null) {
            instance = new MailManager2();
        }
        return instance;
    }

    /**
     * Sends on a worker thread and reports on the main thread. Paths that are not readable files
     * are left out.
     */
    public void sendMailWithMultiFile(String subject, String content, ArrayList<String> filePaths, OnEmailCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = send(subject, content, filePaths);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(success);
                    }
                });
            }
        }).start();
    }

    private boolean send(String subject, String content, ArrayList<String> filePaths) {
        try {
            Properties props = new Properties();
            // Host and port come from system properties with fixed fallbacks; the session carries
            // no credentials, so the server must accept mail without login.
            props.put("mail.smtp.host", System.getProperty("hinotes.smtp.host", "127.0.0.1"));
            props.put("mail.smtp.port", System.getProperty("hinotes.smtp.port", "3025"));
            // Connect and read timeouts in milliseconds, so an unreachable server fails in bounded
            // time instead of holding the worker thread indefinitely.
            props.put("mail.smtp.connectiontimeout", "15000");
            props.put("mail.smtp.timeout", "20000");
            String mailbox = System.getProperty("hinotes.mail.to", "feedback@lordalix.example");

            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(mailbox));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailbox));
            message.setSubject(subject, "UTF-8");
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(content, "UTF-8");
            multipart.addBodyPart(textPart);
            if (filePaths != null) {
                for (String path : filePaths) {
                    // Null paths, folders and unreadable files are skipped silently, so a message
                    // can go out with fewer attachments than requested, or none.
                    if (path == null || !new File(path).isFile() || !new File(path).canRead()) {
                        continue;
                    }
                    MimeBodyPart filePart = new MimeBodyPart();
                    filePart.attachFile(new File(path));
                    multipart.addBodyPart(filePart);
                }
            }
            message.setContent(multipart);
            // Opens the connection, sends and closes it; any messaging or IO error lands in the
            // catch below and yields false.
            Transport.send(message);
            return true;
        } catch (Exception e) {
            LogUtil.e("MailManager2", "send failed: " + e);
            return false;
        }
    }
}
