/*
 * Carries the data of a scan-login notice. The three fields are transient, so a reflective field
 * pass skips them, and onPreSerialize appends them instead.
 */
package com.netease.loginapi.library.vo.export;

import com.netease.loginapi.library.BaseRequest;

/**
 * 扫码登录通知的参数：二维码内容、签名与通知类型（-1 已扫码，9 确认授权）。
 */
public class QRAuthParams extends BaseRequest {
    private transient String uuid;
    private transient String sign;
    private transient Integer type;

    public QRAuthParams(String uuid, String sign, Integer type) {
        this.uuid = uuid;
        this.sign = sign;
        this.type = type;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        appendParameter("uuid", uuid);
        // Only sign is checked for null, so it is left out when absent; uuid and type go to
        // appendParameter whatever their value.
        if (sign != null) {
            appendParameter("sign", sign);
        }
        appendParameter("type", type);
    }
}
