package com.android.internal.util;

/** Stand-in for a hidden platform interface that ACRA 4.9 (IOUtils, LogCatCollector) links against; absent from android-all 15. */
public interface Predicate<T> {
    boolean apply(T t);
}
