/*
 * Reuses AquireSmsCodeParams unchanged, sending only the checked "mobile" parameter.
 */
package com.netease.loginapi.library.vo;

/**
 * 查询手机号邮箱是否已注册的参数。
 */
public class QueryMobileMailUserParams extends AquireSmsCodeParams {

    public QueryMobileMailUserParams(String mobile) {
        super(mobile);
    }
}
