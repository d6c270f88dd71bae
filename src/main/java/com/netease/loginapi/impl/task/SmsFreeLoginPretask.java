/*
 * Before an SMS-free login request is sent, checks that the token given at construction passes
 * Commons.notEmpty. If it does not, run throws a runtime URSException with code INVALID_PARAM.
 */
package com.netease.loginapi.impl.task;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.SmsFreeLoginOpts;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.library.BaseRequest;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;
import com.netease.loginapi.util.Commons;

/**
 * 免短信登录前：须有运营商取号所得的 token，否则不发请求。
 */
public class SmsFreeLoginPretask implements AsyncHttpComms.Pretask {
    private String token;

    /** @param opts 免短信登录的选项（由请求参数带上） */
    public SmsFreeLoginPretask(String token, SmsFreeLoginOpts opts) {
        this.token = token;
    }

    @Override
    public void run(URSAPI api, Parameterizable request) throws Exception {
        // Only the token is checked; api and request are not consulted, so the outcome depends on
        // the constructor argument alone.
        if (!Commons.notEmpty(token)) {
            throw URSException.ofRuntime(BaseRequest.INVALID_PARAM, "免短信登录的token为空");
        }
    }
}
