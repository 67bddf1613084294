/*
 * Turns Android Uris into file-system paths, or into display names, for files. getFilePathByUri
 * sends content Uris through document-provider parsing on API 19 and up, or a plain data-column
 * query below it, and returns a file Uri's own path. getRealFilePath queries the data column
 * directly and, failing that, builds a path in a Pictures directory. Both end in ContentResolver
 * queries for the MediaStore DATA column. getDataColumn turns any query error into null.
 */
package com.lordalix.hinotes.util.cache;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

public class FileUtil {

    /**
     * Schemes are compared ignoring case. Any other scheme, or a null scheme, gives null.
     */
    public static String getFilePathByUri(Context context, Uri imageUri) {
        if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return getRealPathFromUriAboveApi19(context, imageUri);
            } else {
                return getRealPathFromUriBelowAPI19(context, imageUri);
            }
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        return null;
    }

    /**
     * 从uri中取出真实的文件名
     */
    public static String getFileRealNameFromUri(Context context, Uri fileUri) {
        if (context == null || fileUri == null)
            return null;

        // getName can itself return null when the provider reports no name.
        DocumentFile documentFile = DocumentFile.fromSingleUri(context, fileUri);
        if (documentFile == null)
            return null;

        return documentFile.getName();
    }

    /**
     * get path from uri
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        // A Uri with no scheme is treated like a file Uri and its path is used as-is.
        if (scheme == null){
            data = uri.getPath();
        }
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Only the first row's DATA column is read. A missing column (index -1) leaves
                // data null, so the fallback below runs.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }catch (IllegalArgumentException e){
                e.printStackTrace();
                return null;
            }
        }

        if ((data == null || data.equals("")) && (uri != null)) {
            String fileUri = uri.toString();
            int index = fileUri.lastIndexOf("/");
            String fileName = fileUri.substring(index);
            File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File cameraFile = new File(dcimDir, fileName);
            if (cameraFile.exists()) {
                data = cameraFile.getAbsolutePath();
            } else {
                // When the file is not in the public Pictures directory, the path in the app's own
                // Pictures directory is returned without checking that the file exists.
                File externalPicturesFiles = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File screenShotFile = new File(externalPicturesFiles, fileName);
                data = screenShotFile.getAbsolutePath();
            }
        }
        return data;
    }

    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是 document 类型的 uri, 则通过 document id 来进行处理
            String documentId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) { // MediaProvider
                // 使用 ':'进行分割
                String type = documentId.split(":")[0];

                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {documentId.split(":")[1]};
                Uri mediaUri = null;
                if ("image".equals(type)) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // A type other than image, video or audio leaves mediaUri null. getDataColumn
                // catches any failure of that query and returns null.
                filePath = getDataColumn(context, mediaUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) { // DownLoadsProvider
                // The downloads document id is parsed as a number; a non-numeric id leaves
                // the path null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    filePath = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    // the path stays unknown
                }
            } else if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // For example, "primary:Documents/a.pdf" becomes the external storage root +
                // "/Documents/a.pdf". Ids on other volumes leave the path null.
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
        } else {
            // MediaStore (and general)
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Content Uris that are not documents are queried directly for the DATA column.
                filePath = getDataColumn(context, uri, null, null);
            } else if ("file".equals(uri.getScheme())) {
                // File
                filePath = uri.getPath();
            }
        }
        return filePath;
    }

    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        // Document Uris start at API 19, so below it the data column is the only source.
        return getDataColumn(context, uri, null, null);
    }

    /**
     * 通过 uri, selection 和 selectionArgs 等信息向 ContentProvider 请求数据
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        // The same column name is used in the video and audio tables, so one projection fits every
        // caller.
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {
                column
        };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider lacks the column; the catch below
                // turns that into null.
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            // the path stays unknown
        } finally {
            // The finally block closes the cursor on every path, including the early return with a
            // value.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
}
