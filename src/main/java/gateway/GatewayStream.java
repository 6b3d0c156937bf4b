package gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;

import com.quadebex.common.util.StrUtil;

/**
 * Binary helpers of the gateway protocol: single bytes, big-endian ints, strings as an int length
 * plus UTF-8 bytes, record bodies as an int length plus bytes, and the decryption of a downloaded
 * form file (AES with the key of StrUtil's cipher, from {@code ubi.cipher.key}).
 */
public class GatewayStream {

	/** Reads one unsigned byte; -1 at the end of the stream. */
	public static int read(InputStream in) throws IOException {
		return in.read();
	}

	public static int readInt(InputStream in) throws IOException {
		return new DataInputStream(in).readInt();
	}

	public static String readString(InputStream in) throws IOException {
		return new String(readBody(in), StandardCharsets.UTF_8);
	}

	public static void writeString(OutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(new byte[] {(byte) (b.length >>> 24), (byte) (b.length >>> 16), (byte) (b.length >>> 8), (byte) b.length});
		out.write(b);
		out.flush();
	}

	/** Writes one length-prefixed record body to destPath; the stream is left after it. */
	public static void saveToFile(InputStream in, String destPath) throws IOException {
		byte[] body = readBody(in);
		FileOutputStream fos = new FileOutputStream(destPath);
		try {
			fos.write(body);
		} finally {
			fos.close();
		}
	}

	/** Decrypts the file src into destPath. */
	public static void decryptFile(File src, String destPath) throws IOException {
		byte[] plain = StrUtil.cipher(Cipher.DECRYPT_MODE, Files.readAllBytes(src.toPath()));
		Files.write(new File(destPath).toPath(), plain);
	}

	private static byte[] readBody(InputStream in) throws IOException {
		int len = readInt(in);
		if (len < 0) {
			throw new IOException("Bad record length " + len);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(len);
		byte[] buf = new byte[8192];
		while (len > 0) {
			int n = in.read(buf, 0, Math.min(buf.length, len));
			if (n < 0) {
				throw new IOException("Record ends early");
			}
			out.write(buf, 0, n);
			len -= n;
		}
		return out.toByteArray();
	}
}
