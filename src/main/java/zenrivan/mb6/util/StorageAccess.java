/*
 * On Android 11 and later, lets the app write into a folder under Android/data. requestAccess
 * opens the folder picker, and handleActivityResult, called from the activity's onActivityResult,
 * persists the grant. hasAccess and copyFile then look that grant up among the persisted
 * permissions. copyFile walks or creates the subfolders below the granted tree and streams a local
 * file into a new document there.
 */
package zenrivan.mb6.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Android 11+: the companion app's folder under Android/data is reached only through a folder the user
 * grants with the system's folder picker (the storage-access framework). The grant is kept (persisted).
 */
public class StorageAccess {

    /**
     * Authority and document id from which the picker's starting point is built: the Android/data
     * folder of primary storage.
     */
    private static final String EXTERNAL_STORAGE = "com.android.externalstorage.documents";
    private static final String ANDROID_DATA = "primary:Android/data";
    /**
     * Both read and write are requested and persisted, because grantedFolder accepts only a grant
     * holding both.
     */
    private static final int READ_WRITE = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    private final Activity activity;
    private final int requestCode;

    public StorageAccess(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** The granted Android/data folder, or null. */
    private Uri grantedFolder() {
        for (UriPermission permission : activity.getContentResolver().getPersistedUriPermissions()) {
            // Takes the first persisted grant with read and write whose Uri path ends in "data",
            // in the order getPersistedUriPermissions returns them.
            if (permission.isReadPermission() && permission.isWritePermission()
                    && permission.getUri().getPath().endsWith("data")) {
                return permission.getUri();
            }
        }
        return null;
    }

    public boolean hasAccess() {
        return grantedFolder() != null;
    }

    /** Opens the system's folder picker on Android/data. */
    public void requestAccess() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(READ_WRITE | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // EXTRA_INITIAL_URI exists from API 26, so older systems open the picker at their default
        // place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE, ANDROID_DATA));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** Keeps the folder the picker answered with. */
    public void handleActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Matching the constructor's requestCode ignores other activities' results. A cancelled
        // picker or an empty answer persists nothing.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && resultData.getData() != null) {
            activity.getContentResolver().takePersistableUriPermission(resultData.getData(), READ_WRITE);
        }
    }

    /** Copies a file into folder (a path under the granted folder, made as needed) under the given name and type. */
    public void copyFile(String sourcePath, String folder, String name, String mimeType) throws IOException {
        Uri granted = grantedFolder();
        DocumentFile directory = granted == null ? null : DocumentFile.fromTreeUri(activity, granted);
        // Empty parts from leading, trailing or doubled slashes are skipped, so "/a//b/" visits a
        // then b. Once directory is null, every part is skipped and the FileNotFoundException
        // below follows.
        for (String part : folder.split("/")) {
            if (directory == null || part.isEmpty()) {
                continue;
            }
            DocumentFile child = directory.findFile(part);
            // An existing folder is reused. If the name is missing or belongs to a plain file,
            // createDirectory runs, and a null from it ends the walk.
            directory = child != null && child.isDirectory() ? child : directory.createDirectory(part);
        }
        DocumentFile file = directory == null ? null : directory.createFile(mimeType, name);
        if (file == null) {
            throw new FileNotFoundException(folder + "/" + name);
        }
        ContentResolver resolver = activity.getContentResolver();
        // Both streams close on exit, even when copying fails. The resolver can return a null
        // output stream, which is checked next.
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = resolver.openOutputStream(file.getUri())) {
            if (out == null) {
                throw new FileNotFoundException(file.getUri().toString());
            }
            IOUtils.copy(in, out);
        }
    }
}
