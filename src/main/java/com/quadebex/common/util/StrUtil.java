package com.quadebex.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * String helpers shared by the service, the engine and the web side.
 * The cipher of encrypt/decrypt/decrypt64 is AES; its key is derived from the system property
 * {@code ubi.cipher.key} (or the environment variable {@code UBI_CIPHER_KEY}).
 */
public class StrUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String nvl(String s, String def) {
		return isEmpty(s) ? def : s;
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String rpad(String s, int length) {
		StringBuilder sb = new StringBuilder(nullToEmpty(s));
		while (sb.length() < length) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/** Re-encodes text read in one charset as another; unchanged when either is empty or both are equal. */
	public static String convertCharset(String value, String fromCharset, String toCharset) {
		if (value == null || isEmpty(fromCharset) || isEmpty(toCharset) || fromCharset.equalsIgnoreCase(toCharset)) {
			return value;
		}
		try {
			return new String(value.getBytes(fromCharset), toCharset);
		} catch (Exception e) {
			return value;
		}
	}

	/** Inflates a zlib stream. */
	public static byte[] decompress(byte[] data) throws Exception {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
		byte[] buf = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new java.util.zip.DataFormatException("truncated zlib stream");
				}
				out.write(buf, 0, n);
			}
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	/** Encrypts UTF-8 text; the result is hex text that {@link #decrypt} reads back. */
	public static String encrypt(String s) throws IOException {
		if (isEmpty(s)) {
			return "";
		}
		byte[] sealed = cipher(Cipher.ENCRYPT_MODE, s.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(sealed.length * 2);
		for (byte b : sealed) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	/** Decrypts the hex text that {@link #encrypt} writes. */
	public static String decrypt(String s) {
		if (isEmpty(s)) {
			return "";
		}
		byte[] sealed = new byte[s.length() / 2];
		for (int i = 0; i < sealed.length; i++) {
			sealed[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return open(sealed);
	}

	/** Decrypts the same cipher text given as Base64. */
	public static String decrypt64(String s) {
		if (isEmpty(s)) {
			return "";
		}
		return open(Base64.getDecoder().decode(s.trim()));
	}

	private static String open(byte[] sealed) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, sealed), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Runs the AES cipher of the setting's key over the data. */
	public static byte[] cipher(int mode, byte[] data) throws IOException {
		try {
			String setting = System.getProperty("ubi.cipher.key", nvl(System.getenv("UBI_CIPHER_KEY"), "quadebex-report"));
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(setting.getBytes(StandardCharsets.UTF_8)), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
