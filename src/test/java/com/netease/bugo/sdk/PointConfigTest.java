package com.netease.bugo.sdk;

import static org.junit.Assert.*;

import android.os.IBinder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PointConfigTest {

    /** Records which channel call each PointConfig method reaches. */
    static class RecordingChannel implements IChannelSdk {
        List<String> calls = new ArrayList<>();

        public void login2(int type, ChannelLogin cb) { calls.add("login2"); }
        public void logout2(ChannelLogin cb) { calls.add("logout2"); }
        public boolean isLoggedIn2() { calls.add("isLoggedIn2"); return false; }
        public boolean payAfterLogin2() { calls.add("payAfterLogin2"); return true; }
        public String getChannelType2() { calls.add("getChannelType2"); return "ch"; }
        public void pay2(String payInfo, ChannelLogin cb) { calls.add("pay2 " + payInfo + " " + (cb != null)); }
        public void exit2() { calls.add("exit2"); }
        public void call2(String cmd, String param, ChannelLogin cb) { calls.add("call2 " + cmd + " " + param + " " + (cb != null)); }
        public IBinder asBinder() { return null; }
    }

    @Test
    public void forwardsEachCallToItsChannelCall() throws Exception {
        RecordingChannel channel = new RecordingChannel();
        PointConfig config = new PointConfig(channel);
        ChannelLogin cb = new ChannelLogin() {
            public void onResult(int code, String errMsg, String info) { }
            public IBinder asBinder() { return null; }
        };
        assertEquals("ch", config.getPointSdk());
        assertTrue(config.isLoginBeforePay());
        config.callChannel("findOrder", "{}", cb);
        config.callChannel("{\"order_id\":\"o1\"}", cb);
        config.callChannel("checkUpdate", null, null);
        assertEquals("[getChannelType2, payAfterLogin2, call2 findOrder {} true, pay2 {\"order_id\":\"o1\"} true, "
                + "call2 checkUpdate null false]", channel.calls.toString());
    }
}
