/*
 * Splits a local data string into named data sets, then each data set into padded rows of cells.
 */
package app.report.layout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The local data string: names and data, the escaped '#', rows and cells. */
class MetaColumnLookupTest {

	@Test
	void localDataIsSplitIntoDataSetsRowsAndCells() {
		// Names and data alternate around '#', so the trailing name with no data is dropped; the
		// escaped run between a and b comes back as a literal '#'.
		Hashtable map = new MetaColumnLookup().lookup(null, "ds1#a\u001A35\u001Ab^t1^nc^n#ds2#x^ty^tz#dangling");
		assertEquals(2, map.size());
		assertEquals("a#b^t1^nc^n", map.get("ds1"));
		// The last argument is a minimum cell count: short rows are padded to 2, and longer rows
		// keep all their cells.
		Vector rows = MetaColumnLookup.parseRows((String) map.get("ds1"), "^n", "^t", 2);
		assertEquals(2, rows.size(), "the empty row after the last ^n is dropped");
		assertArrayEquals(new String[] { "a#b", "1" }, (String[]) rows.get(0));
		assertArrayEquals(new String[] { "c", "" }, (String[]) rows.get(1), "a short row is padded");
		assertArrayEquals(new String[] { "x", "y", "z" }, (String[]) MetaColumnLookup.parseRows("x^ty^tz", "^n", "^t", 2).get(0));
	}
}
