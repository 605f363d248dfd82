package net.ixsaza.pi3widget.controls;

import android.graphics.drawable.ColorDrawable;

/**
 * A solid color that fills exactly the bounds it is given, used as a row's state background.
 */
public class BoundedColorDrawable extends ColorDrawable {
	public BoundedColorDrawable(int color) {
		super(color);
	}
}
