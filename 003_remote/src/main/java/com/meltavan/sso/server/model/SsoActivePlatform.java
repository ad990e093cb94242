/*
 * Holds a platform name, fixed at construction, with its first and latest activity times; an
 * SsoToken keeps these in its list, and the class has no getters.
 */
package com.meltavan.sso.server.model;

import java.io.Serializable;

/**
 * 单点登录Token上活动过的平台
 */
public class SsoActivePlatform implements Serializable {
	private static final long serialVersionUID = 1L;

	private String platform;
	private long createMsec;
	private long lastMsec;

	public SsoActivePlatform(String platform) {
		this.platform = platform;
	}

	public void setCreateMsec(long createMsec) {
		this.createMsec = createMsec;
	}

	public void setLastMsec(long lastMsec) {
		this.lastMsec = lastMsec;
	}
}
