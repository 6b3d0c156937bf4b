/*
 * Builds URF report fixtures for the tests: pages() makes the XML text of numbered pages, and
 * write() lays them out as a .xml file of page segments plus a binary .xmlinfo index of where each
 * segment ends. In plain mode the segments run together as one Doc closed by a trailing </Doc>. In
 * gzip mode each segment is its own gzip stream holding a complete Doc. write() relies on the
 * first entry being the one that opens the Doc.
 */
package com.quadebex.service;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import com.quadebex.common.util.StrUtil;

/** Writes URF files as the engine lays them out (see the README): page segments, the .xmlinfo offsets, gzip slices. */
public final class UrfFixture {

	public static String[] pages(int count) {
		String[] pages = new String[count];
		for (int i = 1; i <= count; i++) {
			String body = "<Page no=\"" + i + "\">\n<Text x=\"20.0\" y=\"40.0\" font=\"Dialog\" size=\"10\" style=\"0\" color=\"000000\">page "
					+ i + "</Text>\n<Line x1=\"20.0\" y1=\"50.0\" x2=\"575.0\" y2=\"50.0\" color=\"000000\" width=\"1.0\"/>\n</Page>\n";
			// Only page 1 carries the XML declaration, the opening Doc and the Info header; its
			// pagecount always reads 1 whatever count is, padded to 20 characters.
			pages[i - 1] = i == 1 ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Doc><Info pagecount=" + StrUtil.rpad("\"1\"", 20)
					+ " width=\"595.0\" height=\"842.0\" left=\"20.0\" right=\"20.0\" top=\"20.0\" bottom=\"20.0\" pagesize=\"A4\" paperkind=\"9\" orientation=\"1\" buttontype=\"0\"/>\n"
					+ body : body;
		}
		return pages;
	}

	/** Writes base.xml and base.xmlinfo; with gzip each page is its own gzip stream of a whole Doc. */
	public static void write(File base, String[] pages, boolean gzip) throws Exception {
		base.getParentFile().mkdirs();
		// ends[i] is the cumulative byte offset just past segment i; with segments of 100, 80 and
		// 80 bytes it holds 100, 180 and 260.
		long[] ends = new long[pages.length];
		try (FileOutputStream xml = new FileOutputStream(base.getPath() + ".xml")) {
			long at = 0;
			for (int i = 0; i < pages.length; i++) {
				byte[] segment;
				if (gzip) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
						// Page 1 already opens the Doc, so only later pages get a "<Doc>" prefix;
						// every slice gets its own "</Doc>" and inflates on its own.
						gz.write(((i == 0 ? "" : "<Doc>") + pages[i] + "</Doc>").getBytes(StandardCharsets.UTF_8));
					}
					segment = bos.toByteArray();
				} else {
					segment = pages[i].getBytes(StandardCharsets.UTF_8);
				}
				xml.write(segment);
				at += segment.length;
				ends[i] = at;
			}
			if (!gzip) {
				// The closing tag comes after the last recorded offset, so it belongs to no page
				// segment.
				xml.write("</Doc>".getBytes(StandardCharsets.UTF_8));
			}
		}
		try (DataOutputStream info = new DataOutputStream(new FileOutputStream(base.getPath() + ".xmlinfo"))) {
			// The header is three ints and 28 zero bytes, 40 bytes in all; the per-page end
			// offsets start right after it.
			info.writeInt(pages.length);
			info.writeInt(0);
			info.writeInt(0);
			info.write(new byte[28]);
			for (long end : ends) {
				info.writeLong(end);
			}
		}
	}
}
