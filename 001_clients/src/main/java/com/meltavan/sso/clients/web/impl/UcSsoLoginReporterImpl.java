/*
 * Reports a local login to SSO by creating an SsoToken for the user, storing it through
 * SsoRedisService and giving the browser an encrypted copy as a cookie. reportSsoLogin writes the
 * cookie to the response, while reportSsoLogin4AjaxLogin builds the same token but returns the
 * cookie for the caller to send. releaseSsoLogin expires that cookie, clears the session attribute
 * and deletes the Redis token by the uid read back from the cookie.
 */
package com.meltavan.sso.clients.web.impl;

import com.meltavan.projects.usercenter.redis.model.UserCenterUser;
import com.meltavan.sso.clients.config.SsoConfig;
import com.meltavan.sso.clients.utils.IpHelper;
import com.meltavan.sso.clients.web.SsoLoginReporter;
import com.meltavan.sso.server.encrypt.SsoEncryptHelper;
import com.meltavan.sso.server.model.SsoActivePlatform;
import com.meltavan.sso.server.model.SsoToken;
import com.meltavan.sso.server.redis.SsoRedisService;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前平台登陆成功后上报SSO登录
 **/
public class UcSsoLoginReporterImpl implements SsoLoginReporter<UserCenterUser> {
	private SsoRedisService ssoRedisService;

	@Override
	public void reportSsoLogin(UserCenterUser loginer,HttpServletRequest request
			,HttpServletResponse response) {
		String clientIP = IpHelper.getIpAddr(request);
		String clientUA = request.getHeader("User-Agent");
		// One timestamp serves as both the creation and last-activity time of the token and of its
		// single active-platform entry.
		long cur = System.currentTimeMillis();
		SsoToken ssoToken = new SsoToken();
		ssoToken.setUid(loginer.getId());
		ssoToken.setClientIP(clientIP);
		ssoToken.setClientUA(clientUA);
		ssoToken.setCreateMsec(cur);
		ssoToken.setLastMsec(cur);
		SsoActivePlatform actPlat = new SsoActivePlatform(SsoConfig.getCurrentPlatform());
		actPlat.setCreateMsec(cur);
		actPlat.setLastMsec(cur);
		ssoToken.addActPlat(actPlat);
		// The Redis insert happens before encryption, so if encryption fails the token is still
		// stored but no cookie is issued.
		ssoRedisService.insertSsoToken(ssoToken);
		String cookieTokenStr  = null;
		try{
			cookieTokenStr = SsoEncryptHelper.encryptSsoToken(ssoToken);
		}catch (Exception e){
			e.printStackTrace();
		}
		if(cookieTokenStr!=null){
			Cookie cookie = new Cookie(SsoConfig.getCookieName(), cookieTokenStr);
			cookie.setPath(SsoConfig.getCookiePath());
			cookie.setMaxAge(SsoConfig.getCookieMaxAge());
			response.addCookie(cookie);
		}

	}

	public void setSsoRedisService(SsoRedisService ssoRedisService) {
		this.ssoRedisService = ssoRedisService;
	}

	public void releaseSsoLogin(HttpServletRequest request,
			HttpServletResponse response) {
		Cookie [] cookies = request.getCookies();
		String cookieVal =null;
		// getCookies returns null when the request carries no cookies. Only the first cookie with
		// the configured name is handled.
		if(cookies!=null&&cookies.length>0){
			for(Cookie c : cookies){
				if(c.getName().equals(SsoConfig.getCookieName())){
					c.setMaxAge(0);
					// Request cookies carry no path, so it is set again. The expiring cookie must
					// match the path it was issued with for the browser to drop it.
					c.setPath(SsoConfig.getCookiePath());
					response.addCookie(c);
					cookieVal  = c.getValue();
					break;
				}
			}
		}

		// getSession() creates a session if none exists, so this also runs for a request without
		// one.
		request.getSession().removeAttribute(SsoConfig.getUserSessionName());

		if(cookieVal!=null){
			try{
				SsoToken cookieToken = SsoEncryptHelper.decryptCookieToken(cookieVal);
				// The token is deleted by uid, so a cookie that fails to decrypt leaves Redis
				// untouched and the error is only printed.
				if(cookieToken!=null&&cookieToken.getUid()!=null){
					ssoRedisService.deleteSsoToken(cookieToken.getUid());
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	public Cookie[] reportSsoLogin4AjaxLogin(UserCenterUser loginer,HttpServletRequest request) {
		String clientIP = IpHelper.getIpAddr(request);
		String clientUA = request.getHeader("User-Agent");
		long cur = System.currentTimeMillis();
		SsoToken ssoToken = new SsoToken();
		ssoToken.setUid(loginer.getId());
		ssoToken.setClientIP(clientIP);
		ssoToken.setClientUA(clientUA);
		ssoToken.setCreateMsec(cur);
		ssoToken.setLastMsec(cur);
		SsoActivePlatform actPlat = new SsoActivePlatform(SsoConfig.getCurrentPlatform());
		actPlat.setCreateMsec(cur);
		actPlat.setLastMsec(cur);
		ssoToken.addActPlat(actPlat);
		ssoRedisService.insertSsoToken(ssoToken);
		String cookieTokenStr  = null;
		try{
			cookieTokenStr = SsoEncryptHelper.encryptSsoToken(ssoToken);
		}catch (Exception e){
			e.printStackTrace();
		}
		if(cookieTokenStr!=null){
			Cookie [] cookies = new Cookie[1];
			Cookie cookie = new Cookie(SsoConfig.getCookieName(), cookieTokenStr);
			cookie.setPath(SsoConfig.getCookiePath());
			cookie.setMaxAge(SsoConfig.getCookieMaxAge());
			cookies[0] = cookie;
			// Returns a one-element array, or null when encryption failed.
			return cookies;
		}else return null;
	}
}
