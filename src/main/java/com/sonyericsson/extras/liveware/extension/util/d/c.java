package com.sonyericsson.extras.liveware.extension.util.d;

public final class c {

    private final String a;
    private final boolean b;
    private final int c;

    public c(final String key, final boolean enabled, final int version) {
        this.a = key;
        this.b = enabled;
        this.c = version;
    }

    /**
     * @return the key
     */
    public final String a() {
        // Returns the constructor's key argument unchanged; the constructor does not check it for
        // null.
        return a;
    }

}
