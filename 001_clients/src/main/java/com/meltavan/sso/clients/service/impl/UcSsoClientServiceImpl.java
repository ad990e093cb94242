/*
 * Pass-through implementation for platforms that use UserCenterUser directly. Both lookup methods
 * return their argument unchanged, the reverse mapping returns null, and the session method stores
 * the user under the configured session name.
 */
package com.meltavan.sso.clients.service.impl;

import com.meltavan.projects.usercenter.redis.model.UserCenterUser;
import com.meltavan.projects.usercenter.support.model.UserCenterSynModel;
import com.meltavan.sso.clients.config.SsoConfig;
import com.meltavan.sso.clients.service.SsoClientService;

import javax.servlet.http.HttpSession;

public class UcSsoClientServiceImpl implements SsoClientService<UserCenterUser> {

	/**
	 * 具体字段需要根据不同的应用平台实现映射
	 * @param user
	 */
	@Override
	public UserCenterSynModel convert2UserCenterSynModel(UserCenterUser user) {
		// Callers always receive null from this implementation.
		return null;
	}

	/**
	 * 具体字段需要根据不同的应用平台实现映射
	 * 
	 * @param userCenterUser
	 */
	public UserCenterUser getLinkedUserByCenterUser(UserCenterUser userCenterUser) {

		return userCenterUser;

	}

	/**
	 * 具体字段需要根据不同的应用平台实现映射
	 * 
	 * @param userCenterUser
	 */
	public UserCenterUser syncCenterUser2Platorm(UserCenterUser userCenterUser) {

		return userCenterUser;
	}

	public void setSession4SsoLogin(HttpSession session,Object user){
		// Uses the same attribute name that UcSsoLoginReporterImpl.releaseSsoLogin removes on
		// logout.
		session.setAttribute(SsoConfig.getUserSessionName(), user);
	}
}
