package style;

import java.awt.Color;

/** A colour scale split into steps between a minimum and a maximum value (the contour series). */
public interface Gradient {

	int getSteps();

	float getMinValue();

	float getMaxValue();

	/** The colour of the step that value falls in, between min and max. */
	Color colorAt(float value, float min, float max);
}
