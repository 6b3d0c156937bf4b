package com.quadebex.viewer.report.repository.item;

/** A merged cell: one cell that grows over consecutive rows holding the same value. */
public class CellItem extends ReportItem {

	public CellItem(String id, String type, int x, int y, int width, int height) {
		super(id, type, x, y, width, height);
		setIsMerge(true);
	}
}
