package com.sonyericsson.extras.liveware.extension.util.d;

import android.content.Context;

public final class a {

    private final Context context;
    private final String name;
    private final int version;
    private final c key;
    private final boolean enabled;
    private final String label;
    private final int width;
    private final int height;

    private final int depth;

    // Built from the name and the key, not passed in
    private final String qualifiedKey;
    private b k = null;

    public a(final Context context, final String name, final int version, final c key, final boolean enabled,
            final String label, final int width, final int height, final int depth) {
        this.context = context;
        this.name = name;
        this.version = version;
        this.key = key;
        this.enabled = enabled;
        this.label = label;
        this.width = width;
        this.height = height;
        this.depth = depth;
        // The key must not be null, since key.getKey() is called here. Example: name "x" with key
        // string "k" gives "x.k".
        this.qualifiedKey = name + "." + key.getKey();
    }
}
