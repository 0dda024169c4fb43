/*
 * Stand-in for the Instant Run runtime of the Android Gradle plugin, which is not served.
 * The app's classes hold a static $change of this type that stays null at run time, so
 * no patch is ever dispatched through it.
 */
package com.android.tools.fd.runtime;

public interface IncrementalChange {
    Object access$dispatch(String methodSignature, Object... args);

    Object _access$dispatch(String methodSignature, Object... args);
}
