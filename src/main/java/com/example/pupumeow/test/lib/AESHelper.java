package com.example.pupumeow.test.lib;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding on text. The key is the first 16 bytes of SHA-256(password); the
 * result is Base64 of (16-byte random IV + cipher text).
 */
public class AESHelper {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static SecretKeySpec keyOf(String password) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
		byte[] key = new byte[16];
		System.arraycopy(hash, 0, key, 0, 16);
		return new SecretKeySpec(key, "AES");
	}

	/** Encrypts text with password; null when text or password is null or encryption fails. */
	public static String encrypt(String text, String password) {
		if (text == null || password == null)
			return null;
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keyOf(password), new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decrypts what encrypt gave; null when the text is empty, not ours, or the password is wrong. */
	public static String decrypt(String text, String password) {
		if (text == null || text.trim().length() == 0 || password == null)
			return null;
		try {
			byte[] in = Base64.decode(text.trim(), Base64.NO_WRAP);
			if (in.length <= 16)
				return null;
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keyOf(password), new IvParameterSpec(in, 0, 16));
			byte[] data = cipher.doFinal(in, 16, in.length - 16);
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
