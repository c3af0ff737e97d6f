// Stand-in for the obfuscated animation library's property animator (not served by any registry):
// hands the work on to the platform's ObjectAnimator.
package com.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;

public class g extends a {

    private final ObjectAnimator animator;

    private g(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static g a(Object target, String property, float... values) {
        return new g(ObjectAnimator.ofFloat(target, property, values));
    }

    public void a(long duration) {
        animator.setDuration(duration);
    }

    public void a(final a_2 listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(g.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.b(g.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.c(g.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.d(g.this);
            }
        });
    }

    public void a() {
        animator.start();
    }
}
