package com.meltavan.sso.clients.utils;

import javax.servlet.http.HttpServletRequest;

public class IpHelper {
	/**
	 * 客户端IP: the first address of X-Forwarded-For when a proxy set it, else the remote address.
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
			return ip.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
