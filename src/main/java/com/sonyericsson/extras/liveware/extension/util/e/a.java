package com.sonyericsson.extras.liveware.extension.util.e;

public abstract class a {

    private boolean a;

    /**
     * Unconditionally clears the flag.
     */
    public final void a() {
        a = false;
    }

    /**
     * Clears the flag if it is set.
     */
    public final void b() {
        // Both paths leave the flag false, same as a().
        if (a) {
            a = false;
        }
    }

}
