package com.meltavan.sso.server.redis;

import org.springframework.data.redis.core.RedisTemplate;

import com.meltavan.sso.server.model.SsoToken;

/**
 * Keeps SSO tokens in Redis under "sso_" + uid, the key that SsoLoginFilter reads back.
 */
public class SsoRedisService {
	private static final String TOKEN_KEY_PREFIX = "sso_";

	private RedisTemplate<Object, Object> redisTemplate;

	public void setRedisTemplate(RedisTemplate<Object, Object> redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

	public void insertSsoToken(SsoToken ssoToken) {
		redisTemplate.opsForValue().set(TOKEN_KEY_PREFIX + ssoToken.getUid(), ssoToken);
	}

	public void deleteSsoToken(String uid) {
		redisTemplate.delete(TOKEN_KEY_PREFIX + uid);
	}
}
