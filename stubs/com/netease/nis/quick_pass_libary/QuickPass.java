/*
 * Stand-in of the one-tap phone sign-in library: only the login host it is told is kept.
 */
package com.netease.nis.quick_pass_libary;

public class QuickPass {
    private static volatile String ursHost;

    private QuickPass() {
    }

    public static void setUrsHost(String host) {
        ursHost = host;
    }
}
