/*
 * Turns a document URI into a file path: the part after the colon in its document id is used as an
 * image row id, and that row's data column is read from the external images MediaStore table.
 */
package app.chat.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public abstract class DocumentPathResolver {

    public static String getPathFromDocumentUri(Context context, Uri documentUri) {
        // Get the document id
        String documentId = DocumentsContract.getDocumentId(documentUri);
        String[] id = documentId.split(":");
        // An id with no colon gives a single element, so the method returns an empty path instead
        // of querying.
        if (id.length < 2) {
            return "";
        }
        String imageId = id[1];
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Get the image corresponding to the image id passed
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        filePathColumn, MediaStore.Images.Media._ID + "=?",
                        new String[]{imageId}, null);

        // If no row matches, the empty string stays the result, and ImageFileUtils.getRealPath
        // passes it on unchanged.
        String imagePath = "";
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        if (cursor.moveToFirst()) {
            imagePath = cursor.getString(columnIndex);
        }

        cursor.close();
        return imagePath;
    }
}
