/*
 * encrypt and decrypt share the per-device key returned by key(); each ciphertext carries its own
 * random IV, so the same password encrypts to different text each time.
 */
package cn.com.bellarex.message.media;

import android.util.Base64;

import cn.com.bellarex.store.Config;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the stored password unreadable on the device: AES with a key made once on this device and
 * kept in the app's global preferences. Both processes read the same key.
 */
public class RsaCipher {
	private static final String KEY_NAME = "PASSWORD_CIPHER_KEY";

	public static String encrypt(String plain) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(plain.getBytes("UTF-8"));
			// The output is the IV (16 bytes) followed by the ciphertext: "abc" pads to 16 bytes,
			// which gives 32 bytes in all and 44 Base64 characters.
			byte[] out = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** Null when the text was not made by encrypt on this device. */
	public static String decrypt(String encrypted) {
		try {
			byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The first 16 bytes are the IV; input shorter than that, a different key or bad
			// padding throws, and the method returns null.
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Synchronized so that two threads in one process cannot each create and store a different
	 * key. The key is 16 random bytes, so AES-128; if the stored value is lost, earlier
	 * ciphertexts no longer decrypt.
	 */
	private static synchronized SecretKeySpec key() {
		String key = Config.GlobalConfig.getString2(KEY_NAME, null);
		if (key == null) {
			byte[] raw = new byte[16];
			new SecureRandom().nextBytes(raw);
			key = Base64.encodeToString(raw, Base64.NO_WRAP);
			Config.GlobalConfig.putString2(KEY_NAME, key);
		}
		return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
	}
}
