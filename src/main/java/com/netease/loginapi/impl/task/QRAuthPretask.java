/*
 * Before a scan-confirmation request is sent, checks that both the QR token and its signature pass
 * Commons.notEmpty. If either fails, it throws a runtime URSException with code INVALID_PARAM; api
 * and request are not read.
 */
package com.netease.loginapi.impl.task;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.library.BaseRequest;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;
import com.netease.loginapi.util.Commons;

/**
 * 扫码确认授权前：二维码内容与签名都须存在，否则不发请求。
 */
public class QRAuthPretask implements AsyncHttpComms.Pretask {
    private String qrToken;
    private String qrSign;

    public QRAuthPretask(String qrToken, String qrSign) {
        this.qrToken = qrToken;
        this.qrSign = qrSign;
    }

    @Override
    public void run(URSAPI api, Parameterizable request) throws Exception {
        // Both values are fixed at construction, so the same instance gives the same outcome on
        // every run.
        if (!Commons.notEmpty(qrToken, qrSign)) {
            throw URSException.ofRuntime(BaseRequest.INVALID_PARAM, "二维码或签名为空");
        }
    }
}
