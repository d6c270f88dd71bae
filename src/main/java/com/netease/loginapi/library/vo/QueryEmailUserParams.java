/*
 * Request parameters for looking up an email username. An empty name is refused with
 * INVALID_PARAM; otherwise it is appended as "username".
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 查询邮箱账号是否已注册的参数。
 */
public class QueryEmailUserParams extends BaseRequest {
    private transient String username;

    public QueryEmailUserParams(String username) {
        this.username = username;
    }

    @Override
    public void onPreSerialize() {
        // Clears values from any earlier serialization first.
        super.onPreSerialize();
        if (!Commons.notEmpty(username)) {
            tellInvalidParam("用户名为空");
        }
        appendParameter("username", username);
    }
}
