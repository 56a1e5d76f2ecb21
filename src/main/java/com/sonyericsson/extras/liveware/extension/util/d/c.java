/*
 * Immutable holder of a key string, an enabled flag and a version, where only the key can be read,
 * through getKey().
 */
package com.sonyericsson.extras.liveware.extension.util.d;

public final class c {

    private final String key;
    private final boolean enabled;
    private final int version;

    public c(final String key, final boolean enabled, final int version) {
        this.key = key;
        this.enabled = enabled;
        this.version = version;
    }

    /**
     * @return the key
     */
    public final String getKey() {
        return key;
    }

}
