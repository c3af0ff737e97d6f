// Stand-in for the obfuscated animation library's view proxy (not served by any registry). The
// platform's View has getY and setY, so the flag a is false and com.a.c.a_2 goes to the view itself.
package com.a.c.a;

import android.view.View;

public final class a {

    public static boolean a = false;

    private final View view;

    private a(View view) {
        this.view = view;
    }

    public static a a(View view) {
        return new a(view);
    }

    public float n() {
        return view.getY();
    }

    public void l(float y) {
        view.setY(y);
    }
}
