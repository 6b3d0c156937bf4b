/*
 * Checks small utilities. Tokenizer splits on a whole multi-character delimiter and keeps empty
 * tokens. ByteUtil writes int bytes big-endian. StrUtil round-trips its cipher through hex and
 * Base64 and inflates zlib, and TextUtil.decode turns the parameter codec's output back into the
 * text.
 */
package com.quadebex.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;

class UtilTest {

	private static List<String> tokens(String text, String delimiter) {
		Tokenizer t = new Tokenizer(text, delimiter);
		List<String> all = new ArrayList<String>();
		while (t.hasMoreTokens()) {
			all.add(t.nextToken());
		}
		return all;
	}

	@Test
	void tokenizerSplitsOnTheWholeDelimiterAndKeepsEmptyTokens() {
		assertEquals(List.of("SQL", "tag", ""), tokens("SQL#tag#", "#"));
		assertEquals(List.of("a", "", "b"), tokens("a##b", "#"));
		// Only the whole ^t splits, so the lone ^ in k^x stays.
		assertEquals(List.of("k^x", "v"), tokens("k^x^tv", "^t"));
		assertEquals(3, new Tokenizer("r1^nr2^n", "^n").countTokens());
		// A trailing delimiter adds an empty token, so r1^nr2^n gives 3, but an empty string has
		// none.
		assertEquals(0, new Tokenizer("", ",").countTokens());
	}

	@Test
	void bytesAreBigEndian() {
		// 0x01 comes first: the high byte leads.
		assertArrayEquals(new byte[] { 0x01, 0x02, 0x03, (byte) 0xFF }, ByteUtil.toBytes(0x010203FF));
	}

	@Test
	void cipherRoundTripsInHexAndBase64() throws Exception {
		String text = "ARG#value#\uD55C\uAE00";
		String sealed = StrUtil.encrypt(text);
		assertNotEquals(text, sealed);
		assertEquals(text, StrUtil.decrypt(sealed));
		// encrypt returns hex, two digits per byte; turning those into bytes and Base64 lets
		// decrypt64 open the same cipher text.
		byte[] raw = new byte[sealed.length() / 2];
		for (int i = 0; i < raw.length; i++) {
			raw[i] = (byte) Integer.parseInt(sealed.substring(2 * i, 2 * i + 2), 16);
		}
		assertEquals(text, StrUtil.decrypt64(Base64.getEncoder().encodeToString(raw)));
		assertEquals("", StrUtil.decrypt(""));
	}

	@Test
	void parameterCodecIsOneCodecAndTextUtilInvertsIt() throws Exception {
		String value = "select * from t where a = '\uD55C' #";
		String encoded = new crypto.ParamNameCodec().encode(value.getBytes(StandardCharsets.UTF_8));
		assertEquals(encoded, new codec.ParamNameCodec().encode(value.getBytes(StandardCharsets.UTF_8)));
		// URL encoding leaves the output unchanged, so the codec emits no characters that need
		// escaping.
		assertEquals(encoded, java.net.URLEncoder.encode(encoded, "UTF-8"));
		assertEquals(value, TextUtil.decode(encoded));
		assertEquals("", TextUtil.decode(null));
	}

	@Test
	void decompressInflatesZlib() throws Exception {
		byte[] text = "<Doc pagecount=\"3\"/>".repeat(500).getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(bos)) {
			out.write(text);
		}
		assertArrayEquals(text, StrUtil.decompress(bos.toByteArray()));
	}
}
