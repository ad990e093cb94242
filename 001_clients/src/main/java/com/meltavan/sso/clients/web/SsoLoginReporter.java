/*
 * Contract for a client to announce a local login to SSO and to undo it on logout, both working on
 * the servlet request and response.
 */
package com.meltavan.sso.clients.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * sso client as login reporter
 **/
public interface SsoLoginReporter<T> {
	void reportSsoLogin(T loginer,HttpServletRequest request,
                            HttpServletResponse response);

	void releaseSsoLogin(HttpServletRequest request,HttpServletResponse response);
}
