// Stands in for BluetoothKit's BluetoothClient (com.inuker.bluetooth:library): BLE search over the platform's
// BluetoothLeScanner, and bond-state changes from the ACTION_BOND_STATE_CHANGED broadcast. Every callback runs on
// the main thread, as in the library. A new search cancels the one running.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothClient {
    private static final String TAG = "BluetoothClient";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothBondListener> bondListeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver bondReceiver;
    private Search search;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void search(final SearchRequest request, final SearchResponse response) {
        handler.post(() -> {
            if (search != null) {
                search.cancel();
            }
            search = new Search(request, response);
            search.start();
        });
    }

    public void stopSearch() {
        handler.post(() -> {
            if (search != null) {
                search.cancel();
            }
        });
    }

    /** The client opens no connections of its own (only search is used), so there is nothing to close. */
    public void disconnect(String mac) {
    }

    public void registerBluetoothBondListener(BluetoothBondListener listener) {
        handler.post(() -> {
            if (listener == null || bondListeners.contains(listener)) {
                return;
            }
            bondListeners.add(listener);
            if (bondReceiver == null) {
                bondReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                        if (device == null) {
                            return;
                        }
                        for (BluetoothBondListener bondListener : bondListeners) {
                            bondListener.onBondStateChanged(device.getAddress(), state);
                        }
                    }
                };
                context.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            }
        });
    }

    public void unregisterBluetoothBondListener(BluetoothBondListener listener) {
        handler.post(() -> {
            bondListeners.remove(listener);
            if (bondListeners.isEmpty() && bondReceiver != null) {
                context.unregisterReceiver(bondReceiver);
                bondReceiver = null;
            }
        });
    }

    /** One search: its BLE passes one after another, each scanning for its duration. */
    private final class Search extends ScanCallback {
        private final SearchRequest request;
        private final SearchResponse response;
        private final Runnable nextPass = this::nextPass;
        private BluetoothLeScanner scanner;
        private int pass;
        private boolean finished;

        Search(SearchRequest request, SearchResponse response) {
            this.request = request;
            this.response = response;
        }

        void start() {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
            if (scanner == null) {
                Log.w(TAG, "Bluetooth is off: search canceled");
                finished = true;
                response.onSearchCanceled();
                return;
            }
            response.onSearchStarted();
            startPass();
        }

        /**
         * Each pass is an unfiltered BLE scan. BluetoothKit's SearchRequest can also hold classic
         * Bluetooth discovery tasks, and this search never runs those.
         */
        private void startPass() {
            try {
                scanner.startScan(null, new ScanSettings.Builder().build(), this);
            } catch (RuntimeException e) {
                Log.w(TAG, "Scan failed", e);
                finish(false);
                return;
            }
            handler.postDelayed(nextPass, request.getDuration());
        }

        private void nextPass() {
            stopScan();
            pass++;
            if (pass < request.getTimes()) {
                startPass();
            } else {
                finish(true);
            }
        }

        void cancel() {
            handler.removeCallbacks(nextPass);
            stopScan();
            finish(false);
        }

        private void stopScan() {
            try {
                scanner.stopScan(this);
            } catch (RuntimeException e) {
                Log.w(TAG, "Stopping the scan failed", e);
            }
        }

        private void finish(boolean stopped) {
            if (finished) {
                return;
            }
            finished = true;
            if (search == this) {
                search = null;
            }
            if (stopped) {
                response.onSearchStopped();
            } else {
                response.onSearchCanceled();
            }
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            handler.post(() -> {
                if (!finished) {
                    byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                    response.onDeviceFounded(new SearchResult(result.getDevice(), result.getRssi(), record));
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(() -> {
                Log.w(TAG, "Scan failed: " + errorCode);
                handler.removeCallbacks(nextPass);
                finish(false);
            });
        }
    }
}
