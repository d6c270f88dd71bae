package com.netease.loginapi.expose.vo;

/**
 * 账号是否已存在的查询结果。
 */
public class UserExistenceQueryResult {
    private String username;
    private boolean exist;

    public String getUsername() {
        return username;
    }

    public boolean isExist() {
        return exist;
    }
}
