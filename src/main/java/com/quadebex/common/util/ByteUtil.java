package com.quadebex.common.util;

public class ByteUtil {

	/** The int as 4 bytes, big-endian. */
	public static byte[] toBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
