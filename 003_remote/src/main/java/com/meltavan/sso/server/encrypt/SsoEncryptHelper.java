package com.meltavan.sso.server.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.meltavan.sso.server.model.SsoToken;

/**
 * SSO token cipher: AES-GCM, so altered input fails to decrypt. Output is URL-safe Base64 without
 * padding (random IV first), fit for a cookie value and a URL parameter.
 */
public class SsoEncryptHelper {
	private static final SecretKeySpec KEY = new SecretKeySpec("meltavan-sso-key".getBytes(StandardCharsets.UTF_8), "AES");
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The cookie string carries uid, clientIP, clientUA, createMsec and lastMsec; the platform
	 * list stays in Redis.
	 */
	public static String encryptSsoToken(SsoToken ssoToken) throws Exception {
		return encrypt(JSON.toJSONString(ssoToken));
	}

	public static SsoToken decryptCookieToken(String cookieToken) throws Exception {
		return JSON.parseObject(decrypt(cookieToken), SsoToken.class);
	}

	/**
	 * @return the user-center id that the SSO server encrypted into resfuc
	 */
	public static String decryptResfuc(String resfuc) throws Exception {
		return decrypt(resfuc);
	}

	public static String encrypt(String plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
		byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[IV_LENGTH + body.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(body, 0, out, IV_LENGTH, body.length);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
	}

	public static String decrypt(String encrypted) throws Exception {
		byte[] in = Base64.getUrlDecoder().decode(encrypted);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
}
