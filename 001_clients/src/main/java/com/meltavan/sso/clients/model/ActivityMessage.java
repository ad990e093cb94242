/*
 * Plain bean of three properties with no checks; SsoJobsTest reads the keys token, actTime and
 * platform from the Kafka record, and these match its getter names.
 */
package com.meltavan.sso.clients.model;

/**
 * Token activity on a platform, sent to Kafka as JSON.
 */
public class ActivityMessage {
	private String token;
	private long actTime;
	private String platform;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getActTime() {
		return actTime;
	}

	public void setActTime(long actTime) {
		this.actTime = actTime;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
