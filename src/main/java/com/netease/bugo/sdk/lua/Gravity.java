package com.netease.bugo.sdk.lua;

import com.netease.bugo.sdk.lua.interfaces.IGravity;

/**
 * Backs the Lua Gravity table, which has no methods.
 */
public class Gravity implements IGravity {
}
