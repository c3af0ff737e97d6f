// Stand-in for the obfuscated animation library's animator type (not served by any registry);
// com.a.a.g does the work on the platform's ObjectAnimator.
package com.a.a;

public abstract class a {

    /** Animation callbacks: a start, b cancel, c end, d repeat. */
    public interface a_2 {
        void a(a animator);

        void b(a animator);

        void c(a animator);

        void d(a animator);
    }
}
