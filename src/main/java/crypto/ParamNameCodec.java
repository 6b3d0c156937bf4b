package crypto;

/**
 * Encodes request parameter names and values: each byte is mixed with a running key and written as two
 * letters, so the result is plain ASCII that survives URL encoding. {@link #decode} is its inverse.
 */
public class ParamNameCodec {
	private static final String LETTERS = "qwertyuiopasdfgh";

	public String encode(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		int key = 0x5A;
		for (byte b : data) {
			int v = (b ^ key) & 0xFF;
			sb.append(LETTERS.charAt(v >> 4)).append(LETTERS.charAt(v & 0xF));
			key = (key * 7 + v) & 0xFF;
		}
		return sb.toString();
	}

	public static byte[] decode(String text) {
		byte[] data = new byte[text.length() / 2];
		int key = 0x5A;
		for (int i = 0; i < data.length; i++) {
			int v = (LETTERS.indexOf(text.charAt(i * 2)) << 4) | LETTERS.indexOf(text.charAt(i * 2 + 1));
			data[i] = (byte) (v ^ key);
			key = (key * 7 + v) & 0xFF;
		}
		return data;
	}
}
