/*
 * Servlet filter that, for each request whose URL is not a static resource, reads the SSO token
 * from a cookie or recovers it from Redis through an encrypted resfuc parameter. It decrypts the
 * token and checks it against the client's IP and User-Agent and against the user and token
 * records held in Redis. When every check passes and the session has no user yet, it resolves or
 * creates the linked local user and puts it in the session; when a check fails it expires the SSO
 * cookies and drops the session user. The Redis template, Kafka handler and client service come
 * from the Spring context in init and are needed before doFilter runs. No branch stops the
 * request: it always reaches chain.doFilter, and the filter only changes session state and
 * cookies.
 */
package com.meltavan.sso.clients.filter;

import com.meltavan.projects.usercenter.redis.model.UserCenterUser;
import com.meltavan.sso.clients.config.SsoConfig;
import com.meltavan.sso.clients.mq.KafkaMqHandler;
import com.meltavan.sso.clients.service.SsoClientService;
import com.meltavan.sso.clients.utils.IpHelper;
import com.meltavan.sso.server.encrypt.SsoEncryptHelper;
import com.meltavan.sso.server.model.SsoToken;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 
 * 拦截并验证单点登录Token。
 */
public class SsoLoginFilter implements Filter {
	/**
	 * 计算机用户中心redis客户端操作模板。
	 */
	private RedisTemplate<Object, Object> redisTemplate;
	/**
	 * kafka消息队列客户端服务。
	 */
	private KafkaMqHandler kafkaMqHandler;
	/**
	 * sso客户端服务。
	 */
	private SsoClientService<?> ssoClientService;
	/*
	 * 需要过滤的类型，即静态资源文件。
	 */
	private final static String[] specialFix = { ".jpg", ".jpeg", ".js", ".css", ".flv", ".gif", ".png", ".bmp", ".ico", ".rar", ".zip", ".JPG",
			".JPEG", ".JS", ".CSS", ".FLV", ".GIF", ".PNG", ".BMP", ".ICO", ".RAR", ".ZIP" };

	/**
	 * @param url
	 * @return 如果url为特殊的资源返回true，否则false。
	 */
	private static boolean isSpecialUrl(String url) {
		// A suffix counts only at the end of the URL or before a non-letter. For example,
		// "/app.min.js" ends there, so it gives true; in "/main.jsp" the ".js" is followed by 'p',
		// so the search moves on. Matching is case-sensitive, so only the all-lower or all-upper
		// forms listed count, and ".Jpg" does not.
		boolean special = false;
		first: for (String fix : specialFix) {
			// Each next search starts at the last character of the previous match, so later
			// occurrences in the same URL are still examined.
			for (int index = url.indexOf(fix); index > -1; index = url.indexOf(fix, index + fix.length() - 1)) {
				int endIndex = index + fix.length();
				if (url.length() - endIndex <= 0) {
					special = true;
					break first;
				} else {
					char c = url.charAt(endIndex);
					// Digits, '/', '.' and other non-letters end the suffix, so "/x.js/more"
					// counts as static.
					if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
						special = true;
						break first;
					}
				}
			}
		}
		return special;
	}

	/**
	 * The setters replace the beans that init looked up by name; ssoClientService has no setter.
	 */
	public void setKafkaMqHandler(KafkaMqHandler kafkaMqHandler) {
		this.kafkaMqHandler = kafkaMqHandler;
	}

	public void setRedisTemplate(RedisTemplate<Object, Object> redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

	@Override
	public void destroy() {
		this.redisTemplate = null;
		this.kafkaMqHandler = null;
		this.ssoClientService = null;
	}

	@SuppressWarnings({ "unused" })
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// getRequestURL holds scheme, host and path but not the query string, so parameters never
		// affect static detection.
		String url = httpRequest.getRequestURL().toString();
		String resfuc = httpRequest.getParameter("resfuc");
		if (!isSpecialUrl(url)) {

			// getSession creates a session when none exists, so every non-static request ends up
			// with one.
			HttpSession session = httpRequest.getSession();
			// 1.检测cookie中是否存在Token
			String cookieName = SsoConfig.getCookieName();
			Cookie[] cookies = httpRequest.getCookies();
			String token = null;
			String dtoken = null;
			Cookie ck_token = null;
			Cookie dk_token = null;
			if (cookies != null && cookies.length > 0) {
				for (Cookie c : cookies) {
					// If a cookie name repeats, the last cookie with that name wins.
					if (cookieName.equals(c.getName())) {
						token = c.getValue();
						ck_token = c;
					} else if (SsoConfig.getdCookieName().equals(c.getName())) {
						dtoken = c.getValue();
						dk_token = c;
					}
				}
			}
			// resfuc is consulted only when no token cookie was sent. Its decrypted id keys the
			// token string stored under the sso_srv_lgn_ prefix; a decryption error or a missing
			// entry leaves token null.
			if (token == null && resfuc != null) {
				// 兼容传统的单点登录方式，支持伪登录（伪登录用户会被拦截处理，不会进入业务系统）
				try {
					String ucId = SsoEncryptHelper.decryptResfuc(resfuc);

					if (ucId != null) {
						token = (String) this.redisTemplate.opsForValue().get("sso_srv_lgn_" + ucId);
					}
				} catch (Exception e1) {
					e1.printStackTrace(); // 解密错误，不能视作成功登录
				}
			}
			if (token != null) {
				try {
					// The activity message is sent before the token is decrypted or validated, so
					// rejected tokens are reported too; send failures are only printed.
					this.kafkaMqHandler.sendActivityMessage(token, System.currentTimeMillis());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				SsoToken ssoToken = null;
				try {
					// A null result from decryption takes no action. Any exception in this block
					// is printed and the request still continues.
					ssoToken = SsoEncryptHelper.decryptCookieToken(token);
					if (ssoToken != null) {
						// 2.检测是不是同一台浏览器同一个操作系统
						if (this.validateSsoTokenByLocalPlatform(ssoToken, httpRequest)) {
							// 3.检测是否有没有本地登录的用户
							Object loginer = session.getAttribute(SsoConfig.getUserSessionName());
							// Full verification runs only while the session lacks a user. Once a
							// user is set, later requests only check that the Redis token record
							// still exists.
							if (loginer == null) {
								// 4.是否验证用户
								boolean fakeLogin = false;
								// 5.检测计算机用户中心是否有该用户中心用户
								String key = "uCenter_userInfo" + ssoToken.getUid();
								UserCenterUser user = (UserCenterUser) this.redisTemplate.opsForValue().get(key);
								if (user != null) {
									// 6.检测计算机用户中心单点登录的用户是否和Cookie中的用户一致
									if (ssoToken.getUid().equals(user.getId())) {
										// The stored token must equal the cookie token on IP, uid,
										// User-Agent (ignoring case) and creation milliseconds.
										// Any difference, including a different creation time,
										// marks a fake login.
										String tokey = "sso_" + ssoToken.getUid();
										SsoToken token2 = (SsoToken) redisTemplate.opsForValue().get(tokey);
										// 7.检测计算机用户中心的用户当时创建的Token和Cookie中的Token是否一致
										if (token2 != null && token2.getClientIP() != null && token2.getClientIP().equals(ssoToken.getClientIP())
												&& token2.getUid() != null && token2.getUid().equals(ssoToken.getUid())
												&& token2.getClientUA() != null && token2.getClientUA().equalsIgnoreCase(ssoToken.getClientUA())
												&& token2.getCreateMsec() == ssoToken.getCreateMsec()) {
											Object platuser = this.ssoClientService.getLinkedUserByCenterUser(user);
											// A sync setting of 1 allows creating a missing local
											// user; 0 forbids it. In either case, if there is
											// still no user, the token cookie is expired and the
											// d-cookie is set to "3" without marking fakeLogin, so
											// the session is left untouched. Any other sync value
											// takes neither branch.
											if (platuser == null && SsoConfig.getCurrentPlatformSync() == 1) {
												// 根据UC用户自动创建本地用户
												platuser = this.ssoClientService.syncCenterUser2Platorm(user);
											}
											if (platuser == null && SsoConfig.getCurrentPlatformSync() == 0) {
												// 没有本地用户不自动创建，禁止登录
												HttpServletResponse re = (HttpServletResponse) response;
												// 清除Cookie，不能让该用户跳转回计算机用户中心
												if (ck_token != null) {
													ck_token.setMaxAge(0);
													ck_token.setPath(SsoConfig.getCookiePath());
													re.addCookie(ck_token);
												}

												// 清空忽略用户中心登录信息Cookie，并告知游览器需要忽略已登录状态记录操作
												Cookie cookie2 = new Cookie(SsoConfig.getdCookieName(), "3");
												cookie2.setPath(SsoConfig.getCookiePath());
												cookie2.setMaxAge(SsoConfig.getCookieMaxAge());
												re.addCookie(cookie2);
											}
											if(platuser == null && SsoConfig.getCurrentPlatformSync() == 1){
												// 自动创建本地用户失败，禁止登录
								
												HttpServletResponse re = (HttpServletResponse) response;
												// 清除Cookie，不能让该用户跳转回计算机用户中心
												if (ck_token != null) {
													ck_token.setMaxAge(0);
													ck_token.setPath(SsoConfig.getCookiePath());
													re.addCookie(ck_token);
												}

												// 清空忽略用户中心登录信息Cookie，并告知游览器需要忽略已登录状态记录操作
												Cookie cookie2 = new Cookie(SsoConfig.getdCookieName(), "3");
												cookie2.setPath(SsoConfig.getCookiePath());
												cookie2.setMaxAge(SsoConfig.getCookieMaxAge());
												re.addCookie(cookie2);
											
											}
											if (platuser != null) {
												// 自动重新登录
												this.ssoClientService.setSession4SsoLogin(session, platuser);
												// When the token came from resfuc rather than a
												// cookie, it is written back as a cookie, with the
												// d-cookie set to "2", so later requests find it
												// without the parameter.
												if (ck_token == null && resfuc != null) {
													// 追加上Cookie备忘，确认登录
													HttpServletResponse re = (HttpServletResponse) response;
													Cookie cookie = new Cookie(SsoConfig.getCookieName(), token);
													cookie.setPath(SsoConfig.getCookiePath());
													cookie.setMaxAge(SsoConfig.getCookieMaxAge());
													re.addCookie(cookie);
													Cookie cookie2 = new Cookie(SsoConfig.getdCookieName(), "2");
													cookie2.setPath(SsoConfig.getCookiePath());
													cookie2.setMaxAge(SsoConfig.getCookieMaxAge());
													re.addCookie(cookie2);
												}
											}
										} else {
											fakeLogin = true;
										}
									} else {
										fakeLogin = true;
									}
								} else {
									fakeLogin = true;
								}
								// 伪登录需要清除Cookie避免用户需要重复登录
								if (fakeLogin) {
									// fakeLogin is set when the user-center user is missing, its
									// id differs, or the stored token is absent or differs.
									delCookieToken(response, session, ck_token, dk_token);
								}
							} else {
								// 已登录用户查看是否失去记录本次登录信息
								String tokey = "sso_" + ssoToken.getUid();
								SsoToken token2 = (SsoToken) redisTemplate.opsForValue().get(tokey);
								if (token2 != null) {
									// 读取到未记录标记时清除该标记Cookie
									if (dtoken != null && "1".equals(dtoken)) {
										dk_token.setMaxAge(0);
										dk_token.setPath(SsoConfig.getCookiePath());
										HttpServletResponse re = (HttpServletResponse) response;
										re.addCookie(dk_token);
									}
								} else {
									// 最后一次登陆信息已过期
									delCookieToken(response, session, ck_token, dk_token);
								}
							}
						} else {
							// 登录信息非本地版本发出，可能是克隆登录
							delCookieToken(response, session, ck_token, dk_token);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 清空登录信息（如果存在登录信息）

				if (dtoken != null) {
					dk_token.setMaxAge(0);
					dk_token.setPath(SsoConfig.getCookiePath());
					HttpServletResponse httpResponse = (HttpServletResponse) response;
					httpResponse.addCookie(dk_token);
				}
			}
		}

		// 继续执行过滤链
		chain.doFilter(request, response);
	}

	// 删除已经拥有的Cookie登录信息
	private void delCookieToken(ServletResponse response, HttpSession session, Cookie ck_token, Cookie dt_token) {
		// The path must be set again because request cookies carry only name and value, and a
		// browser deletes a cookie only when both name and path match. Removing the session user
		// makes the next request run full verification.
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		if (ck_token != null) {
			ck_token.setMaxAge(0);
			ck_token.setPath(SsoConfig.getCookiePath());
			httpResponse.addCookie(ck_token);
		}
		if (dt_token != null) {
			dt_token.setMaxAge(0);
			dt_token.setPath(SsoConfig.getCookiePath());
			httpResponse.addCookie(dt_token);
		}
		session.removeAttribute(SsoConfig.getUserSessionName());
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		// Beans are fetched by fixed names from the root web application context, so those names
		// must exist in the Spring configuration.
		WebApplicationContext wac = WebApplicationContextUtils.getWebApplicationContext(config.getServletContext());
		this.kafkaMqHandler = (KafkaMqHandler) wac.getBean("kafkaMqHandler");
		this.ssoClientService = (SsoClientService<?>) wac.getBean("ssoClientService");
		this.redisTemplate = (RedisTemplate<Object, Object>) wac.getBean("ucRedisTemplate4sso");
	}

	/**
	 * The request IP must equal the token IP exactly. The User-Agent is compared ignoring case; a
	 * request without one matches only a token without one.
	 */
	private boolean validateSsoTokenByLocalPlatform(SsoToken ssoToken, HttpServletRequest request) {
		// 检测客户端IP（是不是本地）
		String ip = IpHelper.getIpAddr(request);
		// The IP from IpHelper must equal the token's IP exactly; there is no prefix or subnet
		// matching.
		if (!ip.equals(ssoToken.getClientIP())) {
			return false;
		}
		String ua = request.getHeader("User-Agent");
		if (ua == null ? ssoToken.getClientUA() != null : !ua.equalsIgnoreCase(ssoToken.getClientUA())) {
			return false;
		}
		return true;
	}
}
