/*
 * Plain JUnit checks of isUpdateAvailable: two version strings that differ, including an empty
 * string on either side, count as an update, and only equal strings do not.
 */
package com.obvavan.admin.misheeldicandroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpdateUtilityTest {
    @Test
    public void anyDifferenceOrEmptySideIsAnUpdate() {
        assertTrue(UpdateUtility.INSTANCE.isUpdateAvailable("", "3"));
        assertTrue(UpdateUtility.INSTANCE.isUpdateAvailable("2", ""));
        assertTrue(UpdateUtility.INSTANCE.isUpdateAvailable("3", "2"));
        assertFalse(UpdateUtility.INSTANCE.isUpdateAvailable("3", "3"));
    }
}
