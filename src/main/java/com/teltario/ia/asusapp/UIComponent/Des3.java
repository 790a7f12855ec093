package com.teltario.ia.asusapp.UIComponent;

import android.content.SharedPreferences;
import android.util.Base64;

import com.teltario.ia.asusapp.MyGlobalVars;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede/CBC/PKCS5Padding) for the password the old login screen remembers. The key is
 * made at random on first use and kept in the app's preferences; each text gets its own IV, stored
 * in front of the cipher text, all in Base64.
 */
public class Des3 {
	private static final String KEY = "des3_key";
	private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";

	private static synchronized SecretKey key() throws Exception {
		SharedPreferences prefs = MyGlobalVars.getPreferences();
		String stored = prefs.getString(KEY, null);
		if (stored == null) {
			stored = Base64.encodeToString(KeyGenerator.getInstance("DESede").generateKey().getEncoded(), Base64.NO_WRAP);
			prefs.edit().putString(KEY, stored).commit();
		}
		return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "DESede");
	}

	public static String encode(String plainText) throws Exception {
		byte[] iv = new byte[8];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + data.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(data, 0, out, iv.length, data.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decode(String encryptText) throws Exception {
		byte[] in = Base64.decode(encryptText, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 8));
		return new String(cipher.doFinal(in, 8, in.length - 8), StandardCharsets.UTF_8);
	}
}
