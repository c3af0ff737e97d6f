package com.a.c;

import android.view.View;

/**
 * Reads and sets a view's y position, going through the animation proxy where the platform needs it.
 */
public final class a_2 {
	public static float a(View view) {
		// The static flag com.a.c.a.a.a picks the route; the setter below checks the same flag, so
		// reads and writes agree.
		return (com.a.c.a.a.a) ? com.a.c.a.a.a(view).n() : a.a(view);
	}

	public static void a(View view, float y) {
		if (com.a.c.a.a.a)
			com.a.c.a.a.a(view).l(y);
		else
			a.a(view, y);
	}

	private static final class a {
		static float a(View view) {
			return view.getY();
		}

		static void a(View view, float y) {
			view.setY(y);
		}
	}
}
