/*
 * Checks that ErrorCodes.getErrorMessage gives fixed text for known codes such as 1001 and 1002,
 * and "Unknown error (n)" for any other, e.g. 42.
 */
package com.netease.bugo.sdk.core;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ErrorCodesTest {

    @Test
    public void knownCodesHaveTextOthersNameTheCode() {
        assertEquals("Login failed", ErrorCodes.getErrorMessage(1001));
        assertEquals("Login canceled", ErrorCodes.getErrorMessage(1002));
        assertEquals("Unknown error (42)", ErrorCodes.getErrorMessage(42));
    }
}
