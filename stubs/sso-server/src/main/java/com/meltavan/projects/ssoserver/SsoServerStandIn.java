/*
 * Checks the password against the wired account map, stores a new token in Redis under that
 * account and returns it encrypted; a mismatch returns null.
 */
package com.meltavan.projects.ssoserver;

import java.util.Map;

import com.meltavan.projects.usercenter.support.model.UserCenterSynModel;
import com.meltavan.sso.server.encrypt.SsoEncryptHelper;
import com.meltavan.sso.server.model.SsoActivePlatform;
import com.meltavan.sso.server.model.SsoToken;
import com.meltavan.sso.server.redis.SsoRedisService;
import com.meltavan.sso.server.remote.SsoLoginHttpInvoker;

/**
 * Stand-in for the SSO server, a sign-in service outside this project: answers the remote login
 * contract against accounts set in the wiring. synModel and sync are not used.
 */
public class SsoServerStandIn implements SsoLoginHttpInvoker {
	private Map<String, String> accounts;
	private SsoRedisService ssoRedisService;

	public void setAccounts(Map<String, String> accounts) {
		this.accounts = accounts;
	}

	public void setSsoRedisService(SsoRedisService ssoRedisService) {
		this.ssoRedisService = ssoRedisService;
	}

	@Override
	public String getLoginToken(String source, String account, String passWord, UserCenterSynModel synModel, boolean sync)
			throws Exception {
		if (passWord == null || !passWord.equals(accounts.get(account))) {
			return null;
		}
		long cur = System.currentTimeMillis();
		SsoToken ssoToken = new SsoToken();
		ssoToken.setUid(account);
		ssoToken.setCreateMsec(cur);
		ssoToken.setLastMsec(cur);
		SsoActivePlatform actPlat = new SsoActivePlatform(source);
		actPlat.setCreateMsec(cur);
		actPlat.setLastMsec(cur);
		ssoToken.addActPlat(actPlat);
		ssoRedisService.insertSsoToken(ssoToken);
		return SsoEncryptHelper.encryptSsoToken(ssoToken);
	}

	@Override
	public void releaseSsoLogin(String token) {
		try {
			ssoRedisService.deleteSsoToken(SsoEncryptHelper.decryptCookieToken(token).getUid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
