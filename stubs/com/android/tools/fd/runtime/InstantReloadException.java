/*
 * Stand-in for the Instant Run runtime of the Android Gradle plugin, which is not served.
 * Thrown by the app's Instant Run constructors where no throws clause stands.
 */
package com.android.tools.fd.runtime;

public class InstantReloadException extends RuntimeException {
    public InstantReloadException(String message) {
        super(message);
    }
}
