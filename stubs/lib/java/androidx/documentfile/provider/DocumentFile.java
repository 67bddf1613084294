// Stand-in for androidx.documentfile DocumentFile: a single document Uri whose name is the display name its ContentResolver holds.
package androidx.documentfile.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DocumentFile {
    private final Context mContext;
    private final Uri mUri;

    DocumentFile(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    @Nullable
    public static DocumentFile fromSingleUri(@NonNull Context context, @NonNull Uri singleUri) {
        return new DocumentFile(context, singleUri);
    }

    @Nullable
    public String getName() {
        try (Cursor c = mContext.getContentResolver().query(mUri,
                new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        }
        return null;
    }
}
