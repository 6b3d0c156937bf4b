/*
 * Records chart output as a grid of cells and shapes instead of painting pixels. Most inherited
 * Graphics2D methods are empty or return null or false. The DrawTarget methods (drawText, the
 * image placers, fillRectangle, fillCircle) each register colors, fonts and styles with the
 * RenderContext and queue a DrawItem. drawPage then turns the queued items' edges into column
 * x-positions and row y-positions, writes column widths and row heights to the context's
 * CommandList, and maps each item to a cell range. Callers set the font, colors, item type, style
 * table and offsets before each draw call, and call drawPage once a page's items are queued.
 */
package chart.recording;

import sheet.CircleCommand;
import sheet.CommandList;
import sheet.DrawTarget;
import sheet.GraphicsUtil;
import sheet.ImagePlacement;
import sheet.RectCommand;
import sheet.RenderContext;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Extends Graphics2D only so that chart code written against Graphics2D can draw into it, while
 * the DrawTarget side does the actual recording.
 */
public class RecordingGraphics extends Graphics2D
    implements DrawTarget
{

    /**
     * xPl is the caller's column position list and is trimmed and extended in place, so the caller
     * sees every change. The list is expected to hold Integer values, since unbox casts each
     * entry.
     */
    public RecordingGraphics(RenderContext rs, Image offScreenImage, int width, int height, ArrayList xPl)
    {
        underline = false;
        strikethrough = false;
        textColor = new Color(0, 0, 0);
        background = null;
        transparent = true;
        itemType = "";
        numberFormat = "";
        items = new Vector();
        pageOffset = 0;
        text = "";
        context = rs;
        this.width = width;
        this.height = height;
        xPositions = xPl;
        int iMaxPositions = xPositions.size();
        // at most 16384 column positions are kept
        if(iMaxPositions > 16384)
        {
            // Removing from the end backwards keeps the lower indices stable; for example, 16390
            // entries lose indices 16389 down to 16384 and leave 16384.
            for(int i = iMaxPositions - 1; i >= 16384; i--)
                xPositions.remove(i);

        }
        // Needs context, which is assigned above; it pushes one width for each pair of adjacent
        // positions already in the list.
        setColumnSizes();
        offsetX = 0;
        offsetY = 0;
        pendingOffset = 0;
        canvas = offScreenImage;
        font = null;
    }

    public final void dispose()
    {
    }

    /**
     * Shape, string, glyph and primitive drawing calls inherited from Graphics2D record nothing;
     * only the DrawTarget methods further down queue items.
     */
    public final void draw(Shape s)
    {
    }

    /**
     * Returns false and draws nothing, like every inherited drawImage overload here.
     */
    public final boolean drawImage(Image img, AffineTransform xform, ImageObserver obs)
    {
        return false;
    }

    public final void drawImage(BufferedImage img, BufferedImageOp op, int x, int y)
    {
    }

    public final void drawRenderedImage(RenderedImage img, AffineTransform xform)
    {
    }

    public final void drawRenderableImage(RenderableImage img, AffineTransform xform)
    {
    }

    public final void drawString(String s, int x, int y)
    {
    }

    public final void drawString(String s, float x, float y)
    {
    }

    public final void drawString(AttributedCharacterIterator iterator, int x, int y)
    {
    }

    public final void drawString(AttributedCharacterIterator iterator, float x, float y)
    {
    }

    public final void drawGlyphVector(GlyphVector g, float x, float y)
    {
    }

    public final void fill(Shape s)
    {
    }

    public final boolean hit(Rectangle rect, Shape s, boolean onStroke)
    {
        return false;
    }

    /**
     * Callers that query device or rendering state from this object get null, since no real
     * drawing surface is kept.
     */
    public final GraphicsConfiguration getDeviceConfiguration()
    {
        return null;
    }

    public final void setComposite(Composite comp)
    {
    }

    public final void setPaint(Paint paint)
    {
    }

    public final void setStroke(Stroke s)
    {
    }

    public final void setRenderingHint(java.awt.RenderingHints.Key hintKey, Object hintValue)
    {
    }

    public final Object getRenderingHint(java.awt.RenderingHints.Key hintKey)
    {
        return null;
    }

    public final void setRenderingHints(Map hints)
    {
    }

    public final void addRenderingHints(Map hints)
    {
    }

    public final RenderingHints getRenderingHints()
    {
        return null;
    }

    public final void translate(int x, int y)
    {
    }

    public final void translate(double tx, double ty)
    {
    }

    public final void rotate(double theta)
    {
    }

    public final void rotate(double theta, double x, double y)
    {
    }

    public final void scale(double sx, double sy)
    {
    }

    public final void shear(double shx, double shy)
    {
    }

    public final void transform(AffineTransform Tx)
    {
    }

    public final void setTransform(AffineTransform Tx)
    {
    }

    public final AffineTransform getTransform()
    {
        return null;
    }

    public final Paint getPaint()
    {
        return null;
    }

    public final Composite getComposite()
    {
        return null;
    }

    /**
     * Returns null even after setBackground, because that color is kept only for the next recorded
     * item.
     */
    public final Color getBackground()
    {
        return null;
    }

    public final Stroke getStroke()
    {
        return null;
    }

    public final void clip(Shape s)
    {
    }

    public final FontRenderContext getFontRenderContext()
    {
        return null;
    }

    /**
     * Returns null rather than a child graphics, so callers that call create and then draw on the
     * result would get a NullPointerException.
     */
    public final Graphics create()
    {
        return null;
    }

    public final Color getColor()
    {
        return null;
    }

    /**
     * Ignored; the color used for text comes only from setTextColor.
     */
    public final void setColor(Color c)
    {
    }

    public final void setPaintMode()
    {
    }

    public final void setXORMode(Color c)
    {
    }

    /**
     * Falls back to a new plain Arial of size 10 on every call until setFontSpec has built a font.
     */
    public final Font getFont()
    {
        if(font == null)
            return new Font("Arial", 0, 10);
        else
            return font;
    }

    /**
     * Ignored; the font changes only through setFontSpec, which also sets the name, style and size
     * used by drawText.
     */
    public final void setFont(Font font)
    {
    }

    /**
     * Uses the same Arial 10 fallback as getFont, so measurements match the font that getFont
     * reports.
     */
    public final FontMetrics getFontMetrics()
    {
        if(font == null)
            return getFontMetrics(new Font("Arial", 0, 10));
        else
            return getFontMetrics(font);
    }

    public final FontMetrics getFontMetrics(Font font)
    {
        // Borrows a Graphics from the off-screen image for measuring text, so canvas must not be
        // null. The finally block disposes it even when getFontMetrics throws.
        Graphics g = canvas.getGraphics();
        try
        {
            return g.getFontMetrics(font);
        }
        finally
        {
            g.dispose();
        }
    }

    public final Rectangle getClipBounds()
    {
        return null;
    }

    public final void clipRect(int x, int y, int width, int height)
    {
    }

    public final void setClip(int x, int y, int width, int height)
    {
    }

    public final Shape getClip()
    {
        return null;
    }

    public final void setClip(Shape BlockClip)
    {
    }

    public final void copyArea(int x, int y, int width, int height, int dx, int dy)
    {
    }

    public final void drawLine(int x1, int y1, int x2, int y2)
    {
    }

    public final void fillRect(int x, int y, int width, int height)
    {
    }

    public final void clearRect(int x, int y, int width, int height)
    {
    }

    public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
    }

    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
    }

    public final void drawOval(int x, int y, int width, int height)
    {
    }

    public final void fillOval(int x, int y, int width, int height)
    {
    }

    public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
    }

    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
    }

    public final void drawPolyline(int xPoints[], int yPoints[], int nPoints)
    {
    }

    public final void drawPolygon(int xPoints[], int yPoints[], int nPoints)
    {
    }

    public final void fillPolygon(int xPoints[], int yPoints[], int nPoints)
    {
    }

    public final boolean drawImage(Image img, int x, int y, ImageObserver observer)
    {
        return false;
    }

    public final boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
    {
        return false;
    }

    public final boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
    {
        return false;
    }

    public final boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer)
    {
        return false;
    }

    public final boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, 
            ImageObserver observer)
    {
        return false;
    }

    public final boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, 
            Color bgcolor, ImageObserver observer)
    {
        return false;
    }

    public final void drawText(double X, double Y, double Width, double Height, String Text)
    {
        try
        {
            // A zero width or height records nothing.
            if(Width == 0.0D || Height == 0.0D)
                return;
            // Colors outside the standard set are registered first, so the index lookups below can
            // find them.
            if(!GraphicsUtil.isStandardColor(background))
                context.registerColor(background);
            if(!GraphicsUtil.isStandardColor(textColor))
                context.registerColor(textColor);
            // The font key combines the name, style and size from setFontSpec with the underline,
            // strikethrough and text color setters.
            int iFontIndex = context.getFontIndex(fontName, fontStyle, fontSize, underline, strikethrough, textColor);
            int iBackgroundColorIndex = context.getColorIndex(background);
            // -1 means the background (including null) has no index; index 0 is used instead.
            if(iBackgroundColorIndex == -1)
                iBackgroundColorIndex = 0;
            int iBodyStyleIndex = context.getBodyStyleIndex(styleTable);
            int iNumberFormatIndex = 0;
            // Only items typed "Number", matched case-insensitively, get a number format index;
            // all others use 0.
            if(itemType.equalsIgnoreCase("Number"))
                iNumberFormatIndex = context.getNumberFormatIndex(numberFormat);
            // offsetX and offsetY are part of the style key, so equal formatting with different
            // offsets can give different style indices.
            int iStyleIndex = context.getStyleIndex(iBodyStyleIndex, iBackgroundColorIndex, iFontIndex, iNumberFormatIndex, offsetX, offsetY);
            int iTextID = -1;
            // Only "STRING" items or items with an empty type store their text with the context;
            // any other type keeps -1 as its text id.
            if(itemType.equalsIgnoreCase("STRING") || "".equals(itemType))
                iTextID = context.addText(Text);
            // The int casts truncate, e.g. X 12.9 becomes 12, so drawPage works with whole-number
            // edges.
            DrawItem item = new DrawItem(itemType, (int)X, (int)Y, (int)Width, (int)Height, iTextID, iStyleIndex, Text);
            items.addElement(item);
        }
        catch(Exception exception)
        {
            // A failure is printed and swallowed, so no item is queued and the caller continues.
            exception.printStackTrace();
        }
        // These resets run after an item is recorded or after a printed exception. The early
        // return for a zero size leaves background set for the next call.
        background = null;
        pendingOffset = 0;
    }

    /**
     * Delegates with Wait false.
     */
    public final void placeImage(double X, double Y, double Width, double Height, Image Picture)
    {
        addImage(X, Y, Width, Height, Picture, false);
    }

    public final void addImage(double X, double Y, double Width, double Height, Image Picture, boolean Wait)
    {
        try
        {
            // A null picture or a zero size records nothing.
            if(Picture == null)
                return;
            if(Width == 0.0D || Height == 0.0D)
                return;
            if(!GraphicsUtil.isStandardColor(background))
                context.registerColor(background);
            if(!GraphicsUtil.isStandardColor(textColor))
                context.registerColor(textColor);
            // Images carry no font or number format, so both indices are 0. Unlike drawText, this
            // path does not reset background afterwards.
            int iFontIndex = 0;
            int iBackgroundColorIndex = context.getColorIndex(background);
            if(iBackgroundColorIndex == -1)
                iBackgroundColorIndex = 0;
            int iBodyStyleIndex = context.getBodyStyleIndex(styleTable);
            int iStyleIndex = context.getStyleIndex(iBodyStyleIndex, iBackgroundColorIndex, iFontIndex, 0, offsetX, offsetY);
            // The picture is registered with the context before the item is queued, and Wait is
            // passed through unchanged.
            context.addImage(Picture, Wait);
            DrawItem item = new DrawItem(itemType, (int)X, (int)Y, (int)Width, (int)Height, Picture);
            // The image constructor takes no style argument, so the style index is set on the
            // field afterwards.
            item.styleIndex = iStyleIndex;
            items.addElement(item);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Works like addImage, but also records NewWidth and NewHeight. The zero-size check uses Width
     * and Height, not the new size.
     */
    public final void placeImageScaled(double X, double Y, double Width, double Height, double NewWidth, double NewHeight, Image Picture, boolean Wait)
    {
        try
        {
            if(Picture == null)
                return;
            if(Width == 0.0D || Height == 0.0D)
                return;
            if(!GraphicsUtil.isStandardColor(background))
                context.registerColor(background);
            if(!GraphicsUtil.isStandardColor(textColor))
                context.registerColor(textColor);
            int iFontIndex = 0;
            int iBackgroundColorIndex = context.getColorIndex(background);
            if(iBackgroundColorIndex == -1)
                iBackgroundColorIndex = 0;
            int iBodyStyleIndex = context.getBodyStyleIndex(styleTable);
            int iStyleIndex = context.getStyleIndex(iBodyStyleIndex, iBackgroundColorIndex, iFontIndex, 0, offsetX, offsetY);
            context.addImage(Picture, Wait);
            DrawItem item = new DrawItem(itemType, (int)X, (int)Y, (int)Width, (int)Height, (int)NewWidth, (int)NewHeight, Picture);
            item.styleIndex = iStyleIndex;
            items.addElement(item);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void placeImageRepeated(double X, double Y, double Width, double Height, double PictureWidth, double PictureHeight, double Xorg, double Yorg, int XRepeat, int YRepeat, 
            Image Picture, boolean Wait)
    {
        try
        {
            if(Picture == null)
                return;
            // Here the zero check is on the picture's size rather than the area's. Both the origin
            // and the area are truncated to int like the other coordinates.
            if(PictureWidth == 0.0D || PictureHeight == 0.0D)
                return;
            if(!GraphicsUtil.isStandardColor(background))
                context.registerColor(background);
            if(!GraphicsUtil.isStandardColor(textColor))
                context.registerColor(textColor);
            int iFontIndex = 0;
            int iBackgroundColorIndex = context.getColorIndex(background);
            if(iBackgroundColorIndex == -1)
                iBackgroundColorIndex = 0;
            int iBodyStyleIndex = context.getBodyStyleIndex(styleTable);
            int iStyleIndex = context.getStyleIndex(iBodyStyleIndex, iBackgroundColorIndex, iFontIndex, 0, offsetX, offsetY);
            context.addImage(Picture, Wait);
            DrawItem item = new DrawItem(itemType, (int)X, (int)Y, (int)Width, (int)Height, (int)PictureWidth, (int)PictureHeight, (int)Xorg, (int)Yorg, XRepeat, 
                    YRepeat, Picture);
            item.styleIndex = iStyleIndex;
            items.addElement(item);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Unlike the text and image paths, this has no try block, so exceptions from the context reach
     * the caller.
     */
    public final void fillRectangle(double X, double Y, double Width, double Height, Color Fill, int hRadius, int vRadius, Color Line, boolean Frame, 
            int LineSize)
    {
        if(Width == 0.0D || Height == 0.0D)
            return;
        CommandList lst = context.getCommandList();
        // The shape id is the current shape count plus one, and the four -1 values are cell bounds
        // that placeItems fills in during drawPage. Fill and line colors are converted with
        // toColorValue.
        RectCommand command = new RectCommand(lst.getShapeCount() + 1, -1, -1, -1, -1, (int)X, (int)Y, (int)Width, (int)Height, GraphicsUtil.toColorValue(Fill), vRadius, hRadius, GraphicsUtil.toColorValue(Line), Frame, 
                LineSize);
        // The command joins the list immediately, before drawPage has given it its cell bounds.
        lst.addRect(command);
        DrawItem item = new DrawItem(itemType, (int)X, (int)Y, (int)Width, (int)Height, command);
        items.addElement(item);
    }

    public final void fillCircle(double X, double Y, double Width, double Height, Color Fill, Color Line)
    {
        if(Width == 0.0D || Height == 0.0D)
            return;
        CommandList lst = context.getCommandList();
        // Uses the same id scheme and -1 placeholders as fillRectangle.
        CircleCommand command = new CircleCommand(lst.getShapeCount() + 1, -1, -1, -1, -1, (int)X, (int)Y, (int)Width, (int)Height, GraphicsUtil.toColorValue(Fill), GraphicsUtil.toColorValue(Line));
        lst.addCircle(command);
        DrawItem item = new DrawItem(itemType, (int)X, (int)Y, (int)Width, (int)Height, command);
        items.addElement(item);
    }

    /**
     * Adds pageOffset to the size of the last row position list and steps back one unless the sum
     * is 0. For example, 5 positions with pageOffset 20 give 24. Before any drawPage, with offset
     * 0, it returns 0.
     */
    public final int getLastSegmentIndex()
    {
        int iSegmentCount = 0;
        if(yPositions != null)
            iSegmentCount = yPositions.size();
        int iIndex = iSegmentCount + pageOffset;
        if(iIndex > 0)
            iIndex--;
        return iIndex;
    }

    /**
     * Row indices written by drawPage are shifted by this value, so successive pages can occupy
     * later rows.
     */
    public final void setPageOffset(int Value)
    {
        pageOffset = Value;
    }

    public final void drawPage()
    {
        // With no queued items the previous page's row positions stay in place.
        if(items.size() == 0)
            return;
        // new column positions are only taken while the limit is not reached
        if(xPositions.size() <= 16384)
            if(addPositions())
                setColumnSizes();
        // Column positions accumulate across pages, while row positions are rebuilt from this
        // page's items only, so the steps must run in this order and before items are cleared.
        buildYPositions();
        setRowSizes();
        placeItems();
        items.removeAllElements();
    }

    /**
     * Adds each item's left and right edge if missing and reports whether anything was added. Each
     * new edge is inserted before the first larger value, e.g. [0,100,200] plus an item at X 50
     * with width 100 becomes [0,50,100,150,200].
     */
    private boolean addPositions()
    {
        int iItemCount = items.size();
        boolean flag = false;
        for(int iItemIndex = 0; iItemIndex < iItemCount; iItemIndex++)
        {
            // The limit is checked once per item, before its edges are added.
            if(xPositions.size() == 16384)
                break;
            DrawItem item = (DrawItem)items.elementAt(iItemIndex);
            int X = item.getX();
            int Right = X + item.getWidth();
            // indexOf compares Integer values with equals, so a boxed copy finds an existing equal
            // value.
            Integer Xobj = new Integer(X);
            if(xPositions.indexOf(Xobj) == -1)
            {
                flag = true;
                int iIndex = findInsertIndex(xPositions, Xobj);
                if(iIndex == -1)
                    xPositions.add(Xobj);
                else
                    xPositions.add(iIndex, Xobj);
            }
            Integer Sobj = new Integer(Right);
            if(xPositions.indexOf(Sobj) == -1)
            {
                flag = true;
                int iIndex = findInsertIndex(xPositions, Sobj);
                if(iIndex == -1)
                    xPositions.add(Sobj);
                else
                    xPositions.add(iIndex, Sobj);
            }
        }

        return flag;
    }

    private void buildYPositions()
    {
        int iItemCount = items.size();
        // Holds 0, then each item's top and bottom in item order, then the page height last; with
        // height 300 and items at y 10 (height 30) and y 50 (height 20) this is
        // [0,10,40,50,70,300].
        int iPoints[] = new int[2 + iItemCount * 2];
        iPoints[0] = 0;
        iPoints[iPoints.length - 1] = height;
        if(iItemCount > 0)
        {
            for(int iItemIndex = 0; iItemIndex < iItemCount; iItemIndex++)
            {
                DrawItem objItem = (DrawItem)items.elementAt(iItemIndex);
                iPoints[(iItemIndex + 1) * 2 - 1] = objItem.getY();
                iPoints[(iItemIndex + 1) * 2] = objItem.getY() + objItem.getHeight();
            }

        }
        // The result is read as a list of Integer by setRowSizes, placeItems and
        // getLastSegmentIndex.
        yPositions = SegmentBuilder.buildSegments(iPoints);
    }

    /**
     * Returns the index of the first value strictly greater than Item, or -1 when there is none,
     * which tells the caller to append. With [0,50,100], 75 gives 2, 50 gives 2 and 120 gives -1.
     */
    private int findInsertIndex(ArrayList lst, Integer Item)
    {
        int iResult = -1;
        for(int i = 0; i < lst.size(); i++)
        {
            int iValue = ((Integer)lst.get(i)).compareTo(Item);
            if(iValue <= 0)
                continue;
            iResult = i;
            break;
        }

        return iResult;
    }

    /**
     * Finds the first value not less than Item and steps back one, giving the start of the
     * interval that holds Item. With [0,50,100], 75 gives 1, 50 gives 0, and 120 gives the last
     * index 2. An empty list gives -1.
     */
    private int findStartIndex(ArrayList lst, Integer Item)
    {
        int iIndex = -1;
        for(int i = 0; i < lst.size(); i++)
        {
            int iValue = ((Integer)lst.get(i)).compareTo(Item);
            if(iValue < 0)
                continue;
            iIndex = i;
            break;
        }

        if(iIndex < 0)
        {
            iIndex = lst.size() - 1;
        } else
        {
            if(iIndex > 0)
                iIndex--;
        }
        return iIndex;
    }

    /**
     * Column i spans positions i and i+1, so n positions give n-1 columns, and fewer than two give
     * none. For example, [0,50,120] gives widths from 50 and 70, converted by toColumnWidth.
     */
    private void setColumnSizes()
    {
        CommandList lst = context.getCommandList();
        for(int i = 0; i < xPositions.size() - 1; i++)
            lst.setColumnWidth(i, GraphicsUtil.toColumnWidth((double)(unbox(xPositions.get(i + 1)) - unbox(xPositions.get(i)))));

    }

    /**
     * Row pageOffset+i gets the gap between row positions i and i+1, and the final gap goes
     * through setLastRowHeight. With [0,10,40] and pageOffset 5, row 5 gets 10 and row 6 gets 30
     * as the last row. Any exception is printed and swallowed.
     */
    private void setRowSizes()
    {
        try
        {
            CommandList lst = context.getCommandList();
            for(int i = 0; i < yPositions.size() - 1; i++)
                if(i == yPositions.size() - 2)
                    lst.setLastRowHeight(pageOffset + i, unbox(yPositions.get(i + 1)) - unbox(yPositions.get(i)), true);
                else
                    lst.setRowHeight(pageOffset + i, unbox(yPositions.get(i + 1)) - unbox(yPositions.get(i)));

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * An item's left and right edges are looked up as exact entries in the position lists, and the
     * end indices are inclusive. For example, x 50 to 150 in [0,50,100,150,200] gives columns 1 to
     * 2.
     */
    private void placeItems()
    {
        int iItemCount = items.size();
        for(int iItemIndex = 0; iItemIndex < iItemCount; iItemIndex++)
        {
            DrawItem item = (DrawItem)items.get(iItemIndex);
            int X = item.getX();
            int Right = X + item.getWidth();
            int Y = item.getY();
            int Bottom = Y + item.getHeight();
            int StartColumn = xPositions.indexOf(new Integer(X));
            int EndColumn = xPositions.indexOf(new Integer(Right)) - 1;
            int StartRow = yPositions.indexOf(new Integer(Y)) + pageOffset;
            int EndRow = (yPositions.indexOf(new Integer(Bottom)) - 1) + pageOffset;
            // -1 means the left edge is not a column position and -2 means the right edge is not,
            // so the item is skipped. This can happen once the 16384 column limit stops edges from
            // being added.
            if(StartColumn != -1 && EndColumn != -2)
            {
                CommandList lst = context.getCommandList();
                boolean bUseAsCell = false;
                // An image is placed over its cell range unchanged when no picture size is
                // recorded or when the picture matches the item size. Otherwise it is clipped to
                // the grid lines around the picture.
                if(item.getType().equals("Image"))
                {
                    if(item.getImage() != null)
                    {
                        if(item.imageWidth != 0 || item.imageHeight != 0)
                        {
                            if(item.getWidth() != item.imageWidth || item.getHeight() != item.imageHeight)
                            {
                                // the picture is clipped against the surrounding column and row positions
                                int FigureX = item.imageX;
                                int FigureR = FigureX + item.imageWidth;
                                int FigureY = item.imageY;
                                int FigureB = FigureY + item.imageHeight;
                                int ImgStartColumn = StartColumn;
                                int ImgEndColumn = EndColumn;
                                // Row lookups below index the page-local list, so pageOffset is
                                // removed here and added back in the placement.
                                int ImgStartRow = StartRow - pageOffset;
                                int ImgEndRow = EndRow - pageOffset;
                                // With [0,50,100,150], FigureX 60 and FigureR 140 give start
                                // column 1 (at 50) with ClipLeft 10, and end column 2 (at 100)
                                // with ClipRight 40.
                                if(StartColumn != EndColumn)
                                {
                                    ImgStartColumn = findStartIndex(xPositions, FigureX);
                                    ImgEndColumn = findStartIndex(xPositions, FigureR);
                                }
                                int ClipLeft = FigureX - unbox(xPositions.get(ImgStartColumn));
                                int ClipRight = FigureR - unbox(xPositions.get(ImgEndColumn));
                                if(StartRow != EndRow)
                                {
                                    ImgStartRow = findStartIndex(yPositions, FigureY);
                                    ImgEndRow = findStartIndex(yPositions, FigureB);
                                }
                                int ClipUp = FigureY - unbox(yPositions.get(ImgStartRow));
                                int ClipDown = FigureB - unbox(yPositions.get(ImgEndRow));
                                ImagePlacement prim = new ImagePlacement(lst.getImageCount() + 1, ImgStartColumn, ImgStartRow + pageOffset, ImgEndColumn, ImgEndRow + pageOffset, item.imageX, item.imageY, item.imageWidth, item.imageHeight);
                                prim.setClipLeft(ClipLeft);
                                prim.setClipRight(ClipRight);
                                prim.setClipTop(ClipUp);
                                prim.setClipBottom(ClipDown);
                                // The placement is keyed by the item's own top-left cell, while
                                // its bounds use the columns and rows found for the picture.
                                lst.addImage(StartColumn, StartRow, prim);
                            } else
                            {
                                // The end column and row are passed plus one here, whereas shape
                                // commands get the inclusive ends.
                                lst.addImage(StartColumn, StartRow, new ImagePlacement(lst.getImageCount() + 1, StartColumn, StartRow, EndColumn + 1, EndRow + 1, X, Y, item.getWidth(), item.getHeight()));
                            }
                        } else
                        {
                            lst.addImage(StartColumn, StartRow, new ImagePlacement(lst.getImageCount() + 1, StartColumn, StartRow, EndColumn + 1, EndRow + 1, X, Y, item.getWidth(), item.getHeight()));
                        }
                        bUseAsCell = true;
                        // The image's anchor cell also receives the item's text id, value and
                        // style index.
                        lst.setCell(StartColumn, StartRow, item.getTextId(), item.getValue(), item.getStyleIndex());
                    }
                } else
                if(item.getType().equals("Rect"))
                {
                    if(item.getCommand() != null)
                    {
                        RectCommand command = (RectCommand)item.getCommand();
                        // Fills the -1 placeholders set in fillRectangle; shape items never become
                        // cells and are never merged.
                        command.startColumn = StartColumn;
                        command.startRow = StartRow;
                        command.endColumn = EndColumn;
                        command.endRow = EndRow;
                    }
                } else
                if(item.getType().equals("Circle"))
                {
                    if(item.getCommand() != null)
                    {
                        CircleCommand command = (CircleCommand)item.getCommand();
                        command.startColumn = StartColumn;
                        command.startRow = StartRow;
                        command.endColumn = EndColumn;
                        command.endRow = EndRow;
                    }
                } else
                {
                    // Any other type, including text and numbers, becomes a cell at the top-left
                    // of its range.
                    bUseAsCell = true;
                    lst.setCell(StartColumn, StartRow, item.getTextId(), item.getValue(), item.getStyleIndex());
                }
                if(bUseAsCell && (StartColumn != EndColumn || StartRow != EndRow))
                {
                    // cells covered by a spanning item are merged and left empty
                    lst.mergeCells(StartColumn, StartRow, EndColumn, EndRow);
                    // With columns 1 to 2 and rows 5 to 6, the anchor (1,5) keeps its content, and
                    // the other three cells get text id -1 and a null value but the item's style.
                    for(int Column = StartColumn; Column <= EndColumn; Column++)
                    {
                        for(int Row = StartRow; Row <= EndRow; Row++)
                            if(Column != StartColumn || Row != StartRow)
                                lst.setCell(Column, Row, -1, null, item.getStyleIndex());

                    }

                }
            }
        }

    }

    public final void clearText()
    {
        text = "";
    }

    /**
     * The first append replaces the empty text and later ones join with a newline, so "a" then "b"
     * gives "a\nb".
     */
    public final void appendText(String Text)
    {
        if("".equals(text))
            text = Text;
        else
            text += "\n" + Text;
    }

    public final String getText()
    {
        // Only one trailing newline is removed, and the trimmed value is stored back. For example,
        // "a\n\n" becomes "a\n".
        if(text != null && text.length() > 0)
            if(text.charAt(text.length() - 1) == '\n')
                text = text.substring(0, text.length() - 1);
        return text;
    }

    /**
     * The parts feed drawText's font index, and the built Font is what getFont and getFontMetrics
     * return.
     */
    public final void setFontSpec(String Name, int Style, int Size)
    {
        fontName = Name;
        fontStyle = Style;
        fontSize = Size;
        font = GraphicsUtil.createFont(fontName, fontStyle, fontSize);
    }

    public final void setUnderline(boolean Value)
    {
        underline = Value;
    }

    public final void setStrikethrough(boolean Value)
    {
        strikethrough = Value;
    }

    public final void setTextColor(Color Value)
    {
        textColor = Value;
    }

    /**
     * Overrides Graphics2D.setBackground; the color applies to the next recorded items, and
     * drawText clears it back to null after recording.
     */
    public final void setBackground(Color Value)
    {
        transparent = false;
        background = Value;
    }

    /**
     * Offsets stay in effect for every later item until changed, because no draw call resets them.
     */
    public final void setOffsetX(int Value)
    {
        offsetX = Value;
    }

    public final void setOffsetY(int Value)
    {
        offsetY = Value;
    }

    /**
     * Cleared to 0 by each drawText call that gets past the size check.
     */
    public final void setPendingOffset(int Value)
    {
        pendingOffset = Value;
    }

    /**
     * Passed to getBodyStyleIndex for every text and image item.
     */
    public final void setStyleTable(Hashtable Items)
    {
        styleTable = Items;
    }

    /**
     * Persists across calls. drawText compares it case-insensitively, while placeItems matches
     * "Image", "Rect" and "Circle" exactly.
     */
    public final void setItemType(String Value)
    {
        itemType = Value;
    }

    /**
     * Used only by drawText, and only when the item type is "Number".
     */
    public final void setNumberFormat(String Value)
    {
        numberFormat = Value;
    }

    private int unbox(Object value)
    {
        // Throws ClassCastException if a position list holds anything but Integer.
        return ((Integer)value).intValue();
    }

    private RenderContext context;
    /**
     * DrawItems queued since the last drawPage, in recording order.
     */
    private Vector items;
    private int pageOffset;
    /**
     * The caller's column position list, shared with and changed in place by this object, with new
     * edges inserted in ascending order.
     */
    private ArrayList xPositions;
    /**
     * Null until the first drawPage that has items, then the row positions of the most recent
     * page.
     */
    private ArrayList yPositions;
    private int width;
    /**
     * The bottom boundary appended to every page's row positions.
     */
    private int height;
    private String fontName;
    private int fontStyle;
    private int fontSize;
    private boolean underline;
    private boolean strikethrough;
    private int offsetX;
    private int offsetY;
    private int pendingOffset;
    private Hashtable styleTable;
    private Color textColor;
    /**
     * Null after each drawText call that records or fails, so each text item must set its own
     * background.
     */
    private Color background;
    private boolean transparent;
    private String itemType;
    private String numberFormat;
    /**
     * Supplies the Graphics used only for font measurement.
     */
    private Image canvas;
    /**
     * Null until setFontSpec, which selects the Arial 10 fallback.
     */
    private Font font;
    private String text;
}
