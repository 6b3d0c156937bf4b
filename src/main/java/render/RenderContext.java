package render;

/** The state a page is drawn in: the report being laid out and its current 1-based page. */
public class RenderContext {
	public int pageNumber;
}
