package com.netease.bugo.sdk;

import android.os.RemoteException;

/**
 * The game side's channel as the SDK's Lua tables see it: wraps the IChannelSdk that BugoService
 * receives at register.
 */
public class PointConfig {
    private IChannelSdk channelSdk;

    public PointConfig(IChannelSdk channelSdk) {
        this.channelSdk = channelSdk;
    }

    /**
     * Each call goes to the IChannelSdk received at register and passes on its RemoteException.
     */
    public String getPointSdk() throws RemoteException {
        return channelSdk.getChannelType2();
    }

    public boolean isLoginBeforePay() throws RemoteException {
        return channelSdk.payAfterLogin2();
    }

    public void callChannel(String cmd, String param, ChannelLogin callback) throws RemoteException {
        channelSdk.call2(cmd, param, callback);
    }

    /**
     * This two-argument overload pays. The three-argument one sends a command.
     */
    public void callChannel(String payInfo, ChannelLogin callback) throws RemoteException {
        channelSdk.pay2(payInfo, callback);
    }
}
