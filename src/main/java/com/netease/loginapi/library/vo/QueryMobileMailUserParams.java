package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 查询手机号邮箱是否已注册的参数。
 */
public class QueryMobileMailUserParams extends BaseRequest {
    private transient String mobile;

    public QueryMobileMailUserParams(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.notEmpty(mobile)) {
            tellInvalidParam("手机号为空");
        }
        appendParameter("mobile", mobile);
    }
}
