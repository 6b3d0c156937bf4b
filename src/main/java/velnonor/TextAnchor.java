package velnonor;

/** Where the text element being read is drawn. */
class TextAnchor {
	float x;
	float y;

	TextAnchor(SvgGraphicsHandler handler) {
	}
}
