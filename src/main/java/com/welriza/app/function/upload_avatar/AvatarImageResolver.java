/*
 * getPath tries the Uri kinds in order. A file Uri returns its own path, a document Uri is
 * resolved by its provider authority, and any other content Uri is queried directly. Providers
 * resolve either by parsing the document id or by reading the DATA column of the first row through
 * queryData. Every failure path returns "" instead of null, so callers test for an empty string.
 */
package com.welriza.app.function.upload_avatar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns an image Uri (from the album, a document picker or MediaStore) into a file path.
 */
public class AvatarImageResolver {

    /**
     * Returns the file path of the image, or "" when the Uri can't be resolved to a file.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/a.jpg"
                String[] split = docId.split(":");
                // Only the primary volume is mapped. "primary:DCIM/a.jpg" gives the external
                // storage root plus "/DCIM/a.jpg", and any other volume gives "".
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return "";
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    // A "raw:" id already holds the path after its prefix, so the first four
                    // characters are dropped.
                    return docId.substring(4);
                }
                try {
                    // Any other id must be numeric. It is appended to the public downloads Uri and
                    // that row is queried. A non-numeric id reaches the catch and yields "".
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return "";
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // "image:123"
                String[] split = docId.split(":");
                if (split.length < 2) {
                    return "";
                }
                Uri contentUri;
                // The id's type prefix picks the MediaStore table. Anything other than video or
                // audio, image included, uses the images table.
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                // The part after the colon is the row id, bound to the _ID=? selection.
                // "image:123" queries the images table for _ID 123.
                return queryData(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            // Document Uris from any other provider are not resolved.
            return "";
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return "";
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row is read. A null cursor, an empty result, an absent column or a
            // null value all fall through to "".
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any exception from the query is printed and yields "". The finally block closes the
            // cursor on every path.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
