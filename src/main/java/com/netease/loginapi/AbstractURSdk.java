package com.netease.loginapi;

/**
 * Base of the library's API implementations.
 */
public abstract class AbstractURSdk {
}
