/*
 * Tests FileUtil path rules with and without a web root, plus writing, appending, deleting,
 * zip-entry reading and file name formatting. webRootRules builds a fake web application in a
 * temporary folder and loads Config and FileUtil again through a separate class loader. It calls
 * them by reflection, so their static state does not touch the copies the other tests use, which
 * see no web root. The other tests call FileUtil directly and check its class-path fallbacks and
 * error codes.
 */
package cn.rensaza.common.component.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Config finds the web root through FileUtil while it is still being built, and the path rules use that root. */
	@Test
	public void webRootRules() throws Exception {
		// The space in the folder name makes the class path URL carry "%20", which Config has to
		// decode to find the root.
		File root = new File(tmp.getRoot(), "web root");
		new File(root, "WEB-INF/classes/modules").mkdirs();
		new File(root, "WEB-INF/lib").mkdirs();
		new File(root, "WEB-INF/lib/a.jar").createNewFile();
		new File(root, "WEB-INF/struts").mkdirs();
		new File(root, "WEB-INF/struts/b.xml").createNewFile();
		new File(root, "WEB-INF/struts/a.xml").createNewFile();
		new File(root, "WEB-INF/struts/c.dtd").createNewFile();
		// The parent given below is the system loader's parent, so the application class path is
		// left out and only these entries are visible: WEB-INF/classes comes first, then the jars
		// or folders holding Config, log4j and Xerces.
		URL[] urls = { new File(root, "WEB-INF/classes").toURI().toURL(), location(Config.class),
				location(org.apache.log4j.Logger.class), location(org.apache.xerces.parsers.DOMParser.class) };
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader); // log4j loads its appenders through it
		Class config = loader.loadClass(Config.class.getName());
		try {
			// getInstance runs Config's setup while the context loader is swapped in; the finally
			// block restores the old loader even if setup throws, so later tests are not affected.
			config.getMethod("getInstance").invoke(null);
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
		// FileUtil is loaded through the same loader so it shares the web root that the isolated
		// Config found.
		Class util = loader.loadClass(FileUtil.class.getName());
		// On Windows getAbsolutePath uses backslashes, while Config and FileUtil return forward
		// slashes.
		String r = root.getAbsolutePath().replace('\\', '/');

		assertEquals(r, config.getMethod("getRootPath").invoke(null));
		assertTrue(((String) config.getMethod("getLibPath").invoke(null)).endsWith(r + "/WEB-INF/lib/a.jar"));
		Method fullName = util.getMethod("getFullName", String.class);
		// A trailing slash in the request is kept in the result.
		assertEquals(r + "/WEB-INF/struts/", fullName.invoke(null, "/WEB-INF/struts/"));
		// "/classes/..." is mapped under WEB-INF, and "$resource" below maps to WEB-INF/online.
		assertEquals(r + "/WEB-INF/classes/config/txn/plugin.xml", fullName.invoke(null, "/classes/config/txn/plugin.xml"));
		assertEquals(r + "/WEB-INF/online/trace/log.warn.html", fullName.invoke(null, "$resource/trace/log.warn.html"));
		// A path under none of the known prefixes comes back unchanged.
		assertEquals("/data/x.xml", fullName.invoke(null, "/data/x.xml"));
		Method list = util.getMethod("getFileList", String.class, String.class);
		// Only .xml files are listed, in name order, although b.xml was created before a.xml;
		// c.dtd is left out.
		assertArrayEquals(new String[] { "a.xml", "b.xml" }, (String[]) list.invoke(null, "/WEB-INF/struts/", "xml"));
		// A folder that does not exist gives null rather than an empty array.
		assertNull(list.invoke(null, "/WEB-INF/none/", "xml"));
		// the DES key ships in the jar, not under WEB-INF/classes
		assertTrue(((String) util.getMethod("readFile", String.class).invoke(null, "/classes/cn/rensaza/common/component/security/des.key")).length() > 0);
	}

	@Test
	public void noWebRoot() throws Exception {
		// In the test's own class loader no web root is found, so every path that needs one
		// resolves to null.
		assertNull(Config.getRootPath());
		assertNull(FileUtil.getFullName("/WEB-INF/struts/"));
		assertNull(FileUtil.getFileList("/WEB-INF/struts/", "xml"));
		// Opening a web-root file for appending without a web root fails with FILE12.
		assertErrCode("FILE12", "/WEB-INF/online/logger/rensaza.business.log");
		// readers fall back to the class path
		InputStream is = FileUtil.getResourceAsStream("/WEB-INF/classes/cn/rensaza/common/component/security/des.key");
		assertTrue(FileUtil.readFile(is).length > 0);
		FileUtil.closeInputStream(is);
		assertTrue(FileUtil.readFile("/classes/cn/rensaza/common/component/security/des.key").length() > 0);
		try {
			// A file missing from the class path as well fails with FILE01.
			FileUtil.getResourceAsStream("/classes/config/none.xml");
			fail();
		} catch (TxnException e) {
			assertEquals("FILE01", e.getErrCode());
		}
	}

	@Test
	public void writeAppendDelete() throws Exception {
		String dir = tmp.getRoot().getPath() + "/a";
		String name = dir + "/b/c.txt";
		// The folders a and a/b do not exist yet, so saveFile has to create them.
		FileUtil.saveFile(name, "中文", "UTF-8");
		FileOutputStream os = FileUtil.openAppendFile(name);
		os.write('!');
		FileUtil.closeOutputStream(os);
		// "中文" is six bytes in UTF-8, so the appended '!' must come after all six for the text to
		// decode correctly.
		assertEquals("中文!", new String(FileUtil.readFile(FileUtil.getResourceAsStream(name)), "UTF-8"));
		// The folder still holds a/b/c.txt, so the delete has to remove non-empty folders.
		FileUtil.deleteFile(dir);
		assertFalse(FileUtil.exists(dir));
		// Deleting a path that no longer exists must not throw.
		FileUtil.deleteFile(dir);
		FileUtil.createPath(dir);
		assertTrue(new File(dir).isDirectory());
	}

	/** Module archives are read one entry at a time, so readFile must not close the stream. */
	@Test
	public void readZipEntries() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		zos.putNextEntry(new ZipEntry("a"));
		zos.write("one".getBytes());
		zos.putNextEntry(new ZipEntry("b"));
		zos.write("two".getBytes());
		// Closing the zip stream writes the central directory, so the bytes form a complete
		// archive.
		zos.close();
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bos.toByteArray()));
		zin.getNextEntry();
		// ZipInputStream reports the end of each entry as end of stream, so readFile returns just
		// "one" and leaves the stream open for the next entry.
		assertEquals("one", new String(FileUtil.readFile(zin)));
		zin.getNextEntry();
		assertEquals("two", new String(FileUtil.readFile(zin)));
	}

	@Test
	public void formatFileName() {
		// The leading slash before the drive letter and the trailing slash are dropped, and "%20"
		// becomes a space.
		assertEquals("C:/my app/web", FileUtil.formatFileName("/C:/my%20app/web/"));
	}

	/**
	 * Gives the jar or class folder a class was loaded from, so the isolated loader can see that
	 * class's code.
	 */
	private static URL location(Class c) {
		return c.getProtectionDomain().getCodeSource().getLocation();
	}

	/**
	 * Fails unless openAppendFile throws a TxnException carrying exactly this code.
	 */
	private static void assertErrCode(String code, String fileName) {
		try {
			FileUtil.openAppendFile(fileName);
			fail();
		} catch (TxnException e) {
			assertEquals(code, e.getErrCode());
		}
	}
}
