package com.lordalix.hinotes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.dialog.ConnectAnimDialog;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.server.StandInPen;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A pen's user, for the tests and the start: the phone with Bluetooth on and its permissions
 * granted, the stand-in pen beside it, the app started and logged in.
 */
final class TestPen {

    private TestPen() {
    }

    /** Switches on a pen holding the pages of stub.pen.pages, by default stubs/server/pen/pages.txt. */
    static StandInPen switchOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        // Robolectric keeps the app's static fields from one test to the next: a new process has these.
        HiBluetoothManager.IS_CONNECT = false;
        HiBluetoothManager.isConnecting = false;
        HiBluetoothManager.IS_AUTO_CONNECT = true;
        HiBluetoothManager.MAX_X = 0;
        HiBluetoothManager.MAX_Y = 0;
        HiBluetoothManager.MAX_PRESS = 0;
        System.setProperty(StandInPen.PAGES_PROPERTY, System.getProperty(StandInPen.PAGES_PROPERTY, "stubs/server/pen/pages.txt"));
        StandInPen pen = new StandInPen(StandInPen.ADDRESS, StandInPen.NAME);
        pen.switchOn();
        return pen;
    }

    /** A notebook that the phone already holds. */
    static NoteInfo notebook() {
        return MyApplication.getInstance().getDatabaseUtil().createNote("Pen notes", "", 0);
    }

    /**
     * An account of this phone that owns the pen, made on another phone: signed up with the
     * server's SMS code, the pen bound to it under this password.
     */
    static void ownedBy(AppServer server, String phone, String pin) throws IOException {
        OkHttpClient http = new OkHttpClient();
        MediaType json = MediaType.parse("application/json");
        call(http, new Request.Builder().url(server.loginUrl() + "sms/send")
                .post(RequestBody.create(json, "{\"phone\":\"" + phone + "\"}")).build());
        String token = call(http, new Request.Builder().url(server.loginUrl() + "user/register").post(RequestBody.create(json,
                "{\"phone\":\"" + phone + "\",\"code\":\"" + server.code(phone) + "\"}")).build()).header("token");
        call(http, new Request.Builder().url(server.ownerUrl() + "device/bind").post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("token", token).addFormDataPart("device_psw", pin)
                .addFormDataPart("mac_addr", StandInPen.ADDRESS).build()).build());
    }

    private static Response call(OkHttpClient http, Request request) throws IOException {
        try (Response response = http.newCall(request).execute()) {
            return response;
        }
    }

    /** Starts the app (a later start) and logs in with a phone and the server's SMS code. */
    static void startLoggedIn(Host host, AppServer server, String phone) {
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        host.launch(Host.launcherIntent());
        host.runUntil(MainActivity.class, 6000);
        TestServers.logIn(host, server, phone);
    }

    /** Connects from the device list: the device button, the guide's Bluetooth button, the pen's row. */
    static void connect(Host host) {
        openGuide(host);
        host.tap("dialog_connect_guide_bluetooth");
        until(host, () -> host.find("hsl_device_connect_item") != null, 3000);
        host.tap("hsl_device_connect_item");
        until(host, () -> HiBluetoothManager.IS_CONNECT && showing(ConnectAnimDialog.class) == null, 10000);
    }

    /** The device button, once to bind the pen's service and once to open the connect guide. */
    static void openGuide(Host host) {
        host.tap("main_device_btn");
        host.tap("main_device_btn");
    }

    /** Flips a switch of the hardware settings, from the main screen's settings and back. */
    static void flipHardwareSwitch(Host host, String switchId) {
        host.tap("main_setting_btn");
        host.tap("ac_home_leftview_setting_layout");
        host.tap(switchId);
        host.top().onBackPressed();
        host.run(300);
        host.top().onBackPressed();
        host.run(300);
    }

    /** Runs the app until the condition holds or the time is up. */
    static void until(Host host, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
    }

    /** The showing dialog of this class, or null. */
    static <T extends Dialog> T showing(Class<T> cls) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(dialog) && dialog.isShowing()) {
                return cls.cast(dialog);
            }
        }
        return null;
    }
}
