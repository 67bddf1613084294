// Stands in for Glide's RequestBuilder, for Drawables and downloaded Files. Models: resource ids, Files, paths and
// Uri strings (content, file, android.resource, http, https). Images are decoded with BitmapFactory and sampled down
// to the target size; a drawable resource that is not a bitmap (vector, shape) is inflated as a Drawable. http(s)
// data is downloaded with HttpURLConnection into Glide's disk cache folder (cacheDir/image_manager_disk_cache) and
// kept there unless the DiskCacheStrategy says not to. No memory cache is kept. into(ImageView) loads local data on
// the calling thread and remote data on a background thread, setting the result on the main thread; submit()
// always loads on a background thread and, as in Glide, calls the listener there.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Collects the model, error image, disk strategy and listener. run() then turns the model through
 * fetch() into an Outcome, which deliver() sets on an ImageView or submit() hands to a
 * RequestFutureTarget. VIEW_REQUESTS lets a late remote result be dropped once another into() or
 * clear() has replaced that view's request.
 */
public class RequestBuilder<TranscodeType> {
    private static final String TAG = "Glide";
    private static final int TIMEOUT_MS = 2500;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "glide-source");
        thread.setDaemon(true);
        return thread;
    });
    // The latest request of each view, so that a recycled view only shows what was asked last.
    private static final Map<ImageView, Object> VIEW_REQUESTS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Context context;
    private final Class<TranscodeType> transcodeClass;
    private Object model;
    private int errorId;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    private RequestListener<TranscodeType> listener;

    RequestBuilder(Context context, Class<TranscodeType> transcodeClass) {
        this.context = context;
        this.transcodeClass = transcodeClass;
    }

    public RequestBuilder<TranscodeType> load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<TranscodeType> error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    /** No memory cache is kept, so every load reads its data again whatever is passed here. */
    public RequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return this;
    }

    public RequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
        return this;
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        listener = requestListener;
        return this;
    }

    /**
     * Unlike Glide, which picks center crop or fit center from the ImageView's scale type, no
     * transformation is applied here. The drawable is set as decoded.
     */
    public ViewTarget<ImageView, TranscodeType> into(final ImageView view) {
        if (view == null) {
            throw new IllegalArgumentException("You must pass in a non null View");
        }
        if (transcodeClass == File.class) {
            throw new IllegalArgumentException("Unhandled class: " + File.class + ", try .as*(Class).transcode(ResourceTranscoder)");
        }
        final ViewTarget<ImageView, TranscodeType> target = new ViewTarget<>(view);
        final Object request = new Object();
        VIEW_REQUESTS.put(view, request);
        view.setImageDrawable(null);
        // Glide waits for a layout pass when a view without a size has match_parent params. Here
        // such a view, or one with wrap_content (a negative lp value), takes the screen width or
        // height at once.
        final int width = targetWidth(view);
        final int height = targetHeight(view);
        if (isRemote()) {
            final Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(() -> {
                final Outcome outcome = run(width, height);
                main.post(() -> {
                    if (VIEW_REQUESTS.get(view) == request) {
                        deliver(view, target, outcome);
                    }
                });
            });
        } else {
            deliver(view, target, run(width, height));
        }
        return target;
    }

    static void clear(ImageView view) {
        VIEW_REQUESTS.remove(view);
        view.setImageDrawable(null);
    }

    public FutureTarget<TranscodeType> submit() {
        return submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    public FutureTarget<TranscodeType> submit(final int width, final int height) {
        final RequestFutureTarget<TranscodeType> target = new RequestFutureTarget<>();
        EXECUTOR.execute(() -> {
            Outcome outcome = run(width, height);
            try {
                if (outcome.error == null) {
                    if (listener != null) {
                        listener.onResourceReady(transcodeClass.cast(outcome.resource), model, target, outcome.dataSource, true);
                    }
                } else if (listener == null || !listener.onLoadFailed(outcome.error, model, target, true)) {
                    Log.w(TAG, "Load failed for " + model, outcome.error);
                }
            } finally {
                target.done(transcodeClass.cast(outcome.resource), outcome.error);
            }
        });
        return target;
    }

    private void deliver(ImageView view, ViewTarget<ImageView, TranscodeType> target, Outcome outcome) {
        if (outcome.error == null) {
            TranscodeType resource = transcodeClass.cast(outcome.resource);
            if (listener == null || !listener.onResourceReady(resource, model, target, outcome.dataSource, true)) {
                view.setImageDrawable((Drawable) resource);
            }
        } else if (listener == null || !listener.onLoadFailed(outcome.error, model, target, true)) {
            Log.w(TAG, "Load failed for " + model, outcome.error);
            if (errorId != 0) {
                view.setImageResource(errorId);
            }
        }
    }

    private int targetWidth(ImageView view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int size = view.getWidth() > 0 ? view.getWidth() : lp != null ? lp.width : 0;
        return size > 0 ? size : context.getResources().getDisplayMetrics().widthPixels;
    }

    private int targetHeight(ImageView view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int size = view.getHeight() > 0 ? view.getHeight() : lp != null ? lp.height : 0;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return size > 0 ? size : metrics.heightPixels;
    }

    private boolean isRemote() {
        Uri uri = toUri(model);
        return uri != null && isHttp(uri);
    }

    private static boolean isHttp(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /** Glide's StringLoader rules: an absolute path or a string without a scheme is a file. */
    private static Uri toUri(Object model) {
        if (!(model instanceof String) || ((String) model).isEmpty()) {
            return null;
        }
        String string = (String) model;
        if (string.startsWith("/")) {
            return Uri.fromFile(new File(string));
        }
        Uri uri = Uri.parse(string);
        return uri.getScheme() == null ? Uri.fromFile(new File(string)) : uri;
    }

    private static final class Outcome {
        Object resource;
        DataSource dataSource;
        GlideException error;
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    private Outcome run(int width, int height) {
        Outcome outcome = new Outcome();
        try {
            fetch(outcome, width, height);
        } catch (GlideException e) {
            outcome.error = e;
        } catch (Exception e) {
            outcome.error = new GlideException("Failed to load resource", e);
        }
        if (outcome.error == null && outcome.resource == null) {
            outcome.error = new GlideException("Failed to load resource");
        }
        return outcome;
    }

    private void fetch(Outcome outcome, int width, int height) throws Exception {
        if (model == null) {
            throw new GlideException("Received null model");
        }
        outcome.dataSource = DataSource.LOCAL;
        if (model instanceof Integer) {
            outcome.resource = fromResource((Integer) model, width, height);
            return;
        }
        if (model instanceof File) {
            outcome.resource = fromFile((File) model, width, height);
            return;
        }
        final Uri uri = toUri(model);
        if (uri == null) {
            throw new GlideException("Failed to find any load path for model " + model);
        }
        if (isHttp(uri)) {
            fromUrl(outcome, uri.toString(), width, height);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            outcome.resource = fromFile(new File(uri.getPath()), width, height);
        } else {
            Source source = () -> {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("No stream for " + uri);
                }
                return in;
            };
            if (transcodeClass == File.class) {
                File file = cacheFile(uri.toString(), ".tmp");
                copy(source, file);
                outcome.resource = file;
            } else {
                outcome.resource = decode(source, width, height);
            }
        }
    }

    private Object fromResource(int id, int width, int height) throws GlideException {
        if (transcodeClass == File.class) {
            throw new GlideException("Failed to find any load path for resource id " + id + " as a File");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        // Not a bitmap (a vector or shape drawable): Glide then inflates the Drawable itself.
        Drawable drawable = context.getDrawable(id);
        if (drawable == null) {
            throw new GlideException("Failed to decode resource id " + id);
        }
        return drawable;
    }

    private Object fromFile(final File file, int width, int height) throws Exception {
        if (!file.isFile()) {
            throw new GlideException("File not found: " + file);
        }
        if (transcodeClass == File.class) {
            return file;
        }
        return decode(() -> new FileInputStream(file), width, height);
    }

    private void fromUrl(Outcome outcome, String url, int width, int height) throws Exception {
        File cached = cacheFile(url, "");
        File data;
        boolean temporary = false;
        if (diskCacheStrategy.decodeCachedData() && cached.isFile()) {
            data = cached;
            outcome.dataSource = DataSource.DATA_DISK_CACHE;
        } else {
            File tmp = cacheFile(url, "." + System.nanoTime() + ".tmp");
            download(url, tmp);
            outcome.dataSource = DataSource.REMOTE;
            if (diskCacheStrategy.isDataCacheable(DataSource.REMOTE)) {
                // Unlike Glide's size-bounded disk cache, files written into this folder are never
                // evicted.
                cached.delete();
                if (!tmp.renameTo(cached)) {
                    throw new IOException("Failed to write " + cached);
                }
                data = cached;
            } else {
                data = tmp;
                temporary = transcodeClass != File.class;
            }
        }
        try {
            outcome.resource = fromFile(data, width, height);
        } finally {
            if (temporary) {
                data.delete();
            }
        }
    }

    private static void download(String url, File to) throws IOException, GlideException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        try {
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new GlideException("Http request failed with status code: " + status);
            }
            copy(connection::getInputStream, to);
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(Source source, File to) throws IOException {
        try (InputStream in = source.open(); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private Object decode(Source source, int width, int height) throws IOException, GlideException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = source.open()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        // Only a power-of-two inSampleSize is applied, with none of Glide's further scaling to the
        // exact target. An animated GIF gives only its first frame as a BitmapDrawable, where
        // Glide gives a GifDrawable.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        Bitmap bitmap;
        try (InputStream in = source.open()) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new GlideException("Failed to decode image of " + model);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The largest power of two that keeps the image at least as large as the target; sizes <= 0 keep it whole. */
    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0 || outWidth <= 0 || outHeight <= 0) {
            return sample;
        }
        while (outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    private File cacheFile(String key, String suffix) throws IOException {
        File dir = new File(context.getCacheDir(), "image_manager_disk_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Failed to create " + dir);
        }
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name + suffix);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static final class RequestFutureTarget<R> implements FutureTarget<R> {
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile R resource;
        private volatile GlideException error;
        private volatile boolean cancelled;

        void done(R resource, GlideException error) {
            this.resource = resource;
            this.error = error;
            latch.countDown();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            if (isDone()) {
                return false;
            }
            cancelled = true;
            latch.countDown();
            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            return latch.getCount() == 0;
        }

        @Override
        public R get() throws InterruptedException, ExecutionException {
            latch.await();
            return result();
        }

        @Override
        public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            if (!latch.await(timeout, unit)) {
                throw new TimeoutException();
            }
            return result();
        }

        private R result() throws ExecutionException {
            if (cancelled) {
                throw new java.util.concurrent.CancellationException();
            }
            if (error != null) {
                throw new ExecutionException(error);
            }
            return resource;
        }
    }
}
