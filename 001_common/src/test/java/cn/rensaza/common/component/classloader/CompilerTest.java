/*
 * Checks Compiler against a temporary web root: sources are written under WEB-INF/src, a good
 * class is compiled and loaded through TxnClassFactory, and a class with a syntax error must fail
 * with error code 103201.
 */
package cn.rensaza.common.component.classloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.component.util.FileUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompilerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The class is compiled into the web root's WEB-INF/classes, where TxnClassFactory loads it from. */
	@Test
	public void classCompiledAndLoaded() throws Exception {
		PluginCollection.getInstance().loadModules();
		File root = tmp.getRoot();
		String src = root.getPath() + "/WEB-INF/src/cn/rensaza/demo/";
		// Hello has a nested Inner class, so compiling it yields two class files, Hello and
		// Hello$Inner, which the length check of 2 counts.
		FileUtil.saveFile(src + "Hello.java", "package cn.rensaza.demo; public class Hello {"
				+ " public String toString() { return \"hello \" + new Inner(); }"
				+ " static class Inner { public String toString() { return \"world\"; } } }");
		// The field declaration has no name, so this source cannot compile.
		FileUtil.saveFile(src + "Bad.java", "package cn.rensaza.demo; public class Bad { int }");
		// a test runs without a web root: give Config one
		Field rootPath = Config.class.getDeclaredField("rootPath");
		rootPath.setAccessible(true);
		// Written by reflection; $HOME in the source path set next is expected to stand for this
		// root, so the compiler reads the folder filled above.
		rootPath.set(Config.getInstance(), root.getPath());
		Config.getInstance().setSourcePath("$HOME/WEB-INF/src");
		try {
			Compiler compiler = Compiler.getInstance();
			compiler.compileJavaBean("cn.rensaza.demo.Hello");
			assertEquals(2, compiler.getDepandClassFile("cn.rensaza.demo.Hello").length);
			// "hello world" shows the loaded class really uses its compiled Inner class.
			assertEquals("hello world", TxnClassFactory.getInstance().getObject(this, "cn.rensaza.demo.Hello").toString());
			try {
				compiler.compileJavaBean("cn.rensaza.demo.Bad");
				fail();
			} catch (TxnException e) {
				assertEquals("103201", e.getErrCode());
			}
		} finally {
			// Both settings are reset even on failure so later tests in the same JVM see no web
			// root.
			rootPath.set(Config.getInstance(), null);
			Config.getInstance().setSourcePath(null);
		}
	}
}
