/*
 * Contract a client platform implements to map the user-center user model to its own user type T,
 * to store the logged-in user in the HTTP session, and to map T back into a UserCenterSynModel.
 */
package com.meltavan.sso.clients.service;

import com.meltavan.projects.usercenter.redis.model.UserCenterUser;
import com.meltavan.projects.usercenter.support.model.UserCenterSynModel;

import javax.servlet.http.HttpSession;

public interface SsoClientService<T> {
	/**
	 * 作用:客户端 将中心用户模型，转换成本平台用户模型
	 * 
	 * @param userCenterUser
	 * @return Plat_USer model
	 */
	T getLinkedUserByCenterUser(UserCenterUser userCenterUser);

	/**
	 * APP同步用户中心数据到自己平台时使用
	 */
	T syncCenterUser2Platorm(UserCenterUser userCenterUser);
	void setSession4SsoLogin( HttpSession session,Object user);
	/**
	 * 登录对象T 转成UserCenterSynModel
	 * @param user
	 */
	UserCenterSynModel  convert2UserCenterSynModel(T user);
}
