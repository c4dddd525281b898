/*
 * Runs a copy of the packaged web app in Jetty with extra modules: start builds a zip module
 * demo.jar and a DES-encoded secret.sar from test sources, compiles the hot classes straight into
 * WEB-INF/classes, switches the config to development mode and starts the server on a free port.
 * The tests call its URLs over HTTP and share root, server and port set in start, while stop shuts
 * Jetty down and deletes the copy. corruptSarStopsStartWithItsError builds its own separate copy
 * and server.
 */
package cn.rensaza.common.component.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.security.DES;
import cn.rensaza.common.component.xml.dtd.plugin.SaxDtdDocument;
import cn.rensaza.common.web.WebTestSupport;
import cn.rensaza.common.web.txn.WebAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.tools.ToolProvider;

import org.apache.log4j.Logger;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>Description: 在Jetty中运行打包后Web目录的副本，副本的modules目录中放入测试时编译打包的jar模块和加密的sar模块</p>
 * 模块的源文件和配置在测试资源module/下；开发模式(start-mode=development)下检查WEB-INF/classes中类文件的变化。
 */
public class ModuleIT
{
	/**
	 * Must already exist when the tests run, since copyWebRoot walks it for each copy.
	 */
	private static final File WAR = new File("target/001_common-1.0-SNAPSHOT");

	private static File root;

	private static Server server;

	private static int port;

	@BeforeClass
	public static void start() throws Exception
	{
		root = copyWebRoot();
		File modules = new File(root, "WEB-INF/classes/modules");
		Files.write(new File(modules, "demo.jar").toPath(), archive("demo"));
		// Same zip layout as the jar module, encoded with DES.getInstance() before it is written.
		Files.write(new File(modules, "secret.sar").toPath(), DES.getInstance().encode(archive("secret")));
		// Written as loose classes rather than a module, so changedClassIsReloaded can overwrite a
		// class file in place.
		compile(source("hot"), new File(root, "WEB-INF/classes"));
		File config = new File(root, "WEB-INF/rensaza-config.xml");
		String text = new String(Files.readAllBytes(config.toPath()), "UTF-8");
		// Only an exact start-mode="runtime" attribute is replaced; any other spelling leaves the
		// file unchanged.
		Files.write(config.toPath(), text.replace("start-mode=\"runtime\"", "start-mode=\"development\"").getBytes("UTF-8"));
		// false lets a failing web app start without server.start() throwing.
		server = server(root, false);
		server.start();
		// Jetty was given port 0, so the real port is read back from the first connector.
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
		delete(root);
	}

	private static void delete(File dir) throws IOException
	{
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			// Reverse order puts each path after its contents, so files and subfolders are deleted
			// before the folder that holds them, which Files.delete requires.
			for (Path file : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
				Files.delete(file);
			}
		}
	}

	/** Web目录的副本 */
	private static File copyWebRoot() throws IOException
	{
		final Path dest = Files.createTempDirectory("module-web");
		try (Stream<Path> files = Files.walk(WAR.toPath())) {
			// Files.walk lists a folder before its contents, so each target folder exists before
			// files are copied into it.
			for (Path file : files.collect(Collectors.toList())) {
				Path target = dest.resolve(WAR.toPath().relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
		return dest.toFile();
	}

	private static Server server(File webRoot, boolean throwUnavailable)
	{
		Server jetty = new Server(0);
		// Puts AnnotationConfiguration before JettyWebXmlConfiguration so annotations in the web
		// app are processed on start.
		Configuration.ClassList.setServerDefault(jetty).addBefore(
				JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
		WebAppContext context = new WebAppContext(webRoot.getPath(), "/");
		// When true, a web app start failure is thrown out of server.start().
		context.setThrowUnavailableOnStartupException(throwUnavailable);
		jetty.setHandler(context);
		return jetty;
	}

	/** 测试资源module/下的一个目录 */
	private static File source(String name) throws Exception
	{
		// toURI and File work only while the resource is a folder on disk, not inside a jar.
		return new File(ModuleIT.class.getResource("/module/" + name).toURI());
	}

	private static String location(Class clazz) throws Exception
	{
		// Path of the jar or folder the class was loaded from.
		return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	/** 编译目录下的全部.java文件 */
	private static void compile(File dir, File classes) throws Exception
	{
		List<String> args = new ArrayList<String>();
		args.add("-encoding");
		args.add("UTF-8");
		args.add("-d");
		args.add(classes.getPath());
		args.add("-cp");
		// The class path covers the framework classes, the DTD plugin, the servlet API and log4j,
		// taken from where the running JVM found them.
		args.add(location(WebAction.class) + File.pathSeparator + location(SaxDtdDocument.class) + File.pathSeparator
				+ location(HttpServletRequest.class) + File.pathSeparator + location(Logger.class));
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			for (Path file : files.collect(Collectors.toList())) {
				if (file.toString().endsWith(".java")) args.add(file.toString());
			}
		}
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// null in and out use the defaults and compiler errors go to err, whose text becomes the
		// assertion message when rc is not 0.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, err, args.toArray(new String[0]));
		assertEquals(err.toString(), 0, rc);
	}

	/** 编译模块的源文件，和其它文件一起打成zip包 */
	private static byte[] archive(String name) throws Exception
	{
		File dir = source(name);
		File classes = Files.createTempDirectory("module-classes").toFile();
		compile(dir, classes);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(data)) {
			// Non-Java files from the source folder and compiled classes from the temp folder go
			// into one zip, each named relative to its own base.
			for (File base : new File[] { dir, classes }) {
				try (Stream<Path> files = Files.walk(base.toPath())) {
					for (Path file : files.collect(Collectors.toList())) {
						if (Files.isDirectory(file) || file.toString().endsWith(".java")) continue;
						// Backslashes become '/' so entry names use '/' whatever the file
						// separator.
						zip.putNextEntry(new ZipEntry(base.toPath().relativize(file).toString().replace('\\', '/')));
						zip.write(Files.readAllBytes(file));
						zip.closeEntry();
					}
				}
			}
		}
		return data.toByteArray();
	}

	private static String call(String path, String sessionId) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		if (sessionId != null) conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
		// getInputStream throws for error statuses, so 400 and above read the error stream; the
		// body is decoded as GBK.
		Scanner in = new Scanner(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream(), "GBK");
		// \A as delimiter makes the whole body one token; an empty body gives "".
		return in.useDelimiter("\\A").hasNext() ? in.next() : "";
	}

	@Test
	public void jarAndSarModulesAreDeployedAndTheirActionsAnswer() throws Exception
	{
		String page = call("/txnDEMO01.do", null);
		assertTrue(page, page.contains("<span id=\"message\">jar模块:ModuleClassLoader</span>"));
		page = call("/txnSAR01.do", null);
		assertTrue(page, page.contains("<span id=\"message\">sar模块:ModuleClassLoader</span>"));
		// With codetype order_status the page is expected to list the status 已确认.
		page = call("/txnDEMO02.do?select-key:codetype=order_status", null);
		assertTrue(page, page.contains("<li>已确认</li>"));
		// The jar module is expected to be unpacked into modules/demo, and module.xml to record
		// both deployed files by name.
		assertTrue(new File(root, "WEB-INF/classes/modules/demo/readme.txt").isFile());
		String list = new String(Files.readAllBytes(new File(root, "WEB-INF/classes/modules/module.xml").toPath()), "UTF-8");
		assertTrue(list, list.contains("filename=\"demo.jar\"") && list.contains("filename=\"secret.sar\""));
	}

	@Test
	public void userHandlersOfModuleAnswerThroughFreezeMainAndLogService() throws Exception
	{
		String page = call("/freeze.main?txn-code=demo-public", null);
		// The whole body is the handler's reply naming the handler, the plugin class and the DTD
		// document class.
		assertEquals("handler=demo-public;plugin=cn.rensaza.demo.DemoPlugin;dtd=" + SaxDtdDocument.class.getName(), page);
		page = call("/freeze.log?txn-code=demo-log", null);
		assertTrue(page, page.startsWith("handler=demo-log;"));
		// Without a session the private handler answers with the sign-in page.
		page = call("/freeze.main?txn-code=demo-private", null);
		assertTrue(page, page.contains("用户签到"));
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port
				+ "/txn999999.do?username=admin&password=admin").openConnection();
		// The session id comes from the cookie set by the sign-in transaction and is sent with the
		// next call.
		String session = WebTestSupport.cookie(conn, "JSESSIONID");
		page = call("/freeze.main?txn-code=demo-private", session);
		assertTrue(page, page.startsWith("handler=demo-private;"));
	}

	@Test
	public void changedClassIsReloaded() throws Exception
	{
		String page = call("/txnHOT01.do", null);
		assertTrue(page, page.contains("<span id=\"message\">版本1</span>"));
		File src = new File(Files.createTempDirectory("hot").toFile(), "HotAction.java");
		// The new source differs from the loaded one only in its message text.
		String text = new String(Files.readAllBytes(new File(source("hot"), "cn/rensaza/hot/HotAction.java").toPath()), "UTF-8");
		Files.write(src.toPath(), text.replace("版本1", "版本2").getBytes("UTF-8"));
		File classes = Files.createTempDirectory("hot-classes").toFile();
		compile(src.getParentFile(), classes);
		// 开发模式下3秒检查一次类文件
		Thread.sleep(3100);
		// The class file is replaced only after waiting past one check period, so the next call
		// should run the recompiled class.
		Files.copy(new File(classes, "cn/rensaza/hot/HotAction.class").toPath(),
				new File(root, "WEB-INF/classes/cn/rensaza/hot/HotAction.class").toPath(), StandardCopyOption.REPLACE_EXISTING);
		page = call("/txnHOT01.do", null);
		assertTrue(page, page.contains("<span id=\"message\">版本2</span>"));
	}

	@Test
	public void corruptSarStopsStartWithItsError() throws Exception
	{
		File web = copyWebRoot();
		// Plain text under a .sar name cannot be decoded, which should stop the web app from
		// starting.
		Files.write(new File(web, "WEB-INF/classes/modules/broken.sar").toPath(), "not a module".getBytes("UTF-8"));
		// true so the startup failure reaches broken.start() and the catch below.
		Server broken = server(web, true);
		try {
			broken.start();
			fail();
		} catch (Exception e) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			// 100212: 解密时数据块长度错误
			assertTrue(trace.toString(), trace.toString().contains("100212") && trace.toString().contains("broken.sar"));
		} finally {
			// Stopped and deleted in finally even when start fails, so no extra server or folder
			// is left behind.
			broken.stop();
			delete(web);
		}
	}
}
