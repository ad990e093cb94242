/*
 * Holds the SSO client settings as static fields, filled once by the static block from
 * ssoConfig.properties on the classpath when the class is first used. The message handler, session
 * service and login reporter read the cookie, session, Kafka and platform values through static
 * getters. A setter replaces a value for every later caller in the JVM. CHARSET_ENCODING is fixed
 * at load time from getSSOEncoding, so a later setEncoding changes getEncoding and getSSOEncoding
 * but not the charset.
 */
package com.meltavan.sso.clients.config;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class SsoConfig {
	/**
	 * No initializer: it stays null when the file cannot be read, and getSSOEncoding then falls
	 * back to SSO_ENCODING.
	 */
	private static String encoding ;
	private static String cookieName ="stoken";
	private static String cookiePath ="/";
	/**
	 * This default survives only if the properties file cannot be read: 5*60*60 seconds, five hours.
	 * It is passed straight to Cookie.setMaxAge.
	 */
	private static int	  cookieMaxAge =5*60*60;
	private final static String SSO_ENCODING ="UTF-8";
	// 用户session保存时对应的名字
	private static String userSessionName;
	private static String dCookieName ="dtoken";

	//kafka配置
	private static String kafkaTopic;
	private static String kafkaIsBatch;
	private static String kafkaOperation;
	private static int	  kafkaIsReturn;
	private static String kafkaIsSame;

	/**
	 * Platform identifier stamped into activity messages and into the active-platform entry of
	 * each new SSO token.
	 */
	private static String currentPlatform;
	private static int currentPlatformSync;

	/**
	 * Loaded from the key sso.server.domain, not from a key matching the field name.
	 */
	private static String userCenterDomain;

	static{
        Resource resource = new ClassPathResource("/ssoConfig.properties");
        Properties props = null;
        try {
            // Every key below must be present. getProperty returns null for a missing key, and the
            // trim call then throws a NullPointerException that this catch does not handle, so
            // class initialization fails. The numeric keys must also parse as integers.
            props = PropertiesLoaderUtils.loadProperties(resource);
            encoding = props.getProperty("sso.encoding").trim();
            cookieName = props.getProperty("cookie.name").trim();
            cookieMaxAge = Integer.valueOf(props.getProperty("cookie.maxage").trim());
            cookiePath = props.getProperty("cookie.path").trim();
            userSessionName = props.getProperty("userSessionName").trim();
			dCookieName = props.getProperty("dcookie.name").trim();

			kafkaTopic = props.getProperty("kafkaTopic").trim();
			kafkaIsBatch = props.getProperty("kafkaIsBatch").trim();
			kafkaOperation = props.getProperty("kafkaOperation").trim();
			kafkaIsReturn = Integer.valueOf(props.getProperty("kafkaIsReturn").trim());
			kafkaIsSame = props.getProperty("kafkaIsSame").trim();

			currentPlatform = props.getProperty("currentPlatform").trim();
			currentPlatformSync = Integer.valueOf(props.getProperty("currentPlatformSync").trim());
			userCenterDomain = props.getProperty("sso.server.domain").trim();
        } catch (IOException e) {
            // Reached when the file is missing or unreadable. No field is assigned, so each keeps
            // its initializer: the cookie values default to stoken, / and five hours, while the
            // Kafka, platform and session fields stay null or 0.
            e.printStackTrace();
        }
        // Runs after the try so the final charset is set even when loading failed. An unknown
        // encoding name throws here, during class initialization.
        CHARSET_ENCODING = Charset.forName(getSSOEncoding());
    }
	public static String getUserCenterDomain() {
		return userCenterDomain;
	}

	public static void setUserCenterDomain(String userCenterDomain) {
		SsoConfig.userCenterDomain = userCenterDomain;
	}

	public static int getCurrentPlatformSync() {
		return currentPlatformSync;
	}

	public static void setCurrentPlatformSync(int currentPlatformSync) {
		SsoConfig.currentPlatformSync = currentPlatformSync;
	}

	public static String getKafkaTopic() {
		return kafkaTopic;
	}

	public static void setKafkaTopic(String kafkaTopic) {
		SsoConfig.kafkaTopic = kafkaTopic;
	}

	public static String getKafkaIsBatch() {
		return kafkaIsBatch;
	}

	public static void setKafkaIsBatch(String kafkaIsBatch) {
		SsoConfig.kafkaIsBatch = kafkaIsBatch;
	}

	public static String getKafkaOperation() {
		return kafkaOperation;
	}

	public static void setKafkaOperation(String kafkaOperation) {
		SsoConfig.kafkaOperation = kafkaOperation;
	}

	public static int getKafkaIsReturn() {
		return kafkaIsReturn;
	}

	public static void setKafkaIsReturn(int kafkaIsReturn) {
		SsoConfig.kafkaIsReturn = kafkaIsReturn;
	}

	public static String getKafkaIsSame() {
		return kafkaIsSame;
	}

	public static void setKafkaIsSame(String kafkaIsSame) {
		SsoConfig.kafkaIsSame = kafkaIsSame;
	}

	public static String getCurrentPlatform() {
		return currentPlatform;
	}

	public static void setCurrentPlatform(String currentPlatform) {
		SsoConfig.currentPlatform = currentPlatform;
	}

	public static String getdCookieName() {
		return dCookieName;
	}

	public static void setdCookieName(String dCookieName) {
		SsoConfig.dCookieName = dCookieName;
	}

	public static String getUserSessionName() {
        return userSessionName;
    }

    public static void setUserSessionName(String userSessionName) {
        SsoConfig.userSessionName = userSessionName;
    }

    public static String getSSOEncoding()
	{
		// Checks the trimmed value but returns it untrimmed, so a padded name given through
		// setEncoding comes back padded. A blank string such as "  " yields "UTF-8".
		if(encoding!=null && encoding.trim().length()!=0)
		{
			return encoding;
		}
		else
		{
			return SSO_ENCODING;
		}
	}

	public static String getCookieName() {
		return cookieName;
	}

	public static void setCookieName(String cookieName) {
		SsoConfig.cookieName = cookieName;
	}

	public static String getCookiePath() {
		return cookiePath;
	}

	public static void setCookiePath(String cookiePath) {
		SsoConfig.cookiePath = cookiePath;
	}

	public static int getCookieMaxAge() {
		return cookieMaxAge;
	}

	public static void setCookieMaxAge(int cookieMaxAge) {
		SsoConfig.cookieMaxAge = cookieMaxAge;
	}

	public static String getEncoding() {
		return encoding;
	}

	public static void setEncoding(String encoding) {
		SsoConfig.encoding = encoding;
	}

	public final static Charset CHARSET_ENCODING ;


	//字符隔某个(段)字符
	public final static String CUT_SYMBOL = "#";
}
