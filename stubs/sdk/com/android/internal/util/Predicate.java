// Stand-in for the hidden platform interface com.android.internal.util.Predicate, which Fresco calls and SDK 35's
// android-all no longer has. It does no real work beyond letting Fresco's code load and run.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
