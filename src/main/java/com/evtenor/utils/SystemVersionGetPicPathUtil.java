/*
 * Resolves a picker Uri to a filesystem path. Document Uris from the external storage, downloads
 * and media providers are decoded from their document id. Other content Uris are resolved by
 * querying the MediaStore data column, and file Uris return their own path. Providers that are not
 * handled, unknown ids and missing rows all return null.
 */
package com.evtenor.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册/文档选择器返回的 Uri 转成文件路径（API 19 起可能是 document Uri）
 */
public class SystemVersionGetPicPathUtil {

	/**
	 * 文件路径，解析不出时为 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// External storage ids look like "primary:DCIM/a.jpg". Only the primary volume is
				// mapped to a path, so an id for any other volume falls through to null.
				String[] split = docId.split(":");
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A "raw:" id already holds the path after its four-character prefix;
				// "raw:/sdcard/a.pdf" gives "/sdcard/a.pdf".
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					// Other download ids are treated as numeric row ids and appended to the public
					// downloads Uri; a non-numeric id returns null instead of throwing.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// Media ids look like "image:42": the prefix chooses the MediaStore table and the
				// number becomes the _id argument. An unknown prefix leaves contentUri null, and
				// getDataColumn turns that into null.
				String[] split = docId.split(":");
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Reads the data column of the first matching row; a null Uri, a null cursor or no rows all
	 * return null, and any cursor that was opened is closed.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		if (uri == null) {
			return null;
		}
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally {
			cursor.close();
		}
	}
}
