/*
 * Lays out and paints a chart legend for a ChartElement. computeBounds must run first. It picks
 * the legend texts from the chart's kind and state, formats them and sets up the display order. It
 * then chooses a row and column grid that fits the element height, measures or shortens the
 * labels, and places the box by the layout code. The results go into the labels, order, rows,
 * columns, itemWidth, lineCount and bounds fields. paint, paintGradient and paintSymbols read
 * those fields to draw a frame and one symbol-plus-text cell per entry, row by row. sort and
 * reverse only rearrange the order array, through which paint and paintSymbols look up labels.
 */
package app.chart.element;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import logging.Log;
import render.ShapeRenderer;
import render.TextRenderer;
import style.Gradient;
import style.SeriesStyle;

/**
 * Holds the legend's style settings and the layout state that computeBounds stores for the paint
 * methods.
 */
public class Legend implements Cloneable {
  /**
   * Placement code. 0 hides the legend (zero bounds). 1 to 12 select a position in computeBounds'
   * switch. 2, 3 and 9 to 12 are side layouts that get a third of the element's width and the full
   * height.
   */
  private int layout;
  private String fontName;
  private int fontStyle;
  private int fontSize;
  private Color textColor;
  private boolean filled;
  private int padding;
  private Color lineColor;
  private int rowHeight;
  private Color fillColor;
  private String format;
  private String pattern;
  private int maxItems;
  private boolean hideBorder;
  /**
   * When 1 and the chart is drawn with a single category, the legend lists the chart's labels
   * instead of its categories.
   */
  private int value;
  /**
   * 0 keeps the natural order. 2 sorts descending. Any other non-zero value sorts ascending.
   */
  private int sortMode = 0;
  /**
   * Display slot to label index: cell j shows labels[order[j]]. It starts as the identity and is
   * rearranged by sort, reverse and paint's grouping step.
   */
  private int[] order;

  /**
   * Text width of one cell. It is textWidth when labels wrap, otherwise the widest label line.
   */
  private int itemWidth;
  /**
   * Largest number of text lines any label needs. Each row is symbolSize * lineCount + gapY tall.
   */
  private int lineCount;
  private int columns;
  private int rows;
  /**
   * Side of the colour swatch. computeBounds sets it equal to fontSize.
   */
  private int symbolSize;
  /**
   * Formatted and possibly shortened legend texts, in their original index order.
   */
  private String[] labels;
  private Rectangle bounds;
  private final int gapX = 3;
  private final int gapY = 3;
  private final int gapWidth = 3;

  private ChartElement chart;

  /**
   * Mark fill indexes cycled by order value for line series whose symbols are filled.
   */
  int[] colorIndexes = new int[] { 2, 4, 7, 6, 5, 3 };

  /**
   * Default legend: layout 3, white fill, empty format and pattern, and at most one item per row
   * before widening.
   */
  public Legend(ChartElement chart) {
    this(3, ChartDefaults.DEFAULT_FONT_NAME, ChartDefaults.DEFAULT_FONT_STYLE,
        ChartDefaults.DEFAULT_FONT_SIZE, ChartDefaults.DEFAULT_TEXT_COLOR, true,
        ChartDefaults.DEFAULT_PADDING, ChartDefaults.DEFAULT_LEGEND_LINE_COLOR, ChartDefaults.DEFAULT_ROW_HEIGHT,
        Color.white, "", "", 1, chart);
  }

  public Legend(int layout, String fontName, int fontStyle, int fontSize, Color textColor, boolean filled,
      int padding, Color lineColor, int rowHeight, Color fillColor, String format,
      String pattern, int maxItems, ChartElement chart) {
    // Delegates with hideBorder false, value 0 and sortMode 0, so labels keep their natural order.
    this(layout, fontName, fontStyle, fontSize, textColor, filled, padding, lineColor, rowHeight, fillColor,
        false, format, pattern, maxItems, 0, 0, chart);
  }

  public Legend(int layout, String fontName, int fontStyle, int fontSize, Color textColor, boolean filled,
      int padding, Color lineColor, int rowHeight, Color fillColor, boolean hideBorder,
      String format, String pattern, int maxItems, int value, int sortMode, ChartElement chart) {
    this.layout = layout;
    // Routed through setFontName so Dialog and DialogInput are replaced by the default font.
    setFontName(fontName);
    this.fontStyle = fontStyle;
    this.fontSize = fontSize;
    this.textColor = textColor;
    this.filled = filled;
    this.padding = padding;
    this.lineColor = lineColor;
    this.rowHeight = rowHeight;
    this.fillColor = fillColor;
    this.hideBorder = hideBorder;
    this.format = format;
    this.pattern = pattern;
    this.maxItems = maxItems;
    this.value = value;
    this.sortMode = sortMode;
    this.sortMode = sortMode;
    this.chart = chart;
  }

  public final int getValue() {
    return value;
  }

  public final int getSortMode() {
    return sortMode;
  }

  public final int getLayout() {
    return layout;
  }

  public final int getPosition() {
    return getLayout();
  }

  public final void setFontName(String fontName) {
    // A null name throws NullPointerException here, because equals is called on it.
    if (fontName.equals("Dialog") || fontName.equals("DialogInput"))
      this.fontName = ChartDefaults.DEFAULT_FONT_NAME;
    else
      this.fontName = fontName;
  }

  public final String getFontName() {
    return fontName;
  }

  public final int getFontStyle() {
    return fontStyle;
  }

  public final int getFontSize() {
    return fontSize;
  }

  public final Color getTextColor() {
    return textColor;
  }

  public final boolean isFilled() {
    return filled;
  }

  public final int getPadding() {
    return padding;
  }

  public final Color getLineColor() {
    return lineColor;
  }

  public final int getRowHeight() {
    return rowHeight;
  }

  public final Color getFillColor() {
    return fillColor;
  }

  public final String getFormat() {
    return format;
  }

  public final String getPattern() {
    return pattern;
  }

  public final int getMaxItems() {
    return maxItems;
  }

  public final boolean isHideBorder() {
    return hideBorder;
  }

  public final Rectangle computeBounds(Graphics g, double dzoom) {
    // Chart kinds 8 and 10 to 15, and layout 0, get an empty rectangle at the origin. The paint
    // methods then draw into zero-size bounds.
    if (chart.getKind() == 8 || chart.getKind() == 10
        || chart.getKind() == 11 || chart.getKind() == 12
        || chart.getKind() == 13 || chart.getKind() == 14
        || chart.getKind() == 15 || layout == 0)
      return bounds = new Rectangle(0, 0, 0, 0);

    g.setFont(new Font(fontName, fontStyle, fontSize));
    // compute labels
    String[] ls;

    // Pie-like kinds (4, 21, 5, 7, and 6 or 16 when drawn) with exactly one category list that
    // category.
    if ((chart.getKind() == 4 ||
        chart.getKind() == 21 ||
        chart.getKind() == 5 ||
        chart.getKind() == 7 ||
        (chart.getKind() == 6 || chart.getKind() == 16) && chart.isDrawnFlag()
        ) && chart.getCategories().length == 1)
      ls = chart.getCategories();
    else {
      if (chart.isDrawnFlag()) {
        if (chart.getCategories().length == 1) {
          if (value == 1)
            ls = chart.getLabels();
          else
            ls = chart.getCategories();
        }
        else {
          // Kind 18 builds numeric labels from the data. It takes the min and max over
          // cube[0][i][j], skipping null cells, and splits the range into getSteps() levels.
          if (chart.getKind() == 18) {
            Gradient g1 = (Gradient) chart.getElements()[0];
            String[][][] cube = chart.getDataCube();

            // The first cell seeds both extremes, so it must hold a parsable number; a null or
            // non-numeric string throws here.
            float maxv = new Float(cube[0][0][0]).floatValue();
            float minv = new Float(cube[0][0][0]).floatValue();

            for (int j = 0; j < chart.getLabels().length; j++)
              for (int i = 0; i < chart.getCategories().length; i++) {
                if (cube[0][i][j] == null)
                  continue;
                maxv = Math.max(maxv, new Float(cube[0][i][j]).floatValue());
                minv = Math.min(minv, new Float(cube[0][i][j]).floatValue());
              }

            int steps = g1.getSteps();
            ls = new String[steps];

            if (steps == 1)
              ls[0] = String.valueOf(minv);
            else {
              // Each label is the upper edge of its step. With min 0, max 10 and 4 steps the
              // labels are 2.5, 5.0, 7.5 and 10.0. A single step shows only the minimum.
              for (int i = 0; i < steps; i++)
                ls[i] = String.valueOf(minv + ((i + 1) * (maxv - minv)) / steps);
            }
          } else
            ls = chart.getCategories();
        }
      } else {
        if (chart.getKind() == 17) {
          ls = chart.getCategories();
        } else if (chart.getKind() == 18) {
          Gradient g1 = (Gradient) chart.getElements()[0];
          String[][][] cube = chart.getDataCube();

          float maxv = new Float(cube[0][0][0]).floatValue();
          float minv = new Float(cube[0][0][0]).floatValue();

          for (int j = 0; j < chart.getLabels().length; j++)
            for (int i = 0; i < chart.getCategories().length; i++) {
              if (cube[0][i][j] == null)
                continue;
              maxv = Math.max(maxv, new Float(cube[0][i][j]).floatValue());
              minv = Math.min(minv, new Float(cube[0][i][j]).floatValue());
            }

          int steps = g1.getSteps();
          ls = new String[steps];

          if (steps == 1)
            ls[0] = String.valueOf(minv);
          else {
            for (int i = 0; i < steps; i++)
              ls[i] = String.valueOf(minv + ((i + 1) * (maxv - minv)) / steps);
          }
        } else
          ls = chart.getLabels();
      }
    }
    // labels and order are rebuilt on every call, so both always have one entry per source text.
    this.labels = new String[ls.length];
    this.order = new int[ls.length];

    for (int i = 0; i < ls.length; i++) {
      // Each raw text is looked up with the chart locale and pattern as a string, then formatted
      // with format.
      this.labels[i] = ValueFormatter.format(ValueFormatter.lookup(chart.getSettings().locale, ls[i], pattern, "STRING"), format);
      this.order[i] = i;
    }

    if (sortMode != 0) {
      sort(labels, sortMode);
    } else {
      // Without an explicit sort, kinds 1, 3 and 5 flip the order when the first element's mode is
      // non-zero.
      if ((chart.getElements()[0].getMode() != 0) &&
          (chart.getKind() == 1 ||
           chart.getKind() == 3 ||
           chart.getKind() == 5)) {
        reverse(labels);
      }
    }

    int nRows = labels.length;
    columns = maxItems;
    symbolSize = fontSize;

    int columnWidth = 0;
    int h_shift = 0;
    // A visible header pushes the legend down by its size plus spacing (h_shift).
    HeaderRenderer headerRenderer = chart.getHeaderRenderer();
    if (headerRenderer.isVisible()) {
      h_shift = headerRenderer.getSize() + headerRenderer.getSpacing();
    }

    int height = chart.getElementHeight();

    // Every layout except 4, 7 and 8 loses the header band and one gap from the height budget.
    if (layout != 4 &&
        layout != 7 &&
        layout != 8 && headerRenderer.isVisible()) {
      height = height - h_shift - gapWidth;
    }

    // Decide on the number of Rows and Columns.
    for (int j = 0; j < ((fontSize > nRows) ? fontSize : nRows); j++) {

      // Clamps columns to 1..nRows. With no labels it becomes 1, and rows is forced to 1 by the
      // zero check below.
      if (columns > nRows)
        columns = nRows;
      if (columns < 1)
        columns = 1;
      // rows is the ceiling of nRows / columns.
      rows = nRows / columns;
      if (nRows % columns != 0 || rows == 0)
        rows = rows + 1;

      if (layout != 3 &&
          layout != 2 &&
          layout != 9 &&
          layout != 11 &&
          layout != 10 &&
          layout != 12) {
        // Layouts outside the side group only get a third of the height.
        columnWidth = ((height / 3 - gapWidth) / rows) - gapWidth;
      }
      else {
        columnWidth = ((height - gapWidth) / rows) - gapWidth;
      }
      if (columnWidth < fontSize) {
        // Stops once every label has its own column, even if rows are still too short.
        if (columns == nRows)
          break; // avoid infinite loop
        columns = columns + 1;
      }
      else
        break;
    }

    int maxLabelLen = 0;
    boolean wrap = false, pat = false;
    lineCount = 1;
    int textWidth;

    if (layout != 3 &&
        layout != 2 &&
        layout != 9 &&
        layout != 11 &&
        layout != 10 &&
        layout != 12) {
      // Text room per cell: the available width split into columns, minus the swatch and the two
      // gaps around it. Side layouts use a third of the element width.
      textWidth = (chart.getElementWidth() - (padding * 2) - gapWidth) / columns - (symbolSize + 2 * gapX);
    }
    else {
      textWidth = ((chart.getElementWidth() / 3) - gapWidth) / columns - (symbolSize + 2 * gapX);
    }

    // The row height budget is clamped to between one and three font heights.
    if (columnWidth > 3 * fontSize)
      columnWidth = 3 * fontSize;

    if (columnWidth < fontSize)
      columnWidth = fontSize;

    g.setFont(new Font(fontName, fontStyle, fontSize));
    int i, w, wd;
    for (i = 0; i < labels.length; i++) {
      // measure's result is used as a line count: times fontSize, it must fit in columnWidth.
      w = TextRenderer.measure(g, labels[i], textWidth);
      if (w * fontSize > columnWidth) {
        // shorten the label until its lines fit the column height
        wrap = true;
        pat = true;
        // Keeps the longest prefix whose line count fits. If none fits down to one character, the
        // label is left whole. wrap and pat are never cleared, so after the first shortened label
        // the width measurement below is skipped for every later label.
        for (int k = labels[i].length() - 1; k > 0; k--) {
          pat = true;
          String prefix = labels[i].substring(0, k);
          wd = TextRenderer.measure(g, prefix, textWidth);
          if (wd * fontSize <= columnWidth) {
            labels[i] = prefix;
            if (wd > lineCount)
              lineCount = wd;
            break;
          }
        }
      }
      else {
        if (w > lineCount)
          lineCount = w;
      }

      // measure the widest line of the label
      if (!wrap && !pat) {
        int width1;
        String tmpL = labels[i];
        int lineWidth = 0;
        // Splits the label at each newline and keeps the pixel width of its widest line.
        while (!(tmpL.length() == 0)) {
          String nextL;
          if (!(tmpL.indexOf("\n") == -1)) {
            nextL = tmpL.substring(0, tmpL.indexOf("\n"));
          }
          else {
            nextL = tmpL;
          }
          width1 = g.getFontMetrics().stringWidth(nextL);
          if (width1 > lineWidth) {
            lineWidth = width1;
          }
          tmpL = tmpL.substring(nextL.length(), tmpL.length());
          if (tmpL.indexOf("\n") == 0)
            tmpL = tmpL.substring(1, tmpL.length());
        }
        // A line as wide as textWidth switches the legend to wrapping at textWidth.
        if (lineWidth >= textWidth) {
          wrap = true;
          maxLabelLen = textWidth;
        }
        else if (lineWidth >= maxLabelLen) {
          maxLabelLen = lineWidth;
        }
      }
    }

    itemWidth = (wrap) ? textWidth : maxLabelLen;

    int w1 = 0, h1;
    // A wrapping legend takes the full available width. Otherwise the width is the sum of columns
    // cells of swatch + itemWidth + two gaps, plus one trailing gap.
    if (wrap) {

      if (layout != 3 &&
          layout != 2 &&
          layout != 9 &&
          layout != 11 &&
          layout != 10 &&
          layout != 12) {
        w1 = chart.getElementWidth() - 2 * padding;
      }
      else {
        w1 = (chart.getElementWidth() / 3);
      }
    }
    else {
      w1 = (symbolSize + itemWidth + 2 * gapX) * columns + gapX;
    }

    if (lineCount == 0) {
      lineCount = 1;
    }

    // Height of rows rows plus gaps. With symbolSize 12, lineCount 1 and 5 rows: (12+3)*5+3 = 78,
    // then padding is added on both sides.
    h1 = (symbolSize * lineCount + gapY) * rows + gapY;

    int width = padding + w1 + padding;
    height = padding + h1 + padding;
    bounds = new Rectangle(chart.getX(), chart.getY(), width, height);

    // Margins from the element edges, a fixed fraction of its size.
    int gh = chart.getElementWidth() / ChartDefaults.MARGIN_DIVISOR;
    int gv = chart.getElementHeight() / ChartDefaults.MARGIN_DIVISOR;
    switch (layout) {
    case 1:
      // Top centre, below the header.
      bounds.x = (chart.getElementWidth() - width) / 2;
      bounds.y = gv + h_shift;
      break;

    case 2:
      bounds.x = gh;
      // Centred vertically in the area below the header.
      bounds.y = ((chart.getElementHeight() - height - h_shift) / 2) + h_shift;
      break;

    case 3:
      bounds.x = chart.getElementWidth() - width - gh;
      bounds.y = ((chart.getElementHeight() - height - h_shift) / 2) + h_shift;
      break;

    case 4:
      bounds.x = (chart.getElementWidth() - width) / 2;
      bounds.y = chart.getElementHeight() - height - gv;
      break;

    case 5:
      bounds.x = chart.getElementWidth() - width - gh;
      bounds.y = gv + h_shift;
      break;

    case 6:
      bounds.x = gh;
      bounds.y = gv + h_shift;
      break;

    case 7:
      bounds.x = chart.getElementWidth() - width - gh;
      bounds.y = chart.getElementHeight() - height - gv;
      break;

    case 8:
      bounds.x = gh;
      bounds.y = chart.getElementHeight() - height - gv;
      break;

    case 9:
      bounds.x = chart.getElementWidth() - width - gh;
      bounds.y = gv + h_shift;
      break;

    case 10:
      bounds.x = chart.getElementWidth() - width - gh;
      bounds.y = chart.getElementHeight() - height - gv;
      break;

    case 11:
      bounds.x = gh;
      bounds.y = gv + h_shift;
      break;

    case 12:
      bounds.x = gh;
      bounds.y = chart.getElementHeight() - height - gv;
      break;

    // Unknown layouts keep the chart's own x and y from the rectangle built above.
    default:
      break;
    }

    return bounds;
  }

  /**
   * Mirrors order in place. The swaps on data1 act on a copy, so the caller's array is unchanged
   * and the reversal shows only through order.
   */
  public final void reverse(String[] data) {
    String temp1;
    int temp2;
    String[] data1 = (String[]) data.clone();
    int n = data.length;
    for (int i = 0; i < n / 2; i++) {
      temp1 = data1[i];
      data1[i] = data1[n - 1 - i];
      data1[n - 1 - i] = temp1;

      temp2 = order[i];
      order[i] = order[n - 1 - i];
      order[n - 1 - i] = temp2;
    }
  }

  /**
   * Sorts a copy of data ascending by String.compareTo and applies each swap to order too. Only
   * order carries the result. For ["b","a"], i=1 and j=0 swap the pair, giving order [1,0].
   */
  public final void sort(String[] data, int mode) {
    String temp1;
    int temp2;
    String[] data1 = (String[]) data.clone();
    int n = data.length;
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < n; j++) {
        // Swapping whenever data1[j] > data1[i] over all pairs leaves the prefix up to i ascending
        // after each outer step.
        if (data1[j].compareTo(data1[i]) > 0) {
          temp1 = data1[i];
          temp2 = order[i];
          data1[i] = data1[j];
          order[i] = order[j];
          data1[j] = temp1;
          order[j] = temp2;
        }
      }
    }

    int k = n / 2;
    // Mode 2 mirrors the ascending result to descending. Other non-zero modes stay ascending.
    if (mode == 2) {
      for (int i = 0; i < k; i++) {
        temp1 = data1[i];
        temp2 = order[i];
        data1[i] = data1[n - 1 - i];
        order[i] = order[n - 1 - i];
        data1[n - 1 - i] = temp1;
        order[n - 1 - i] = temp2;
      }
    }
  }

  /**
   * getRawColors must have at least as many entries as getColors. Both palettes are indexed by
   * order modulo 30, so each needs 30 entries.
   */
  public final void paint(Graphics g, int xzoom, int yzoom, double dzoom) {
    // Palettes arrive as packed RGB ints and are turned into Colors.
    int[] tmp_colors = chart.getColors();
    Color[] colors = new Color[tmp_colors.length];

    int[] tmp_rawcolors = chart.getRawColors();
    Color[] rawcolors = new Color[tmp_rawcolors.length];

    for (int i = 0; i < tmp_colors.length; i++) {
      colors[i] = new Color(tmp_colors[i]);
      rawcolors[i] = new Color(tmp_rawcolors[i]);
    }

    int x = bounds.x;
    int y = bounds.y + padding + gapY;
    int _size = 4;
    int border = 1;
    if (hideBorder) {
      border = 0;
    }
    // Draws the box first so symbols and text land on top of it. hideBorder passes a border width
    // of 0.
    ShapeRenderer.drawFrame(g, bounds.x, bounds.y, bounds.width, bounds.height, padding,
                       rowHeight, lineColor, border, fillColor, xzoom, yzoom, dzoom);

    int nRows = chart.getCategories().length;
    // When extra series styles exist, their group ids (element 1 uses the series start) are
    // collected once each and those entries are moved to the end of order.
    if (chart.getElements().length > 1 && chart.getElements()[1] != null) {
      // collect the distinct series groups
      Vector orders = new Vector();
      int oldOrder = -1;
      for (int i = 1; i < chart.getElements().length; i++) {
        SeriesStyle scd = chart.getElements()[i];
        if (scd == null)
          continue;
        if (i == 1) {
          oldOrder = chart.getSeriesStart();
        } else if (i > 1) {
          oldOrder = scd.getGroupId();
        }
        boolean found = false;
        for (int j = 0; j < orders.size(); j++) {
          if (((Integer) orders.elementAt(j)).intValue() == oldOrder) {
            found = true;
            break;
          }
        }

        if (!found)
          orders.add(new Integer(oldOrder));
      }

      // move the grouped entries to the end of the order
      int counter = orders.size();
      int index = 0;
      int[] temporder = null;
      // Rebuilds order from a snapshot. Non-group entries are packed to the front in their current
      // order; group entries fill the tail. For order [0,1,2,3] with group {1}, the result is
      // [0,2,3,1].
      temporder = (int[]) order.clone();
      for (int i = 0; i < temporder.length; i++) {
        boolean found = false;
        int orderItem = -1;
        int j = 0;
        for (j = 0; j < orders.size(); j++) {
          orderItem = ((Integer) orders.elementAt(j)).intValue();
          if (temporder[i] == orderItem) {
            found = true;
            break;
          }
        }

        if (found) {
          order[temporder.length - counter] = (((Integer) orders.elementAt(j)).intValue());
          counter--;
        } else {
          order[index] = temporder[i];
          index++;
        }
      }
    }

    int j = 0;
    for (int i = 0; i < rows; i++) {
      int k = 0;
      // Fills the grid row by row. j counts cells across rows, and the last row may be partly
      // filled.
      while ((k < columns) && ((i * columns + k) < labels.length)) {
        int oldOrder;

        // Cell x: the left inner edge plus k full cells (text, swatch and two gaps) plus one gap.
        int xs = (padding + bounds.x) + k * (itemWidth + symbolSize + 2 * gapX) + gapX;

        // A single-category chart uses the raw palette. Both palettes wrap every 30 order values.
        if (chart.getCategories().length == 1)
          g.setColor(rawcolors[order[j] % 30]);
        else
          g.setColor(colors[order[j] % 30]);

        // find the series style belonging to this entry
        int idx = 0;
        oldOrder = -1;
        // Finds the first series style whose order id (element 1 uses the series start, clamped to
        // the last category) equals this entry. If none matches, idx stays 0.
        for (int e = 1; e < chart.getElements().length; e++) {
          SeriesStyle scd = chart.getElements()[e];
          if (scd == null)
            continue;
          if (e == 1) {
            oldOrder = chart.getSeriesStart();
          } else if (e > 1) {
            oldOrder = scd.getOrderId();
          }
          if (oldOrder > nRows - 1)
            oldOrder = nRows - 1;

          if (oldOrder >= 0 && order[j] == oldOrder) {
            idx = e;
            break;
          }
        }

        // Element types 4, 21 and 7 get a line sample with a centred mark. All others get a filled
        // symbol.
        if (! (chart.getElements()[idx].getType() == 4 ||
               chart.getElements()[idx].getType() == 21 ||
               chart.getElements()[idx].getType() == 7)) {
          ShapeRenderer.drawSymbol(g, xs, y, symbolSize, symbolSize, lineColor, chart.getElements()[idx].getStyle(), order[j], g.getColor(), xzoom, yzoom, dzoom);
        } else {
          SeriesStyle scd = chart.getElements()[idx];

          if (scd.isMarker()) {
            // Marker series cycle line styles 1 to 4 by order value.
            ShapeRenderer.drawLine(g, xs, (2 * y + symbolSize) / 2, xs + symbolSize, (2 * y + symbolSize) / 2, 1, 1 + order[j] % 4, g.getColor(), xzoom, yzoom, dzoom);
          } else {
            ShapeRenderer.drawLine(g, xs, (2 * y + symbolSize) / 2, xs + symbolSize, (2 * y + symbolSize) / 2, 1, scd.getSymbol(), g.getColor(), xzoom, yzoom, dzoom);
          }
          if (scd.isFilledSymbol())
            ShapeRenderer.drawMark(g, (2 * xs + symbolSize) / 2, (2 * y + symbolSize) / 2, 255, colorIndexes [ order[j] % (colorIndexes.length)], _size, 1, xzoom, yzoom, dzoom);
          else
            ShapeRenderer.drawMark(g, (2 * xs + symbolSize) / 2, (2 * y + symbolSize) / 2, 255, scd.getFillIndex(), _size, 1, xzoom, yzoom, dzoom);

          g.setColor(lineColor);
          ShapeRenderer.drawOutline(g, xs, y, symbolSize, symbolSize, xzoom, yzoom, dzoom);
        }

        int ys = y;

        xs += (symbolSize + gapX);
        g.setColor(textColor);
        g.setFont(new Font(fontName, fontStyle, fontSize));
        // Text starts one swatch and one gap to the right, in a box sized from itemWidth and
        // lineCount plus 4.
        TextRenderer.draw(g, labels[order[j]], xs, ys, itemWidth + 4, (lineCount * fontSize) + 4, 0, 0, xzoom, yzoom, dzoom);
        j++;
        k++;

      }
      // Row step, matching the row height used for h1 in computeBounds.
      y += symbolSize * lineCount + gapY;
    }
  }


  /**
  	Paint Gradient color scale
  */
  public final void paintContourLegend(Graphics g, int xzoom, int yzoom, double dzoom) {
    paintGradient(g, xzoom, yzoom, dzoom);
  }

  /**
   * Needs computeBounds to have run first: it uses bounds, columns, itemWidth, lineCount and
   * order. order must have at least steps entries.
   */
  public final void paintGradient(Graphics g, int xzoom, int yzoom, double dzoom) {
    int x = bounds.x;
    int y = bounds.y + padding + gapY;
    int border = 1;
    if (hideBorder)
      border = 0;
    ShapeRenderer.drawFrame(g, bounds.x, bounds.y, bounds.width, bounds.height, padding, rowHeight,
                       lineColor, border, fillColor, xzoom, yzoom, dzoom);

    Gradient g1 = (Gradient) chart.getElements()[0];

    int steps = g1.getSteps();
    // get labels
    float minv, maxv;
    float [] values = new float[steps];

    // Takes the range from the gradient itself, not from the data cube that computeBounds scanned.
    // It uses the same upper-edge step formula.
    minv = g1.getMinValue();
    maxv = g1.getMaxValue();

    if (steps == 1)
      values[0] = minv;
    else {
      for (int i = 0; i < steps; i++)
        values[i] = minv + ((i + 1) * (maxv - minv)) / steps;
    }

    int j = 0;
    for (int i = 0; i < steps; i++) {

      int k = 0;
      while ((k < columns) && ((i * columns + k) < steps)) {

        int xs = (padding + bounds.x) + k * (itemWidth + symbolSize + 2 * gapX) + gapX;
        int ys;

        // Each swatch is coloured by the gradient at its step value.
        ShapeRenderer.drawSymbol(g, xs, y, symbolSize, symbolSize, lineColor, chart.getElements()[0].getStyle(), order[j], g1.colorAt(values[j], minv, maxv), xzoom, yzoom, dzoom);

        ys = y;

        xs += (symbolSize + gapX);
        g.setColor(textColor);
        g.setFont(new Font(fontName, fontStyle, fontSize));
        TextRenderer.draw(g, String.valueOf(values[j]), xs, ys, itemWidth + 4, (lineCount * fontSize) + 4, 0, 0, xzoom, yzoom, dzoom);

        j++;
        k++;
      }
      y += symbolSize * lineCount + gapY;
    }
  }


  /*
    Paint Marker shape
   */
  public final void paintRangeLegend(Graphics g, int xzoom, int yzoom, double dzoom) {
    paintSymbols(g, xzoom, yzoom, dzoom);
  }

  public final void paintSymbols(Graphics g, int xzoom, int yzoom, double dzoom) {

    int[] tmp_colors = chart.getColors();
    Color[] colors = new Color[tmp_colors.length];

    int[] tmp_rawcolors = chart.getRawColors();
    Color[] rawcolors = new Color[tmp_rawcolors.length];

    for (int i = 0; i < tmp_colors.length; i++) {
      colors[i] = new Color(tmp_colors[i]);
      rawcolors[i] = new Color(tmp_rawcolors[i]);
    }

    int x = bounds.x;
    int y = bounds.y + padding + gapY;

    int border = 1;
    if (hideBorder)
      border = 0;
    ShapeRenderer.drawFrame(g, bounds.x, bounds.y, bounds.width, bounds.height, padding, rowHeight,
                       lineColor, border, fillColor, xzoom, yzoom, dzoom);

    // Mark shapes cycled per entry.
    int[] symbs = { 2, 5, 7 };

    int j = 0;
    for (int i = 0; i < chart.getCategories().length; i++) {

      int k = 0;
      while ((k < columns) && ((i * columns + k) < chart.getCategories().length)) {

        int xs = (padding + bounds.x) + k * (itemWidth + symbolSize + 2 * gapX) + gapX;
        int ys;

        // Multi-category colours are offset by one palette slot, so the palette needs order%30 + 2
        // entries.
        if (chart.getCategories().length == 1)
          g.setColor(rawcolors[order[j] % 30]);
        else
          g.setColor(colors[order[j] % 30 + 1]);

        ShapeRenderer.drawMark(g, (2 * xs + symbolSize) / 2, (2 * y + symbolSize) / 2, 255,
                               symbs[j % symbs.length], 4, 1, xzoom, yzoom, dzoom);

        ys = y;

        xs += (symbolSize + gapX);
        g.setColor(textColor);
        g.setFont(new Font(fontName, fontStyle, fontSize));
        // The first entries are named from SYMBOL_NAMES. Past its end, the formatted labels are
        // used.
        TextRenderer.draw(g, j < ChartDefaults.SYMBOL_NAMES.length ? ChartDefaults.SYMBOL_NAMES[j] : labels[order[j]], xs, ys, itemWidth + 4, (lineCount * fontSize) + 4, 0, 0, xzoom, yzoom, dzoom);
        j++;
        k++;
      }
      y += symbolSize * lineCount + gapY;
    }
  }

  @Override
  public final Object clone() {
    Legend newLegend = null;

    try {
      // Shallow copy: the clone shares chart, labels, order and bounds with this legend. Because
      // the class implements Cloneable, the catch branch is not reached, and its null result is
      // never returned.
      newLegend = (Legend) super.clone();
    }
    catch (CloneNotSupportedException e) {
      Log.error("Legend : " + e.getMessage());
    }

    return newLegend;
  }

  public final void setChart(ChartElement chart) {
    this.chart = chart;
  }

  /**
   * Alias of setChart.
   */
  public final void setChartElement(ChartElement chart) {
    setChart(chart);
  }

  public final boolean equals(Legend lgd) {
    // Compares layout, font, colours, padding, row height, format, pattern, maxItems and sortMode.
    // filled, hideBorder and value are not compared, and null colours or strings here throw
    // NullPointerException.
    if (layout == lgd.getLayout() && fontName.equals(lgd.getFontName()) &&
        fontStyle == lgd.getFontStyle() && fontSize == lgd.getFontSize() &&
        textColor.equals(lgd.getTextColor()) && padding == lgd.getPadding() &&
        lineColor.equals(lgd.getLineColor()) && rowHeight == lgd.getRowHeight() &&
        fillColor.equals(lgd.getFillColor()) && format.equals(lgd.getFormat()) &&
        pattern.equals(lgd.getPattern()) && maxItems == lgd.getMaxItems() &&
        sortMode == lgd.getSortMode())
      return true;
    else
      return false;
  }

}
