/*
 * Stand-in for the watch vendor's extension library: the type of d.a's field k, which nothing
 * calls.
 */
package com.sonyericsson.extras.liveware.extension.util.d;

public final class b {
}
