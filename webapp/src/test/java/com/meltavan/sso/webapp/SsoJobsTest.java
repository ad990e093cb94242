/*
 * Refreshes the web application's Spring XML context against a mock servlet context, then drives
 * the real SsoLoginFilter and login reporter and checks their results in the Redis and Kafka the
 * wiring names. Every test that logs in uses a fresh random uid, so Redis keys from other tests or
 * earlier runs cannot collide. The context is refreshed and registered as the root attribute
 * before filter.init receives that servlet context. All tests share the context, filter and
 * reporter, which are built once and closed after the class.
 */
package com.meltavan.sso.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.time.Duration;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.http.Cookie;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltavan.projects.usercenter.redis.model.UserCenterUser;
import com.meltavan.sso.clients.config.SsoConfig;
import com.meltavan.sso.clients.filter.SsoLoginFilter;
import com.meltavan.sso.clients.mq.KafkaMqHandler;
import com.meltavan.sso.clients.web.impl.UcSsoLoginReporterImpl;
import com.meltavan.sso.server.encrypt.SsoEncryptHelper;
import com.meltavan.sso.server.model.SsoToken;

/**
 * The jobs through the web application's own wiring, on the Redis and Kafka that services.sh starts.
 */
public class SsoJobsTest {
	/**
	 * Sent on every mock request, so the first test can expect it back as the stored token's
	 * clientUA.
	 */
	private static final String UA = "Mozilla/5.0 (SsoJobsTest)";

	private static XmlWebApplicationContext wac;
	private static RedisTemplate<Object, Object> redis;
	private static UcSsoLoginReporterImpl reporter;
	private static SsoLoginFilter filter;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void start() throws Exception {
		MockServletContext servletContext = new MockServletContext();
		wac = new XmlWebApplicationContext();
		wac.setServletContext(servletContext);
		wac.setConfigLocation("classpath:applicationContext.xml");
		wac.refresh();
		// Registers the context under the same root attribute that ExampleServlet's lookup reads,
		// so code working through the servlet context finds it.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
		filter = new SsoLoginFilter();
		filter.init(new MockFilterConfig(servletContext));
		redis = (RedisTemplate<Object, Object>) wac.getBean("ucRedisTemplate4sso");
		reporter = (UcSsoLoginReporterImpl) wac.getBean("ssoLoginReporter");
	}

	@AfterClass
	public static void stop() {
		wac.close();
	}

	private static MockHttpServletRequest request(String uri, Cookie... cookies) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.addHeader("User-Agent", UA);
		if (cookies.length > 0) {
			request.setCookies(cookies);
		}
		return request;
	}

	private static UserCenterUser user(String uid) {
		UserCenterUser user = new UserCenterUser();
		user.setId(uid);
		return user;
	}

	/** Logs uid in through reportSsoLogin, from forwardedFor when it is not null, and returns its cookie. */
	private static Cookie login(String uid, String forwardedFor) {
		MockHttpServletRequest request = request("/login");
		// Without this header the helper's request keeps the mock's default remote address, which
		// the first test expects as the stored client IP.
		if (forwardedFor != null) {
			request.addHeader("X-Forwarded-For", forwardedFor);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		reporter.reportSsoLogin(user(uid), request, response);
		// getCookie gives null when the reporter wrote no stoken cookie, so callers would then
		// fail on their first use of the result.
		return response.getCookie("stoken");
	}

	private static MockHttpServletResponse doFilter(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		// MockFilterChain records the request only when it is invoked. This assertion therefore
		// proves the filter passed every request on, even those whose cookies it cleared.
		assertNotNull("the chain ran", chain.getRequest());
		return response;
	}

	private static Object sessionUser(MockHttpServletRequest request) {
		// getSession() creates a session when none exists, so a null result means "no user
		// attribute", not "no session".
		return request.getSession().getAttribute(SsoConfig.getUserSessionName());
	}

	@Test
	public void reportSsoLoginWritesCookieAndStoresToken() throws Exception {
		String uid = UUID.randomUUID().toString();
		Cookie cookie = login(uid, null);
		assertEquals("/", cookie.getPath());
		// 18000 seconds is five hours; the AJAX cookie below is expected to carry the same age.
		assertEquals(18000, cookie.getMaxAge());
		assertEquals(uid, SsoEncryptHelper.decryptCookieToken(cookie.getValue()).getUid());
		// The key is "sso_" plus uid, as SsoRedisService writes it. The stored token keeps the
		// client IP and agent that the test then checks.
		SsoToken stored = (SsoToken) redis.opsForValue().get("sso_" + uid);
		assertEquals("127.0.0.1", stored.getClientIP());
		assertEquals(UA, stored.getClientUA());

		Cookie[] cookies = reporter.reportSsoLogin4AjaxLogin(user(uid), request("/ajaxLogin"));
		assertEquals("stoken", cookies[0].getName());
		assertEquals(18000, cookies[0].getMaxAge());
		assertEquals(uid, SsoEncryptHelper.decryptCookieToken(cookies[0].getValue()).getUid());
	}

	@Test
	public void releaseSsoLoginClearsCookieSessionAndToken() {
		String uid = UUID.randomUUID().toString();
		MockHttpServletRequest request = request("/logout", login(uid, null));
		// The session is attached by hand with the user already in it, so the release has a
		// session login to clear as well as the cookie and the Redis token.
		MockHttpSession session = new MockHttpSession();
		session.setAttribute(SsoConfig.getUserSessionName(), user(uid));
		request.setSession(session);
		MockHttpServletResponse response = new MockHttpServletResponse();
		reporter.releaseSsoLogin(request, response);
		// A max age of 0 tells the browser to delete the cookie, so this shows the reporter
		// overwrote stoken.
		assertEquals(0, response.getCookie("stoken").getMaxAge());
		assertNull(session.getAttribute(SsoConfig.getUserSessionName()));
		assertFalse(redis.hasKey("sso_" + uid));
	}

	@Test
	public void sendActivityMessageReachesKafka() {
		// The random suffix makes the record key unique, so no record left on the topic by an
		// earlier run can match.
		String token = "activity-" + UUID.randomUUID();
		long time = System.currentTimeMillis();
		((KafkaMqHandler) wac.getBean("kafkaMqHandler")).sendActivityMessage(token, time);
		// The key the test expects is the first 16 characters of the token followed by the time.
		// For example, "activity-1a2b3c4d-…" sent at 1700000000000 gives
		// "activity-1a2b3c41700000000000".
		String key = token.substring(0, 16) + time;
		Properties props = new Properties();
		props.put("bootstrap.servers", "127.0.0.1:9092");
		// A new group id with earliest offset reset reads the topic from its start, so the record
		// is found even though it was sent before the consumer subscribed.
		props.put("group.id", "sso-test-" + UUID.randomUUID());
		props.put("auto.offset.reset", "earliest");
		props.put("key.deserializer", StringDeserializer.class.getName());
		props.put("value.deserializer", StringDeserializer.class.getName());
		try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(props)) {
			consumer.subscribe(Collections.singletonList(SsoConfig.getKafkaTopic()));
			// Polls in 500 ms steps for up to 30 seconds and skips other records on the shared
			// topic; if no key matches in that time, the test fails below.
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end) {
				for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
					if (key.equals(record.key())) {
						JSONObject json = JSON.parseObject(record.value());
						assertEquals(token, json.getString("token"));
						assertEquals(time, json.getLongValue("actTime"));
						assertEquals("demo", json.getString("platform"));
						return;
					}
				}
			}
		}
		fail("no activity message under " + key);
	}

	@Test
	public void filterLogsCookieUserIntoNewSession() throws Exception {
		String uid = UUID.randomUUID().toString();
		Cookie cookie = login(uid, null);
		// Seeds the user-center record under "uCenter_userInfo" plus uid; the filter must load the
		// session user from it, because only the cookie is sent.
		redis.opsForValue().set("uCenter_userInfo" + uid, user(uid));
		MockHttpServletRequest request = request("/home", cookie);
		doFilter(request);
		assertEquals(uid, ((UserCenterUser) sessionUser(request)).getId());
	}

	@Test
	public void filterClearsCookiesOfFakeLogin() throws Exception {
		// The stoken comes from a real login, but no user-center record is seeded, and a dtoken
		// cookie of "1" is sent as well. The filter must expire both cookies and leave no session
		// user.
		MockHttpServletRequest request = request("/home", login(UUID.randomUUID().toString(), null), new Cookie("dtoken", "1"));
		MockHttpServletResponse response = doFilter(request);
		assertEquals(0, response.getCookie("stoken").getMaxAge());
		assertEquals(0, response.getCookie("dtoken").getMaxAge());
		assertNull(sessionUser(request));
	}

	@Test
	public void filterLogsInFromResfuc() throws Exception {
		String uid = UUID.randomUUID().toString();
		String token = reporter.reportSsoLogin4AjaxLogin(user(uid), request("/ajaxLogin"))[0].getValue();
		// Seeds "sso_srv_lgn_" plus uid with an issued token. Given only resfuc, the filter must
		// find this token, return it as the stoken cookie, set dtoken to "2" and log the user in.
		redis.opsForValue().set("sso_srv_lgn_" + uid, token);
		redis.opsForValue().set("uCenter_userInfo" + uid, user(uid));
		MockHttpServletRequest request = request("/home");
		// resfuc is the encrypted uid, produced the same way decryptResfuc expects.
		request.setParameter("resfuc", SsoEncryptHelper.encrypt(uid));
		MockHttpServletResponse response = doFilter(request);
		assertEquals(uid, ((UserCenterUser) sessionUser(request)).getId());
		assertEquals(token, response.getCookie("stoken").getValue());
		assertEquals("2", response.getCookie("dtoken").getValue());
	}

	@Test
	public void filterClearsCookieMadeForAnotherIp() throws Exception {
		String uid = UUID.randomUUID().toString();
		// Only the first forwarded entry is stored as the client IP. The later filter request
		// carries no such header and uses the mock's default address, so the IPs differ and the
		// filter expires the cookie.
		Cookie cookie = login(uid, "203.0.113.7, 198.51.100.1");
		assertEquals("203.0.113.7", ((SsoToken) redis.opsForValue().get("sso_" + uid)).getClientIP());
		redis.opsForValue().set("uCenter_userInfo" + uid, user(uid));
		MockHttpServletRequest request = request("/home", cookie);
		assertEquals(0, doFilter(request).getCookie("stoken").getMaxAge());
		assertNull(sessionUser(request));
	}

	@Test
	public void filterSkipsStaticResourcesAndSurvivesGarbage() throws Exception {
		MockHttpServletRequest script = request("/a.js");
		// A .js path, even with a query string, must pass through without a session being created.
		// A .json path is not skipped, so the filter creates a session for it.
		script.setQueryString("v=1");
		doFilter(script);
		assertNull(script.getSession(false));
		MockHttpServletRequest json = request("/a.json");
		doFilter(json);
		assertNotNull(json.getSession(false));

		// A stoken that cannot be decrypted must not throw out of the filter; doFilter still
		// checks that the chain ran, and no user is set.
		MockHttpServletRequest garbage = request("/home", new Cookie("stoken", "garbage"));
		doFilter(garbage);
		assertNull(sessionUser(garbage));
	}
}
