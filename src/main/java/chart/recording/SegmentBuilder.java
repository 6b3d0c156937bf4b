package chart.recording;

import java.util.ArrayList;
import java.util.TreeSet;

/** Turns the edge coordinates of a page's items into the ascending grid positions of its rows. */
public final class SegmentBuilder {

	private SegmentBuilder() {
	}

	/** Every value of points once, ascending, as Integers. */
	public static ArrayList buildSegments(int[] points) {
		TreeSet<Integer> set = new TreeSet<Integer>();
		for (int p : points) {
			set.add(p);
		}
		return new ArrayList<Integer>(set);
	}
}
