/*
 * Builds the app's storage directory tree and gives out paths in it: under an app folder on
 * external storage when that is mounted and usable, otherwise under the internal files directory.
 * initPaths must run first, since it sets rootPath, calls refreshPaths to fill the static
 * directory fields and create the folders, and then empties the temp folder. Each folder is named
 * by the String hash code of an enum constant name, and per-type subfolders are named the same way
 * from FileType. Lookups join a folder from resolveDirectory with a file name, and the find
 * methods also try the internal copy while external storage is in use.
 */
package com.torleto.platform.tools;

import android.os.Environment;

import app.json.Codec;
import app.json.StringUtils;

import app.core.AppContext;

import com.torleto.platform.libs.Media.ImageType;
import com.torleto.platform.libs.Media.MediaFileUtil;

import java.util.UUID;

public class MediaManager extends MediaFileUtil {
	/**
	 * Internal files directory with a trailing slash, set by initPaths.
	 */
	protected static String rootPath;

	private static String appAssetPath;
	private static String tempPath;// 临时文件夹
	private static String avatarPath;// 头像文件夹
	private static String userPath;// 用户文件夹
	private static String sdCardPath;
	private static String logsPath;// 日志文件夹
	private static String bindUserPath;// 账户绑定文件夹
	/**
	 * True while paths point at external storage; refreshPaths sets it and clears it again when
	 * the external app folder cannot be obtained.
	 */
	private static boolean sdCardMounted = false;
	private static String imMessagePath;

	public static boolean isSdCardMounted() {
		return sdCardMounted;
	}

	public static boolean isSdcardMounted() {
		return isSdCardMounted();
	}

	public static boolean hasSdCard() {
		return isSdCardMounted();
	}

	public static String getDir(MediaModel mediaModel, FileType ftype) {
		return getDirectory(mediaModel, ftype);
	}

	/**
	 * Reads the live storage state, whereas isSdCardMounted returns the cached flag.
	 */
	public static boolean isExternalStorageMounted() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * The argument is only compared with the cached flag; when they differ, refreshPaths reads the
	 * real state again and rebuilds the paths.
	 */
	public static void updateStorageState(boolean sdcardMounted) {
		if (sdCardMounted == sdcardMounted)
			return;
		refreshPaths(false);
	}

	/**
	 * Creates one subfolder per FileType, None included; path must end with a slash.
	 */
	static void createTypeDirs(String path, boolean isUserPath) {
		for (FileType t : FileType.values()) {
			MediaFileUtil.createDir(path + FileType.gethashCode(t) + "/");
		}
	}

	public static boolean initPaths() {
		// Temp files never outlive a call here, since the temp folder is cleared after the paths
		// are rebuilt.
		rootPath = AppContext.getApplication().getFilesDir().toString() + "/";
		appAssetPath = "";
		refreshPaths(true);
		MediaFileUtil.clearDirectory(tempPath);
		return true;
	}

	static String getAppPackageName() {
		return AppContext.getApplication().getPackageName();
	}

	public static String getTempFile(String fileName) {
		return getFilePathIn(MediaModel.Temp, FileType.None, fileName);
	}

	/**
	 * Takes the USER Image subfolder as a sign that the tree exists; if it is missing and initPath
	 * is true, initPaths rebuilds everything and also clears temp files.
	 */
	private static boolean ensureImageDir(boolean initPath) {
		String imagePath = userPath + FileType.gethashCode(FileType.Image) + "/";
		if (findDir(imagePath) == null) {
			if (initPath) {
				return initPaths();
			} else
				return false;
		} else
			return true;
	}

	private static boolean refreshPaths(boolean init) {
		// Reset first so that an unusable external app folder falls through to the internal
		// branch.
		sdCardMounted = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			sdCardMounted = true;
			if (!StringUtils.isEmpty(getDirectory(MediaModel.SdCard, FileType.None))) {
				tempPath = getDirectory(MediaModel.SdCard, FileType.None)
						+ MediaModel.getHashCode(MediaModel.Temp) + "/";
				createDir(tempPath);
				avatarPath = getDirectory(MediaModel.SdCard, FileType.None)
						+ MediaModel.getHashCode(MediaModel.Avatar) + "/";
				createDir(avatarPath);
				imMessagePath = getDirectory(MediaModel.SdCard, FileType.None)
						+ MediaModel.getHashCode(MediaModel.ImMessage) + "/";
				// Type subfolders are made only when createDir reports true for the parent.
				if (createDir(imMessagePath))
					createTypeDirs(imMessagePath, false);

				userPath = getDirectory(MediaModel.SdCard, FileType.None)
						+ MediaModel.getHashCode(MediaModel.USER) + "/";
				if (createDir(userPath))
					createTypeDirs(userPath, false);
				bindUserPath = getDirectory(MediaModel.SdCard, FileType.None)
						+ MediaModel.getHashCode(MediaModel.BindUser) + "/";
				createDir(bindUserPath);
				logsPath = getDirectory(MediaModel.SdCard, FileType.None)
						+ MediaModel.getHashCode(MediaModel.Logs) + "/";
				createDir(logsPath);
			} else
				sdCardMounted = false;
		}
		// Each internal path is replaced and its folder created only when it differs from the
		// current value, so a repeated call with unchanged paths does no folder work.
		if (!sdCardMounted) {
			getDirectory(MediaModel.SdCard, FileType.None);
			String path = rootPath + MediaModel.getHashCode(MediaModel.Avatar) + "/";
			if (!path.equals(avatarPath)) {
				avatarPath = path;
				createDir(avatarPath);
			}
			path = rootPath + MediaModel.getHashCode(MediaModel.Temp) + "/";
			if (!path.equals(tempPath)) {
				tempPath = path;
				createDir(tempPath);
			}
			path = rootPath + MediaModel.getHashCode(MediaModel.ImMessage) + "/";
			if (!path.equals(imMessagePath)) {
				imMessagePath = path;
				if (createDir(imMessagePath))
					createTypeDirs(imMessagePath, false);
			}
			path = rootPath + MediaModel.getHashCode(MediaModel.USER) + "/";
			if (!path.equals(userPath)) {
				userPath = path;
				if (createDir(userPath))
					createTypeDirs(userPath, false);
			}
			path = rootPath + MediaModel.getHashCode(MediaModel.BindUser) + "/";
			if (!path.equals(bindUserPath)) {
				bindUserPath = path;
				createDir(bindUserPath);
			}

			path = rootPath + MediaModel.getHashCode(MediaModel.Logs) + "/";
			if (!path.equals(logsPath)) {
				logsPath = path;
				createDir(logsPath);
			}
		}
		return sdCardMounted;
	}

	public static String newTempImagePath() {
		// Gives the temp folder plus "Temp_", a random UUID and ".jpg".
		return getTempFile(newUniqueName(MediaModel.Temp) + ".jpg");
	}

	public static String newTempMediaPath() {
		return getTempFile(newUniqueName(MediaModel.Temp) + "." + FileType.Media.toString());
	}

	public static String getPath(MediaModel mediaModel, String fileName,
			boolean verifyExist) {
		return getFilePath(mediaModel, FileType.None, fileName, verifyExist);
	}

	public static String getUserFile(FileType ftype, String fileName) {
		return getFilePath(MediaModel.USER, ftype, fileName, false);
	}

	public static String getUserFileEncoded(FileType ftype, String fileName) {
		return getFilePath(MediaModel.USER, ftype, Codec.encode(fileName), false);
	}

	/**
	 * A null or empty name gives null; Logs, SdCard and BindUser have no case here and leave
	 * sourcePath null.
	 */
	public static String getFilePath(MediaModel mediaModel, FileType ftype, String fileName,
			boolean verifyExist) {
		if (fileName == null || "".equals(fileName))
			return null;
		String sourcePath = null;
		switch (mediaModel) {
		case Temp:
			sourcePath = getDirectory(mediaModel, ftype) + fileName;
			break;

		case Avatar:
			sourcePath = getDirectory(mediaModel, ftype) + fileName;
			break;

		case ImMessage:
			sourcePath = getDirectory(mediaModel, ftype) + fileName;
			break;

		case USER:
			sourcePath = getDirectory(mediaModel, ftype) + fileName;
			break;
		case AppAssetFile:
		case AppPathFile:
			sourcePath = getDirectory(mediaModel, ftype) + fileName;
			// These two models return here and never reach the fallback lookup below.
			if (verifyExist) {
				if (fileExists(sourcePath))
					return sourcePath;
				return null;
			}
			return sourcePath;
		}

		// If the first candidate is missing, a USER lookup on external storage first makes sure
		// the tree exists, then tries the name in the folder resolveDirectory gives with refresh
		// set.
		if (verifyExist) {
			if (fileExists(sourcePath)) {
				return sourcePath;
			} else {
				if (sdCardMounted && mediaModel.equals(MediaModel.USER)) {
					ensureImageDir(true);
				}
				sourcePath = resolveDirectory(mediaModel, ftype, true) + fileName;
				if (fileExists(sourcePath))
					return sourcePath;
				return null;
			}
		}
		return sourcePath;
	}

	/**
	 * Searches the IM message folders with the name encoded by Codec, giving null when no copy
	 * exists.
	 */
	public static String getExistingFile(FileType type, String fileName) {
		return getImMessageFile(type, fileName, false);
	}

	public static String getDirectory(MediaModel mediaModel, FileType ftype) {
		return resolveDirectory(mediaModel, ftype, false);
	}

	/**
	 * Paths end in a slash; SdCard gives "" when external storage is unusable and BindUser gives
	 * null. For Temp, USER, AppPathFile, ImMessage and Logs a FileType other than None adds its
	 * subfolder, so Temp with Image gives tempPath + hash of "Image" + "/".
	 */
	static String resolveDirectory(MediaModel mediaModel, FileType ftype, boolean refresh) {
		String dir = "";
		switch (mediaModel) {
		case SdCard:
			if (sdCardMounted) {
				// Built once and cached in sdCardPath; a failed createDir on that build returns
				// "".
				if (sdCardPath == null || "".equals(sdCardPath)) {
					sdCardPath = Environment.getExternalStorageDirectory().toString() + ""
							+ getAppPackageName() + "/";
					if (!createDir(sdCardPath))
						return "";
				}
				return sdCardPath;
			} else
				return "";
		case Temp:
			dir = tempPath + (!ftype.equals(FileType.None) ? (FileType.gethashCode(ftype) + "/")
					: "");
			break;
		case Avatar:
			// Avatar ignores ftype, and without refresh it returns the folder refreshPaths chose.
			if (refresh) {
				if (sdCardMounted)
					return rootPath + MediaModel.getHashCode(MediaModel.Avatar) + "/";
				String sdRoot = getDirectory(MediaModel.SdCard, FileType.None);
				return sdRoot + MediaModel.getHashCode(MediaModel.Avatar) + "/";
			} else
				return avatarPath;
		case USER:
			dir = userPath + (!ftype.equals(FileType.None) ? (FileType.gethashCode(ftype) + "/")
					: "");
			break;

		case AppAssetFile:
			return appAssetPath;
		case AppPathFile:
			dir = rootPath + (!ftype.equals(FileType.None) ? (FileType.gethashCode(ftype) + "/")
					: "");
			break;
		case ImMessage:
			dir = imMessagePath
					+ (!ftype.equals(FileType.None) ? (FileType.gethashCode(ftype) + "/") : "");
			break;
		case Logs:
			dir = logsPath
					+ (!ftype.equals(FileType.None) ? (FileType.gethashCode(ftype) + "/") : "");
			break;
		default:
			return null;
		}
		return dir;
	}

	/**
	 * Temp, for example, gives "Temp_" and a random UUID.
	 */
	public static String newUniqueName(MediaModel mediaModel) {
		return mediaModel.toString() + "_" + UUID.randomUUID().toString();
	}

	public static String newImagePath(MediaModel mediaModel, ImageType iType) {
		return getFilePathIn(mediaModel, FileType.Image, newUniqueName(mediaModel) + "."
				+ iType.toString());
	}

	public static String getFilePathIn(MediaModel mediaModel, FileType type, String newname) {
		return getDirectory(mediaModel, type) + newname;
	}

	/**
	 * Unless isLocalToken is true, the name is Codec-encoded first. The current ImMessage folder
	 * is tried, then, only while external storage is in use,
	 * rootPath/hash(ImMessage)/hash(ftype)/name; null when neither exists.
	 */
	public static String getImMessageFile(FileType ftype, String fileName, boolean isLocalToken)
	{
		if (fileName == null || "".equals(fileName))
			return null;
		if (!isLocalToken)
			fileName = Codec.encode(fileName);
		String tempStr = getFilePath(MediaModel.ImMessage, ftype, fileName, false);
		if (fileExists(tempStr))
			return tempStr;
		if (sdCardMounted) {
			tempStr = rootPath + MediaModel.getHashCode(MediaModel.ImMessage) + "/"
					+ FileType.gethashCode(ftype) + "/" + fileName;
			if (fileExists(tempStr))
				return tempStr;
		}
		return null;
	}

	/**
	 * Same two-place search over the USER folders, using the name as given.
	 */
	public static String findUserFile(FileType ftype, String fileName) {
		if (fileName == null || "".equals(fileName))
			return null;
		String tempStr = getFilePath(MediaModel.USER, ftype, fileName, false);
		if (fileExists(tempStr))
			return tempStr;
		if (sdCardMounted) {
			tempStr = rootPath + MediaModel.getHashCode(MediaModel.USER) + "/"
					+ FileType.gethashCode(ftype) + "/" + fileName;
			if (fileExists(tempStr))
				return tempStr;
		}
		return null;
	}

	/**
	 * Encodes the name with Codec first, matching files placed through getUserFileEncoded.
	 */
	public static String findUserFileEncoded(FileType ftype, String fileName) {
		if (fileName == null || "".equals(fileName))
			return null;
		fileName = Codec.encode(fileName);
		String tempStr = getFilePath(MediaModel.USER, ftype, fileName, false);
		if (fileExists(tempStr))
			return tempStr;
		if (sdCardMounted) {
			tempStr = rootPath + MediaModel.getHashCode(MediaModel.USER) + "/"
					+ FileType.gethashCode(ftype) + "/" + fileName;
			if (fileExists(tempStr))
				return tempStr;
		}
		return null;
	}

	public static enum MediaModel {
		AppAssetFile,
		AppPathFile,
		Avatar,
		Temp,
		Logs,
		USER,
		SdCard,
		BindUser,
		ImMessage;

		/**
		 * String.hashCode can be negative, so a folder name may begin with "-"; renaming a
		 * constant moves its folder, and files under the old name are then not found.
		 */
		public static int getHashCode(MediaModel val) {
			return val.name().hashCode();
		}
	}

	public static enum FileType {
		None,
		AppImg,
		App,
		Image,
		Video,
		Sound,
		Media,
		Text;
		/**
		 * Per-type subfolders are named by the same rule.
		 */
		public static int gethashCode(FileType val) {
			return val.name().hashCode();
		}
	}
}
