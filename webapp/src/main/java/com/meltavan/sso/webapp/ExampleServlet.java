/*
 * Each GET fetches the SSO reporter and client-service beans from the root Spring context, then
 * branches on the servlet path. Login has the reporter write the SSO cookie first and then stores
 * the user in the session. AJAX login adds the cookies to the response and prints their values,
 * and leaves the session alone. Logout hands the request and response to the reporter, and any
 * other path only reads the session.
 */
package com.meltavan.sso.webapp;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.meltavan.projects.usercenter.redis.model.UserCenterUser;
import com.meltavan.sso.clients.config.SsoConfig;
import com.meltavan.sso.clients.service.SsoClientService;
import com.meltavan.sso.clients.web.impl.UcSsoLoginReporterImpl;

/**
 * The platform's part: /login?uid= (a local-login stand-in), /ajaxLogin?uid=, /logout; any other
 * path prints the session user's id, or "anonymous".
 */
public class ExampleServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The lookup throws if no root context is registered, and the bean names and casts must
		// match the wiring.
		WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
		UcSsoLoginReporterImpl reporter = (UcSsoLoginReporterImpl) wac.getBean("ssoLoginReporter");
		SsoClientService<?> clientService = (SsoClientService<?>) wac.getBean("ssoClientService");
		String path = request.getServletPath();
		String uid = request.getParameter("uid");
		// Rejected before getWriter is called, so sendError can still replace the response;
		// without this check an empty or null id would be reported as a login.
		if (("/login".equals(path) || "/ajaxLogin".equals(path)) && (uid == null || uid.isEmpty())) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "uid is required");
			return;
		}
		UserCenterUser user = new UserCenterUser();
		user.setId(uid);
		response.setContentType("text/plain;charset=UTF-8");
		PrintWriter out = response.getWriter();
		if ("/login".equals(path)) {
			// The reporter needs the response to set the SSO cookie. The session then holds the
			// same user object that the fallback branch reads back.
			reporter.reportSsoLogin(user, request, response);
			clientService.setSession4SsoLogin(request.getSession(), user);
			out.println("logged in: " + uid);
		} else if ("/ajaxLogin".equals(path)) {
			Cookie[] cookies = reporter.reportSsoLogin4AjaxLogin(user, request);
			// Guards against a null array; each cookie is both set on the response and printed, so
			// an AJAX caller sees the token in the body.
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					response.addCookie(cookie);
					out.println(cookie.getValue());
				}
			}
		} else if ("/logout".equals(path)) {
			reporter.releaseSsoLogin(request, response);
			out.println("logged out");
		} else {
			// Passing false means a plain visit creates no session.
			HttpSession session = request.getSession(false);
			Object loginer = session == null ? null : session.getAttribute(SsoConfig.getUserSessionName());
			// A missing session or attribute gives null, which fails instanceof, so that case also
			// prints "anonymous".
			out.println(loginer instanceof UserCenterUser ? ((UserCenterUser) loginer).getId() : "anonymous");
		}
	}
}
