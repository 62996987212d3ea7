/*
 * Computes File locations on external storage: an app folder named APP_NAME with per-type and
 * per-user subfolders, plus a separate download folder at the storage root. Every folder path is
 * fixed once when the class is initialised. Each getter creates its folder on demand and returns a
 * File whose own file is not created. File names come from ids or from the current time in
 * milliseconds, and the remaining methods delete single files or empty folder trees.
 */
package com.evtenor.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/***
 * 如果只需要单内的文件储存，通过Context
 * .getFileDir、Context.getCacheDir得到的目录储存。<br/>
 * 这些目录内置存储于内部存储上，会统一在应用程序删除时一并删除。 严禁在该区域存储大文件可导致系统重启或应用程序无法启动。<br/>
 * 如果放在外置存储上，无论是Context还是Environment的接口，得到的目录都不会在应用卸载后被删除。<br/>
 * 需要开发者谨慎验证处理应用卸载后文件的清除工作。
 */
public class IOUtils {
	public final static String APP_NAME = "HappyFace4.0";
	public final static String CLASS = "class";
	public final static String BABY = "baby";
	public final static String LOGO = "logo";
	public final static String COVER = "cover";
	public final static String CHAT = "chat";
	public final static String DOWN_FILE = "校脸相册";

	private static String TAG = IOUtils.class.getSimpleName();

	/**
	 * Root folder; every folder below except DOWNLOAD_FILE_EXT_DIR lives under it.
	 */
	private final static File HAPPY_FACE_EXT_DIR = new File(
			Environment.getExternalStorageDirectory() + "/" + APP_NAME);

	private final static File LOGO_EXT_DIR = new File(HAPPY_FACE_EXT_DIR
			+ "/" + LOGO);

	private final static File COVER_EXT_DIR = new File(HAPPY_FACE_EXT_DIR
			+ "/" + COVER);

	/**
	 * The user id is read once, when the class is initialised, so the class, chat and baby folders
	 * stay tied to that id for the life of the process.
	 */
	private final static File USER_ID_EXT_DIR = new File(
			HAPPY_FACE_EXT_DIR, "/" + (MyUserUtil.getUserId()));

	private final static File CLASS_EXT_DIR = new File(
			USER_ID_EXT_DIR, "/" + CLASS);

	private final static File CHAT_EXT_DIR = new File(
			USER_ID_EXT_DIR, "/" + CHAT);

	private final static File BABY_EXT_DIR = new File(
			USER_ID_EXT_DIR, "/" + BABY);

	/**
	 * Folder names starting with a dot are hidden entries by Unix convention.
	 */
	private final static File CHAT_AUDIO_DIR = new File(CHAT_EXT_DIR,
			"/.record");

	private final static File CHAT_IMG_DIR = new File(CHAT_EXT_DIR, "/.camera");
	private final static File HAPPY_FACE_EXT_DIR_FOT_AUDIO = new File(
			HAPPY_FACE_EXT_DIR, "/.record");
	private final static File HAPPY_FACE_EXT_DIR_FOT_CAMERA = new File(
			HAPPY_FACE_EXT_DIR, "/.camera");

	private final static File HAPPY_FACE_EXT_DIR_FOT_SAVE_CLASS = new File(
			HAPPY_FACE_EXT_DIR, "/Pic/Class");

	private final static File HAPPY_FACE_EXT_DIR_FOT_SAVE_BABY = new File(
			HAPPY_FACE_EXT_DIR, "/Pic/Baby");

	private final static File HAPPY_FACE_EXT_DIR_FOT_SAVE_Chat = new File(
			HAPPY_FACE_EXT_DIR, "/Pic/Chat");

	private final static File HAPPY_FACE_EXT_DIR_FOT_PUBLIC_PHOTOS = new File(
			HAPPY_FACE_EXT_DIR, "/Pic/PublicPhoto");

    private final static File HAPPY_FACE_EXT_DIR_FOT_DOWN_LOAD = new File(
            HAPPY_FACE_EXT_DIR, "/Pic/Download");

	/**
	 * Sits directly under the storage root, outside the app folder, so clearExternalFiles leaves
	 * it alone.
	 */
	private final static File DOWNLOAD_FILE_EXT_DIR = new File(
			Environment.getExternalStorageDirectory() + "/"+DOWN_FILE);

	/**
	 * isMin selects the "_small" suffix; userId 42 gives 42_small.jpg or 42.jpg in the class
	 * folder.
	 */
	public static File getClassPicFilePath(int userId, boolean isMin) {
		if (!CLASS_EXT_DIR.exists())
			CLASS_EXT_DIR.mkdirs();
		if (isMin)
			return new File(CLASS_EXT_DIR, userId + "" + "_small" + ".jpg");
		else
			return new File(CLASS_EXT_DIR, userId + "" + ".jpg");
	}

	public static File getBabyPicFilePath(int userId) {
		if (!BABY_EXT_DIR.exists())
			BABY_EXT_DIR.mkdirs();
		return new File(BABY_EXT_DIR, userId + "" + ".jpg");
	}

	public static File getLogoPicFilePath(int userId) {
		if (!LOGO_EXT_DIR.exists())
			LOGO_EXT_DIR.mkdirs();
		return new File(LOGO_EXT_DIR, userId + "" + ".jpg");
	}

	public static File getCoverPicFilePath(int userId) {
		if (!COVER_EXT_DIR.exists())
			COVER_EXT_DIR.mkdirs();
		return new File(COVER_EXT_DIR, userId + "" + ".jpg");
	}

	/**
	 * Named only by id, so the same id always maps to the same .amr file and a new recording at
	 * that path replaces the old one.
	 */
	public static File getChatAudioRecordFilePath(int id) {
		if (!CHAT_AUDIO_DIR.exists())
			CHAT_AUDIO_DIR.mkdirs();
		return new File(CHAT_AUDIO_DIR, id + "" + ".amr");
	}

	public static File getChatPicFilePath(int id) {
		if (!CHAT_IMG_DIR.exists())
			CHAT_IMG_DIR.mkdirs();
		return new File(CHAT_IMG_DIR, id + "" + ".jpg");
	}

	/**
	 * Returns a String path rather than a File, named by the current millisecond with an .amr
	 * extension.
	 */
	public static String getAudioRecordFilePath() {
		if (!HAPPY_FACE_EXT_DIR_FOT_AUDIO.exists())
			HAPPY_FACE_EXT_DIR_FOT_AUDIO.mkdirs();
		Log.e(TAG, "File.separator" + File.separator);
		return HAPPY_FACE_EXT_DIR_FOT_AUDIO + File.separator
				+ System.currentTimeMillis() + ".amr";
	}

	/**
	 * Returns false for a null or empty path, for a missing file, or when File.delete fails.
	 */
	public static boolean deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				return file.delete();
			} else
				return false;
		}
		return false;
	}

	public static File getCameraTempFile() {
		if (!HAPPY_FACE_EXT_DIR_FOT_CAMERA.exists())
			HAPPY_FACE_EXT_DIR_FOT_CAMERA.mkdirs();
		return new File(HAPPY_FACE_EXT_DIR_FOT_CAMERA,
				System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Unlike the other getters, it does not create its folder first.
	 */
	public static File getNativeFile() {
		return new File(HAPPY_FACE_EXT_DIR, System.currentTimeMillis() + ".jpg");
	}

	public static File getSaveClassFile() {
		if (!HAPPY_FACE_EXT_DIR_FOT_SAVE_CLASS.exists())
			HAPPY_FACE_EXT_DIR_FOT_SAVE_CLASS.mkdirs();
		return new File(HAPPY_FACE_EXT_DIR_FOT_SAVE_CLASS,
				System.currentTimeMillis() + ".jpg");
	}

	public static File getSaveBabyFile() {
		if (!HAPPY_FACE_EXT_DIR_FOT_SAVE_BABY.exists())
			HAPPY_FACE_EXT_DIR_FOT_SAVE_BABY.mkdirs();
		return new File(HAPPY_FACE_EXT_DIR_FOT_SAVE_BABY,
				System.currentTimeMillis() + ".jpg");
	}

	public static File getSaveChatFile() {
		if (!HAPPY_FACE_EXT_DIR_FOT_SAVE_Chat.exists())
			HAPPY_FACE_EXT_DIR_FOT_SAVE_Chat.mkdirs();
		return new File(HAPPY_FACE_EXT_DIR_FOT_SAVE_Chat,
				System.currentTimeMillis() + ".jpg");
	}

	public static File getSavePublicPhotosFile() {
		if (!HAPPY_FACE_EXT_DIR_FOT_PUBLIC_PHOTOS.exists())
			HAPPY_FACE_EXT_DIR_FOT_PUBLIC_PHOTOS.mkdirs();
		return new File(HAPPY_FACE_EXT_DIR_FOT_PUBLIC_PHOTOS,
				System.currentTimeMillis() + ".jpg");
	}

	public static File getDownloadFile(String name) {
		if (!DOWNLOAD_FILE_EXT_DIR.exists())
			DOWNLOAD_FILE_EXT_DIR.mkdirs();
		return new File(DOWNLOAD_FILE_EXT_DIR, name);
	}

	public static void clearPublicPhotosFiles() {
		clearDir(HAPPY_FACE_EXT_DIR_FOT_PUBLIC_PHOTOS);
	}

    /**
     * The name is appended with no separator, so fileName must begin with one, as in "/a.jpg";
     * only regular files are deleted.
     */
    public static void delFile(String fileName){
        File file = new File(HAPPY_FACE_EXT_DIR_FOT_PUBLIC_PHOTOS + fileName);
       if (file.isFile()) {
           file.delete();
       }
        file.exists();
    }



	/**
	 * Empties the whole app folder, including the per-user folders, but keeps the folders
	 * themselves.
	 */
	public static void clearExternalFiles() {
		clearDir(HAPPY_FACE_EXT_DIR);
	}

	/**
	 * Recurses into subfolders and deletes only files, so the folder tree remains. A path that is
	 * not a directory is ignored.
	 */
	private static void clearDir(File f) {
		if (f.isDirectory()) {
			File list[] = f.listFiles();
			// listFiles returns null when the directory cannot be read
			if (list == null)
				return;
			for (int i = 0; i < list.length; i++) {
				if (list[i].isDirectory()) {
					clearDir(list[i]);
				} else {
					list[i].delete();
				}
			}
		}
	}

	/**
	 * True only for MEDIA_MOUNTED; a read-only mount returns false.
	 */
	public static boolean ExistSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}
}
