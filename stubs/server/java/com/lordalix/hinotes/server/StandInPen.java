package com.lordalix.hinotes.server;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the smart pen, a Bluetooth LE device, on Robolectric's Bluetooth shadows. Switched
 * on (the phone's Bluetooth must be on by then), it advertises its name and address to the phone's
 * LE scanner and serves one GATT service with a write characteristic (write without response) and
 * a notify characteristic. It answers the app's request frames {@code CD op len … ED} with the
 * reply frames {@code CD op len payload} that HiBluetoothManager decodes (the name's, whose length
 * it reads, ends in ED like a request): the challenge and its
 * answer, the password (kept encoded; private mode needs one), battery, storage, name, version,
 * the range of its coordinates, its stored pages packet by packet (a packet sent again on request,
 * a page deleted on request, all cleared) and the online mode: in mode 1 what is written streams
 * to the app as real-time points, otherwise it is stored in the current page. Setting the mode,
 * or the app's disconnect frame, drops the link. The pages stored at the start come from the file
 * named by the system property stub.pen.pages: one point a line, "x y press" in the pen's units
 * (up to MAX_X, MAX_Y and MAX_PRESS), a blank line lifts the pen, a line "page" starts the next
 * page. Its unprompted frames (ready, page button, battery, storage) go out when told.
 */
public class StandInPen {
    public static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final String PAGES_PROPERTY = "stub.pen.pages";
    /** the pen of the start and the tests, as its QR code (stubs/server/pen/qr.png) gives it */
    public static final String ADDRESS = "A4:C1:38:00:00:01";
    public static final String NAME = "Lordalix Note 01";
    public static final int MAX_X = 28180;
    public static final int MAX_Y = 37380;
    public static final int MAX_PRESS = 8191;
    /** the app adds these to the password's characters and the challenge's bytes */
    private static final int[] KEY = {0x68, 0x75, 0x69, 0x6F, 0x6E, 0x23};
    /** points in one page packet: 5 + 22 * 6 + 1 bytes fill an MTU of 141 */
    private static final int POINTS_A_PACKET = 22;

    public final String address;
    public final String name;
    public volatile int battery = 80;
    /** pages the pen can hold */
    public volatile int capacity = 100;
    /** the firmware version: the app reads its last six characters as a number */
    public volatile String version = "LNOTE-000001";
    /** a packet number to leave out of the next page sent, once; 0 for none */
    public volatile int losePacket;

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "StandInPen");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    /** page number to its points {x, y, press}; press 0 lifts the pen */
    private final TreeMap<Integer, List<int[]>> pages = new TreeMap<>();
    /** the page being written */
    private int page = 1;
    private final byte[] password = new byte[6];
    private final byte[] entered = new byte[6];
    private int mode = 1;
    private int onlineMode = 3;
    private int burst = 1;
    private int gap;
    private final byte[] challenge = new byte[3];
    private boolean answered;
    private volatile boolean on;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public StandInPen(String address, String name) {
        this.address = address;
        this.name = name;
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        String file = System.getProperty(PAGES_PROPERTY);
        if (file != null) {
            try {
                load(Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot read the pen's pages " + file, e);
            }
        }
    }

    private void load(List<String> lines) {
        int[] last = null;
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("#")) {
                continue;
            }
            if (line.equals("page")) {
                if (pages.containsKey(page)) {
                    page++;
                }
            } else if (line.isEmpty()) {
                if (last != null && last[2] != 0) {
                    last = new int[]{last[0], last[1], 0};
                    pages.get(page).add(last);
                }
            } else {
                String[] f = line.split("\\s+");
                last = new int[]{Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])};
                pages.computeIfAbsent(page, k -> new ArrayList<>()).add(last);
            }
        }
    }

    /** Switches the pen on: the phone's scanner finds it from now on, and the app may connect. */
    public void switchOn() {
        on = true;
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
    }

    /** A new GATT client: the pen takes the link over and reports it connected once connectGatt returned. */
    private void accept(BluetoothGatt client) {
        if (!on) {
            return;
        }
        BluetoothGattCallback callback = shadowOf(client).getGattCallback();
        shadowOf(client).addDiscoverableService(service);
        shadowOf(client).allowCharacteristicNotification(notify);
        shadowOf(client).allowCharacteristicNotification(write);
        shadowOf(client).setGattCallback(new Link(callback));
        thread.execute(() -> {
            pause(100);
            synchronized (this) {
                gatt = client;
                app = callback;
                answered = false;
            }
            shadowOf(client).notifyConnection(address);
        });
    }

    /** Between the app's callback and the client's shadow: hands each write to the pen. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state != BluetoothProfile.STATE_CONNECTED) {
                synchronized (StandInPen.this) {
                    if (gatt == g) {
                        gatt = null;
                    }
                }
            }
            to.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            to.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            to.onCharacteristicWrite(g, c, status);
            thread.execute(() -> receive(g, frame));
        }
    }

    private synchronized void receive(BluetoothGatt from, byte[] in) {
        if (from != gatt || in.length < 4 || (in[0] & 0xFF) != 0xCD) {
            return;
        }
        int op = in[1] & 0xFF;
        if (!answered && op != 0x81 && op != 0x82) {
            return;
        }
        switch (op) {
            case 0x81:
                random.nextBytes(challenge);
                send(frame(0x81, challenge[0], challenge[1], challenge[2]));
                break;
            case 0x82:
                answered = true;
                for (int i = 0; i < 3; i++) {
                    answered &= in[3 + i] == (byte) (challenge[i] + KEY[i]);
                }
                send(frame(0x82, answered ? mode : 0));
                if (!answered) {
                    drop();
                }
                break;
            case 0x83:
            case 0x92:
                System.arraycopy(in, 4, entered, in[3] == 1 ? 0 : 3, 3);
                if (in[3] == 2 && op == 0x83) {
                    send(frame(0x83, Arrays.equals(entered, password) ? 1 : 0));
                } else if (in[3] == 2) {
                    System.arraycopy(entered, 0, password, 0, 6);
                    send(frame(0x92, 1));
                }
                break;
            case 0x93:
                send(frame(0x93, password[0], password[1], password[2], password[3], password[4], password[5]));
                break;
            case 0x84: {
                boolean ok = in[3] == 1 || in[3] == 2 && !Arrays.equals(password, new byte[6]);
                if (ok) {
                    mode = in[3];
                }
                send(frame(0x84, ok ? 1 : 0));
                if (ok) {
                    drop();
                }
                break;
            }
            case 0x8E:
                send(frame(0x8E, battery));
                break;
            case 0x8F:
                send(storageFrame());
                break;
            case 0x91: {
                byte[] text = name.getBytes(StandardCharsets.UTF_8);
                byte[] out = new byte[4 + text.length];
                out[0] = (byte) 0xCD;
                out[1] = (byte) 0x91;
                out[2] = (byte) out.length;
                System.arraycopy(text, 0, out, 3, text.length);
                out[out.length - 1] = (byte) 0xED;
                send(out);
                break;
            }
            case 0x95:
                send(frame(0x95, MAX_X, MAX_X >> 8, MAX_X >> 16, MAX_Y, MAX_Y >> 8, MAX_Y >> 16, MAX_PRESS, MAX_PRESS >> 8));
                break;
            case 0x96:
                if (in[3] == 1) {
                    burst = Math.max(1, in[4] & 0xFF);
                } else {
                    gap = in[4] & 0xFF;
                }
                send(frame(0x96, 1));
                break;
            case 0xC9: {
                byte[] text = ("CD" + version).getBytes(StandardCharsets.US_ASCII);
                text[0] = (byte) 0xCD;
                text[1] = (byte) 0xC9;
                send(text);
                break;
            }
            case 0x8D:
                onlineMode = in[3];
                send(frame(0x8D, 1));
                break;
            case 0x85:
                send(frame(0x85, page, page >> 8));
                break;
            case 0x86: {
                List<byte[]> packets = packets(le16(in, 3), 0x87);
                send(frame(0x86, packets.size(), packets.size() >> 8));
                for (int i = le16(in, 5); i < packets.size(); i++) {
                    if (i + 1 == losePacket) {
                        losePacket = 0;
                        continue;
                    }
                    send(packets.get(i));
                    if ((i + 1) % burst == 0) {
                        pause(gap);
                    }
                }
                break;
            }
            case 0x88: {
                List<byte[]> packets = packets(le16(in, 3), 0x88);
                int number = le16(in, 5);
                if (number >= 1 && number <= packets.size()) {
                    send(packets.get(number - 1));
                }
                break;
            }
            case 0x8B:
                send(frame(0x8B, pages.remove(le16(in, 3)) != null ? 1 : 0));
                break;
            case 0x8C:
                pages.clear();
                send(frame(0x8C, 1));
                break;
            case 0x90:
                drop();
                break;
        }
    }

    /** The page as packets {CD op len numLo numHi points… sum}, numbered from 1. */
    private List<byte[]> packets(int number, int op) {
        List<int[]> points = pages.getOrDefault(number, new ArrayList<>());
        List<byte[]> packets = new ArrayList<>();
        for (int from = 0; from < points.size(); from += POINTS_A_PACKET) {
            int count = Math.min(POINTS_A_PACKET, points.size() - from);
            byte[] out = new byte[6 + count * 6];
            out[0] = (byte) 0xCD;
            out[1] = (byte) op;
            out[2] = (byte) out.length;
            out[3] = (byte) (packets.size() + 1);
            out[4] = (byte) ((packets.size() + 1) >> 8);
            for (int i = 0; i < count; i++) {
                point(points.get(from + i), out, 5 + i * 6);
            }
            sum(out);
            packets.add(out);
        }
        return packets;
    }

    /** A point as {xLo xHi yLo yHi pLo status<<5|pHi}; status 1 while the pen touches. */
    private static void point(int[] p, byte[] out, int at) {
        out[at] = (byte) p[0];
        out[at + 1] = (byte) (p[0] >> 8);
        out[at + 2] = (byte) p[1];
        out[at + 3] = (byte) (p[1] >> 8);
        out[at + 4] = (byte) p[2];
        out[at + 5] = (byte) ((p[2] > 0 ? 1 << 5 : 0) | (p[2] >> 8 & 0x1F));
    }

    /** The last byte: the low byte of the sum of the others. */
    private static void sum(byte[] out) {
        int sum = 0;
        for (int i = 0; i < out.length - 1; i++) {
            sum += out[i] & 0xFF;
        }
        out[out.length - 1] = (byte) sum;
    }

    private byte[] storageFrame() {
        return frame(0x8F, Math.max(0, capacity - pages.size()), capacity, page, page >> 8, pages.containsKey(page) ? 1 : 0);
    }

    private static byte[] frame(int op, int... payload) {
        byte[] out = new byte[3 + payload.length];
        out[0] = (byte) 0xCD;
        out[1] = (byte) op;
        out[2] = (byte) out.length;
        for (int i = 0; i < payload.length; i++) {
            out[3 + i] = (byte) payload[i];
        }
        return out;
    }

    private static int le16(byte[] in, int at) {
        return (in[at] & 0xFF) | (in[at + 1] & 0xFF) << 8;
    }

    /** A notification to the app. */
    private synchronized void send(byte[] frame) {
        if (gatt == null) {
            return;
        }
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify);
    }

    /** Switches the pen off: its link drops, and no connection comes up until it is on again. */
    public void switchOff() {
        on = false;
        drop();
    }

    /** Drops the link a moment after the last answer went out, as the pen does when it restarts. */
    private void drop() {
        BluetoothGatt link = gatt;
        thread.execute(() -> {
            pause(300);
            synchronized (this) {
                if (gatt != link || link == null) {
                    return;
                }
                gatt = null;
            }
            shadowOf(link).notifyDisconnection(address);
        });
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The pen writes: points {x, y, press}, press 0 lifting it. In online mode 1, while connected,
     * they stream to the app as they are written; otherwise the current page stores them.
     */
    public void write(int[]... points) {
        thread.execute(() -> {
            for (int[] p : points) {
                synchronized (this) {
                    if (gatt != null && onlineMode == 1) {
                        byte[] out = new byte[11];
                        out[0] = (byte) 0xCD;
                        out[1] = (byte) 0x8D;
                        out[2] = 0x0B;
                        out[3] = 0x02;
                        point(p, out, 4);
                        sum(out);
                        send(out);
                    } else {
                        pages.computeIfAbsent(page, k -> new ArrayList<>()).add(p);
                    }
                }
                pause(10);
            }
        });
    }

    /** The page button: a written page is closed and the next one begun; the app is told. */
    public void pageButton() {
        thread.execute(() -> {
            synchronized (this) {
                if (pages.containsKey(page)) {
                    page++;
                }
                send(frame(0x8A, 2));
            }
        });
    }

    /** The pen is ready (sent after it wakes): the app sends its pending online mode again. */
    public void ready() {
        thread.execute(() -> send(frame(0x80)));
    }

    /** The battery falls to this level and the pen says so. */
    public void battery(int level) {
        battery = level;
        thread.execute(() -> send(frame(0x8E, level)));
    }

    /** The pen reports its storage unprompted, as it does when it fills up. */
    public void storage() {
        thread.execute(() -> send(storageFrame()));
    }

    /** The pen as its owner left it: in private mode under this password. */
    public synchronized void privateMode(String pin) {
        for (int i = 0; i < 6; i++) {
            password[i] = (byte) (pin.charAt(i) + KEY[i]);
        }
        mode = 2;
    }

    public synchronized int storedPages() {
        return pages.size();
    }

    public synchronized int mode() {
        return mode;
    }

    public synchronized int onlineMode() {
        return onlineMode;
    }

    public synchronized boolean connected() {
        return gatt != null;
    }

    /** The password as the app encodes it (each character plus the key), or null for none. */
    public synchronized String password() {
        if (Arrays.equals(password, new byte[6])) {
            return null;
        }
        char[] pin = new char[6];
        for (int i = 0; i < 6; i++) {
            pin[i] = (char) ((password[i] - KEY[i]) & 0xFF);
        }
        return new String(pin);
    }
}
