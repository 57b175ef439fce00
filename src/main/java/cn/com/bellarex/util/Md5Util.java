/*
 * Computes MD5 hex strings of files, strings and byte arrays with one MessageDigest created when
 * the class loads. Each method returns null if MD5 was unavailable at that point. digest() resets
 * the shared digest after every hash, so each call starts fresh.
 */
package cn.com.bellarex.util;

import cn.com.bellarex.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	private static String TAG = "MD5Util";
	private static MessageDigest digest = null;
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			if (DebugLog.enabled) {
				DebugLog.log(TAG, "MessageDigest.init.Exception : " + e.getMessage());
			}
		}
	}

	public static String fileMd5(File file) {
		if (digest != null) {
			FileInputStream fis = null;
			MappedByteBuffer byteBuffer = null;
			try {
				fis = new FileInputStream(file);
				// Maps the whole file read-only and feeds it in one update. An I/O error is only
				// logged, and the method still returns the hex of whatever was fed.
				byteBuffer = fis.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
				digest.update(byteBuffer);
			} catch (FileNotFoundException e) {
				if (DebugLog.enabled) {
					DebugLog.log(TAG, "getFileMD5.Exception : " + e.getMessage());
				}
			} catch (IOException e) {
				if (DebugLog.enabled) {
					DebugLog.log(TAG, "getFileMD5.Exception : " + e.getMessage());
				}
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						if (DebugLog.enabled) {
							DebugLog.log(TAG, "getFileMD5.Exception : " + e.getMessage());
						}
					}
				}
				if (byteBuffer != null) {
					byteBuffer.clear();
				}
			}
			return ByteUtils.bytesToHex(digest.digest());
		}
		return null;
	}

	public static String md5(String string) {
		if (string != null) {
			// getBytes uses the platform default charset, so non-ASCII text can hash differently
			// across platforms.
			return md5(string.getBytes());
		}
		return null;
	}

	/**
	 * Null bytes give null rather than an exception.
	 */
	public static String md5(byte[] bytes) {
		if (digest != null && bytes != null) {
			digest.update(bytes);
			return ByteUtils.bytesToHex(digest.digest());
		}
		return null;

	}
}
