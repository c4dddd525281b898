/*
 * Runs the packaged web directory in an embedded Jetty on a free port, at most once per JVM, and
 * gives tests HTTP helpers against it. start tees standard output while the server starts so the
 * startup log can be checked afterwards. Requests go out through open, and call reads the answer.
 * login posts credentials and takes the JSESSIONID from Set-Cookie. browser returns a HtmlUnit
 * client that reuses that session and collects alert texts. database connects straight to the
 * application's database.
 */
package cn.rensaza.common.web;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Scanner;

import javax.naming.Context;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.htmlunit.CollectingAlertHandler;
import org.htmlunit.WebClient;
import org.htmlunit.util.Cookie;

/**
 * <p>Description: 集成测试共用：在Jetty中启动打包后的Web目录(每个JVM一次)，通过HTTP调用；数据库由scripts/mariadb.sh准备</p>
 */
public class WebTestSupport
{
	/**
	 * Relative to the working directory, so tests must run from the module directory after
	 * packaging.
	 */
	public static final File WEB_ROOT = new File("target/001_common-1.0-SNAPSHOT");

	/** 启动期间控制台的输出(日志没有配置路径时输出到控制台，编码GBK) */
	public static String startLog;

	/**
	 * Non-null once started. start checks it to return early.
	 */
	private static Server server;

	/**
	 * Set only after the server starts. host() gives port 0 before that.
	 */
	private static int port;

	/** 启动应用，已经启动时直接返回 */
	public static synchronized void start() throws Exception
	{
		// Synchronized together with this check, so concurrent callers still start only one
		// server.
		if (server != null) {
			return;
		}
		final PrintStream stdout = System.out;
		final ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Tees every byte to the real console and to the buffer. Autoflush keeps the console
		// output in step.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b)
			{
				stdout.write(b);
				console.write(b);
			}
		}, true));
		// 应用服务器的JNDI由替身(stubs模块)代替，remote-ejb容器经它取交易代理
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "cn.rensaza.common.stubs.StubContextFactory");
		// Port 0 lets the operating system pick a free port. The real port is read from the
		// connector after start.
		server = new Server(0);
		// Annotation scanning is added before jetty-web.xml processing, so annotated servlets and
		// listeners in the web app are registered.
		Configuration.ClassList.setServerDefault(server).addBefore(
				JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
		server.setHandler(new WebAppContext(WEB_ROOT.getPath(), "/"));
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// Decoded as GBK because the application's console log uses that encoding.
		startLog = new String(console.toByteArray(), "GBK");
		// Restores the original stream once startup is over, so later output is not buffered.
		System.setOut(stdout);
	}

	/** 应用的地址，如http://localhost:port */
	public static String host()
	{
		return "http://localhost:" + port;
	}

	/** 打开请求，有参数时按GBK编码POST */
	public static HttpURLConnection open(String path, String sessionId, String... params) throws IOException
	{
		// Adds the session as a JSESSIONID cookie when given. With no parameters the request stays
		// a GET.
		HttpURLConnection conn = (HttpURLConnection) new URL(host() + path).openConnection();
		if (sessionId != null) conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
		if (params.length > 0) {
			StringBuilder body = new StringBuilder();
			// params must hold name/value pairs. An odd count throws on params[ii + 1].
			for (int ii = 0; ii < params.length; ii += 2) {
				body.append(ii == 0 ? "" : "&").append(URLEncoder.encode(params[ii], "GBK"))
					.append('=').append(URLEncoder.encode(params[ii + 1], "GBK"));
			}
			conn.setDoOutput(true);
			// URLEncoder output is pure ASCII, so the ISO-8859-1 bytes carry the GBK
			// percent-escapes unchanged.
			conn.getOutputStream().write(body.toString().getBytes("ISO-8859-1"));
		}
		return conn;
	}

	/** 应答的内容 */
	public static String call(String path, String sessionId, String... params) throws IOException
	{
		HttpURLConnection conn = open(path, sessionId, params);
		// For status 400 and above the body is read from the error stream, so error pages can be
		// asserted like normal pages.
		Scanner in = new Scanner(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream(), "GBK");
		// The \A delimiter makes the whole body one token. An empty body gives an empty string
		// instead of an exception.
		return in.useDelimiter("\\A").hasNext() ? in.next() : "";
	}

	/** 签到，返回Session标识 */
	public static String login(String user, String password) throws IOException
	{
		HttpURLConnection conn = open("/txn999999.do", null, "username", user, "password", password);
		// A successful sign-on page greets the user by name. Otherwise the assertion fails before
		// the cookie is read.
		assertTrue(new Scanner(conn.getInputStream(), "GBK").useDelimiter("\\A").next().contains("欢迎 " + user));
		return cookie(conn, "JSESSIONID");
	}

	/** 直接连接应用的数据库(scripts/mariadb.sh建立；地址可用系统属性rensaza.jdbc.url改变) */
	public static Connection database() throws SQLException
	{
		// The credentials are fixed. Only the URL can be changed through the system property.
		return DriverManager.getConnection(
				System.getProperty("rensaza.jdbc.url", "jdbc:mariadb://localhost:3306/rensaza"), "rensaza", "rensaza");
	}

	/** 带这个Session的浏览器(HtmlUnit，执行页面的脚本)，提示框的文字依次放进alerts */
	public static WebClient browser(String sessionId, List<String> alerts)
	{
		WebClient browser = new WebClient();
		// CSS is off because the tests only need the page scripts.
		browser.getOptions().setCssEnabled(false);
		browser.setAlertHandler(new CollectingAlertHandler(alerts));
		// Domain localhost matches host(), so every request from this browser carries the session.
		browser.getCookieManager().addCookie(new Cookie("localhost", "JSESSIONID", sessionId));
		return browser;
	}

	/** 应答的Set-Cookie中名为name的cookie的值(签到时有JSESSIONID和SSOTOKEN)，没有时是null */
	public static String cookie(HttpURLConnection conn, String name)
	{
		List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
		// Takes the first cookie whose text starts with name=. A missing header gives null.
		for (int ii = 0; cookies != null && ii < cookies.size(); ii++) {
			String cookie = cookies.get(ii);
			if (cookie.startsWith(name + "=")) {
				int end = cookie.indexOf(';');
				// Cuts at the first semicolon, e.g. "JSESSIONID=abc; Path=/" gives "abc". Without
				// attributes the value runs to the end.
				return cookie.substring(name.length() + 1, end < 0 ? cookie.length() : end);
			}
		}
		return null;
	}
}
