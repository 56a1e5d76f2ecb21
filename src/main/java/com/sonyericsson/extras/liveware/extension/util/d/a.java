package com.sonyericsson.extras.liveware.extension.util.d;

import android.content.Context;

public final class a {

    private final Context a;
    private final String b;
    private final int c;
    private final c d;
    private final boolean e;
    private final String f;
    private final int g;
    private final int h;

    private final int i;

    // Built from the name and the key, not passed in
    private final String j;
    private b k = null;

    public a(final Context context, final String name, final int version, final c key, final boolean enabled,
            final String label, final int width, final int height, final int depth) {
        this.a = context;
        this.b = name;
        this.c = version;
        this.d = key;
        this.e = enabled;
        this.f = label;
        this.g = width;
        this.h = height;
        this.i = depth;
        // The key must not be null, since key.a() is called here. Example: name "x" with key
        // string "k" gives "x.k".
        this.j = name + "." + key.a();
    }
}
