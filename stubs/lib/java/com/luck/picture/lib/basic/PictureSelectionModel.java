// Stands in for PictureSelector v3's PictureSelectionModel. Instead of the library's own gallery it opens the system
// picker (ACTION_GET_CONTENT) from a headless fragment added to the activity, which receives the activity result and
// hands the picks, after the ones already selected, to the callback as LocalMedia. The UI style, image engine, camera
// switch and span count only shape the library's own gallery screen, so they are accepted and not used.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelectionModel {
    private static final String TAG = "PictureSelector";
    private final Activity activity;
    private final int selectMimeType;
    private int maxSelectNum = 9;
    private final ArrayList<LocalMedia> selectedData = new ArrayList<>();

    PictureSelectionModel(Activity activity, int selectMimeType) {
        this.activity = activity;
        this.selectMimeType = selectMimeType;
    }

    public PictureSelectionModel setSelectorUIStyle(PictureSelectorStyle style) {
        return this;
    }

    public PictureSelectionModel setImageEngine(ImageEngine engine) {
        return this;
    }

    public PictureSelectionModel setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel isDisplayCamera(boolean isDisplayCamera) {
        return this;
    }

    public PictureSelectionModel setImageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel setSelectedData(List<LocalMedia> list) {
        selectedData.clear();
        if (list != null) {
            selectedData.addAll(list);
        }
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> call) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (selectMimeType == SelectMimeType.TYPE_ALL) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("image/*");
        }
        // The picker may treat EXTRA_ALLOW_MULTIPLE only as a hint and does not enforce
        // maxSelectNum, so extra picks are dropped later when the result is built, unlike the
        // library's gallery, which stops the user from selecting past the limit.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        PickFragment fragment = new PickFragment();
        fragment.intent = intent;
        fragment.maxSelectNum = maxSelectNum;
        fragment.selected = new ArrayList<>(selectedData);
        fragment.listener = call;
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /** Headless fragment: starts the picker and receives its result. */
    public static class PickFragment extends Fragment {
        static final int REQUEST_CODE = 188;
        Intent intent;
        int maxSelectNum;
        ArrayList<LocalMedia> selected;
        OnResultCallbackListener<LocalMedia> listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent == null) {
                return;
            }
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No app picks " + intent.getType(), e);
                finish();
                listener.onCancel();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            finish();
            if (listener == null) {
                return;
            }
            if (resultCode != Activity.RESULT_OK || data == null) {
                listener.onCancel();
                return;
            }
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            ArrayList<LocalMedia> result = new ArrayList<>(selected);
            for (Uri uri : uris) {
                // The cap counts the items already selected, so with maxSelectNum 9 and 7 already
                // selected, only the first 2 new picks are kept and the rest are dropped without
                // notice.
                if (result.size() >= maxSelectNum) {
                    break;
                }
                boolean known = false;
                for (LocalMedia media : result) {
                    known |= uri.toString().equals(media.getPath());
                }
                if (!known) {
                    result.add(toMedia(getActivity(), uri));
                }
            }
            listener.onResult(result);
        }

        private void finish() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** Path is the Uri as picked; real path is the file behind it, or a copy in the cache when there is none. */
    static LocalMedia toMedia(Context context, Uri uri) {
        LocalMedia media = new LocalMedia();
        media.setPath(uri.toString());
        ContentResolver resolver = context.getContentResolver();
        String mimeType = resolver.getType(uri);
        String realPath = null;
        String name = uri.getLastPathSegment();
        long duration = 0;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            realPath = uri.getPath();
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        } else {
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    realPath = index >= 0 ? cursor.getString(index) : null;
                    index = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
                    duration = index >= 0 ? cursor.getLong(index) : 0;
                    index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    name = index >= 0 && cursor.getString(index) != null ? cursor.getString(index) : name;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Cannot query " + uri, e);
            }
            if (realPath == null || !new File(realPath).isFile()) {
                realPath = copyToCache(context, uri, name);
            }
        }
        if (duration <= 0 && mimeType != null && mimeType.startsWith("video/")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = value == null ? 0 : Long.parseLong(value);
            } catch (RuntimeException e) {
                Log.w(TAG, "Cannot read the duration of " + uri, e);
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }
        media.setRealPath(realPath);
        media.setDuration(duration);
        return media;
    }

    private static String copyToCache(Context context, Uri uri, String name) {
        File dir = new File(context.getCacheDir(), "picture_selector");
        File file = new File(dir, System.currentTimeMillis() + "_" + (name == null ? "media" : new File(name).getName()));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null || (!dir.isDirectory() && !dir.mkdirs())) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot copy " + uri, e);
            return null;
        }
    }
}
