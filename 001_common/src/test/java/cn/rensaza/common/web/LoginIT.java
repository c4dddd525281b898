/*
 * Integration tests for login, session, single sign-on token, logout and repeated submission. A
 * user unique to this run is inserted in start and deleted in removeUser. The public transaction
 * PUBLIC_ACTION shows the user it runs as, and userOf reads that name from the page. The tests
 * compare it against USER or public after each login path, with token-only requests sending
 * SSOTOKEN alone, without JSESSIONID.
 */
package cn.rensaza.common.web;

import static cn.rensaza.common.web.WebTestSupport.call;
import static cn.rensaza.common.web.WebTestSupport.cookie;
import static cn.rensaza.common.web.WebTestSupport.login;
import static cn.rensaza.common.web.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Scanner;

import javax.crypto.Cipher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>Description: 签到、Session、单点登录令牌SSOTOKEN、签退和重复提交，通过HTTP测试；操作员是测试时增加的新用户</p>
 */
public class LoginIT
{
	/**
	 * The timestamp keeps the user name unique to this run, and the password is derived from it.
	 */
	private static final String USER = "u" + System.currentTimeMillis();

	private static final String PASSWORD = "p" + USER;

	/** 公开交易：显示运行交易的用户 */
	private static final String PUBLIC_ACTION = "/txn300001.do";

	@BeforeClass
	public static void start() throws Exception
	{
		WebTestSupport.start();
		// The user row is written directly with status 1, so login goes through the real check
		// against sys_user.
		update("insert into sys_user (user_name, password, oper_name, status) values (?, ?, '测试', '1')", USER, PASSWORD);
	}

	@AfterClass
	public static void removeUser() throws Exception
	{
		update("delete from sys_user where user_name = ?", USER);
	}

	/**
	 * values are bound as strings to the placeholders in order.
	 */
	private static void update(String sql, String... values) throws Exception
	{
		Connection conn = WebTestSupport.database();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int ii = 0; ii < values.length; ii++) {
				ps.setString(ii + 1, values[ii]);
			}
			ps.executeUpdate();
		}
		finally {
			conn.close();
		}
	}

	/** 签到，返回令牌SSOTOKEN */
	private static String loginToken() throws IOException
	{
		// A null session logs in from scratch. The token is read from the SSOTOKEN cookie set by
		// the login response.
		HttpURLConnection conn = open("/txn999999.do", null, "username", USER, "password", PASSWORD);
		assertEquals(200, conn.getResponseCode());
		return cookie(conn, "SSOTOKEN");
	}

	/** 只带cookie SSOTOKEN的请求 */
	private static String callWithToken(String path, String token) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(WebTestSupport.host() + path).openConnection();
		// Only the SSOTOKEN cookie is sent, so any login has to come from the token.
		conn.setRequestProperty("Cookie", "SSOTOKEN=" + token);
		return new Scanner(conn.getInputStream(), "GBK").useDelimiter("\\A").next();
	}

	private static String userOf(String page)
	{
		int ptr = page.indexOf("<span id=\"user\">");
		// 16 is the length of the opening span tag. When the tag is absent, the whole page is
		// returned so that a failed assertEquals shows it.
		return ptr < 0 ? page : page.substring(ptr + 16, page.indexOf("</span>", ptr));
	}

	@Test
	public void loginSetsSessionAndSsoToken() throws Exception
	{
		HttpURLConnection conn = open("/txn999999.do", null, "username", USER, "password", PASSWORD);
		String page = new Scanner(conn.getInputStream(), "GBK").useDelimiter("\\A").next();
		assertTrue(page, page.contains("欢迎 " + USER));
		assertTrue(cookie(conn, "SSOTOKEN").startsWith("rensaza!"));
		// 页面脚本读不到单点登录令牌
		assertTrue(conn.getHeaderFields().get("Set-Cookie").stream().anyMatch(c -> c.startsWith("SSOTOKEN=") && c.contains("HttpOnly")));
		// The session cookie from the same response is enough to run the public action as USER.
		assertEquals(USER, userOf(call(PUBLIC_ACTION, cookie(conn, "JSESSIONID"))));
	}

	@Test
	public void ssoTokenAloneLogsIn() throws Exception
	{
		String token = loginToken();
		assertEquals(USER, userOf(callWithToken(PUBLIC_ACTION, token)));
		// The token is also accepted as an SSOTOKEN request parameter.
		assertEquals(USER, userOf(call(PUBLIC_ACTION, null, "SSOTOKEN", token)));
	}

	@Test
	public void forgedOrForeignTokenRefused() throws Exception
	{
		// 令牌数据用另一个密钥加密：别名是本系统的证书时解不开，别名是不信任的域时没有证书
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A fresh 2048-bit key pair, so no certificate on the server matches it.
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
		StringBuilder hex = new StringBuilder();
		// The payload is encrypted with the new private key and sent as upper-case hex after an
		// alias and "!".
		for (byte b : cipher.doFinal(("127.0.0.1!999999!" + USER).getBytes())) {
			hex.append(String.format("%02X", b));
		}
		String page = callWithToken(PUBLIC_ACTION, "rensaza!" + hex);
		assertTrue(page, page.contains("用户签到") && page.contains("解密数据时错误"));
		page = callWithToken(PUBLIC_ACTION, "other!" + hex);
		assertTrue(page, page.contains("用户签到") && page.contains("服务器证书[other]不存在"));
	}

	@Test
	public void protectedActionWithoutLoginGivesLoginPage() throws Exception
	{
		// A protected transaction without a session shows the login page.
		String page = call("/txn100001.do", null);
		assertTrue(page, page.contains("用户签到") && page.contains("用户还没有签到"));
	}

	@Test
	public void publicActionRunsAsPublic() throws Exception
	{
		assertEquals("public", userOf(call(PUBLIC_ACTION, null)));
	}

	@Test
	public void failedLoginInvalidatesSession() throws Exception
	{
		String session = login(USER, PASSWORD);
		// An empty user name fails and the session falls back to public. A wrong password does the
		// same on a fresh login.
		assertTrue(call("/txn999999.do", session, "username", "", "password", PASSWORD).contains("用户还没有签到"));
		assertEquals("public", userOf(call(PUBLIC_ACTION, session)));
		session = login(USER, PASSWORD);
		assertTrue(call("/txn999999.do", session, "username", USER, "password", "x").contains("没有找到记录"));
		assertEquals("public", userOf(call(PUBLIC_ACTION, session)));
	}

	@Test
	public void logoutEndsSession() throws Exception
	{
		String session = login(USER, PASSWORD);
		HttpURLConnection conn = open("/txn999998.do", session);
		// Logout sets the SSOTOKEN cookie to an empty value, and the old session no longer counts
		// as logged in.
		assertEquals("", cookie(conn, "SSOTOKEN"));
		assertTrue(new Scanner(conn.getInputStream(), "GBK").useDelimiter("\\A").next().contains("您已经签退"));
		assertTrue(call("/txn100001.do", session).contains("用户还没有签到"));
	}

	@Test
	public void repeatedFlowNoGivesAuth02() throws Exception
	{
		String session = login(USER, PASSWORD);
		// Flow numbers 1 to 3 are accepted in increasing order.
		for (int ii = 1; ii <= 3; ii++) {
			assertEquals(USER, userOf(call(PUBLIC_ACTION, session, "inner-flag:flowno", String.valueOf(ii))));
		}
		// 比上一个流水号更早、仍在保存的16个流水号中，是重复提交
		String page = call(PUBLIC_ACTION, session, "inner-flag:flowno", "1");
		assertTrue(page, page.contains("<span id=\"error-code\">AUTH02</span>"));
		// 乱序提交(5之后是4)后，再交保存着的5也是重复提交
		assertEquals(USER, userOf(call(PUBLIC_ACTION, session, "inner-flag:flowno", "5")));
		assertEquals(USER, userOf(call(PUBLIC_ACTION, session, "inner-flag:flowno", "4")));
		page = call(PUBLIC_ACTION, session, "inner-flag:flowno", "5");
		assertTrue(page, page.contains("<span id=\"error-code\">AUTH02</span>"));
	}
}
