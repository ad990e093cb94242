package com.meltavan.sso.server.remote;

import com.meltavan.projects.usercenter.support.model.UserCenterSynModel;

/**
 * 单点登录远程调用接口
 */
public interface SsoLoginHttpInvoker {

    /**
     * 登录
     */
    public String getLoginToken(String source, String account, String passWord, UserCenterSynModel synModel, boolean sync) throws Exception;

    /**
     * 注销
     */
    public void releaseSsoLogin(String token);

}
