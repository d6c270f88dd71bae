package com.netease.bugo.sdk.lua.interfaces;

/**
 * The Lua Gravity table; nothing calls a method of it.
 */
public interface IGravity {
}
