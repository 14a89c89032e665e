/*
 * Holds one process-wide flag that guards the fast sign-in; being static, it lives as long as the
 * process and every screen sees the same value.
 */
package org.belrito.iris.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sign-in state shared by the screens of one process. fastLoginStarted lets only the first home
 * screen of the process start the fast sign-in (compareAndSet(false, true)); signing out resets
 * it.
 */
public final class LoginState {
    public static final AtomicBoolean fastLoginStarted = new AtomicBoolean(false);

    private LoginState() {
    }

    /**
     * Back to the state of a fresh process, after a sign-out.
     */
    public static void reset() {
        // Clearing the flag lets the next home screen win compareAndSet and start the fast sign-in
        // again.
        fastLoginStarted.set(false);
    }
}
