/*
 * A polling helper for the tube tests: each round advances the main looper's clock by 20 ms and
 * sleeps 10 ms of real time, for up to 200 rounds, and the helper then asserts the condition with
 * the given message.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper (and lets background work finish) until a condition holds. */
final class TubeTesting {
    private TubeTesting() {}

    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
