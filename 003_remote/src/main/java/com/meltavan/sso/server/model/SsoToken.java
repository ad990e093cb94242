/*
 * Value object for one login: the user id, the client's IP and user agent, and creation and
 * last-use times in milliseconds. Every field except the platform list has a getter and setter
 * pair.
 */
package com.meltavan.sso.server.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单点登录Token: stored in Redis under "sso_" + uid; its cookie form (SsoEncryptHelper) leaves out
 * the platform list.
 */
public class SsoToken implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uid;
	private String clientIP;
	private String clientUA;
	private long createMsec;
	private long lastMsec;
	/**
	 * Starts empty so addActPlat works on a new token. It has no getter, so fastjson's
	 * getter-based output omits it, and that is how the cookie form drops it.
	 */
	private List<SsoActivePlatform> actPlats = new ArrayList<SsoActivePlatform>();

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public String getClientUA() {
		return clientUA;
	}

	public void setClientUA(String clientUA) {
		this.clientUA = clientUA;
	}

	public long getCreateMsec() {
		return createMsec;
	}

	public void setCreateMsec(long createMsec) {
		this.createMsec = createMsec;
	}

	public long getLastMsec() {
		return lastMsec;
	}

	public void setLastMsec(long lastMsec) {
		this.lastMsec = lastMsec;
	}

	public void addActPlat(SsoActivePlatform actPlat) {
		this.actPlats.add(actPlat);
	}
}
