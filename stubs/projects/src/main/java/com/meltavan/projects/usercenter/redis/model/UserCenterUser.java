package com.meltavan.projects.usercenter.redis.model;

import java.io.Serializable;

/**
 * Stand-in for the user center's shared model library: only the members the SSO kit calls.
 * Read from Redis through a RedisTemplate with JDK serialization.
 */
public class UserCenterUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
