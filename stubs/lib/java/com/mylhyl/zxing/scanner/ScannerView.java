// Stands in for mylhyl's zxing ScannerView (com.mylhyl:zxingscanner). The camera is a device, so this is a plain
// stand-in: the "preview" is the picture named by the Java system property stub.scanner.image (black without one).
// On onResume it decodes that picture with ZXing core and, when a code is found, reports it to the listener.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.result.ResultParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class ScannerView extends FrameLayout {
    public static final String IMAGE_PROPERTY = "stub.scanner.image";
    private static final String TAG = "ScannerView";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnScannerCompletionListener listener;
    private boolean hideLaserFrame;
    private Bitmap preview;
    private Runnable pendingResult;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    /** The whole picture is always read, so the scan area needs no setting. */
    public void isScanFullScreen(boolean scanFullScreen) {
    }

    public void isHideLaserFrame(boolean hideLaserFrame) {
        this.hideLaserFrame = hideLaserFrame;
        invalidate();
    }

    public void onResume() {
        String path = System.getProperty(IMAGE_PROPERTY);
        preview = null;
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                preview = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.w(TAG, "Cannot read " + path, e);
            }
        }
        invalidate();
        if (preview == null) {
            return;
        }
        final Bitmap barcode = preview;
        final Result result = decode(barcode);
        if (result == null) {
            // Only one decode is tried on each onResume, so a picture without a readable code
            // never reports anything, whereas the library keeps decoding camera frames until it
            // finds a code.
            Log.w(TAG, "No code found in " + path);
            return;
        }
        // Delivered after onResume returns, as a camera frame would be.
        pendingResult = () -> {
            pendingResult = null;
            if (listener != null) {
                listener.onScannerCompletion(result, ResultParser.parseResult(result), barcode);
            }
        };
        handler.post(pendingResult);
    }

    /**
     * Only an undelivered result is dropped here, since no camera is ever opened; the library's
     * onPause also stops the camera preview.
     */
    public void onPause() {
        if (pendingResult != null) {
            handler.removeCallbacks(pendingResult);
            pendingResult = null;
        }
    }

    private Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }

    /** The laser frame: a centred square of 5/8 of the shorter side. */
    private static Rect frame(int width, int height) {
        int size = Math.min(width, height) * 5 / 8;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (preview != null) {
            float scale = Math.min((float) getWidth() / preview.getWidth(), (float) getHeight() / preview.getHeight());
            int w = (int) (preview.getWidth() * scale);
            int h = (int) (preview.getHeight() * scale);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            canvas.drawBitmap(preview, null, new Rect(left, top, left + w, top + h), paint);
        }
        if (!hideLaserFrame) {
            Rect frame = frame(getWidth(), getHeight());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
            paint.setColor(Color.GREEN);
            canvas.drawRect(frame, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }
}
