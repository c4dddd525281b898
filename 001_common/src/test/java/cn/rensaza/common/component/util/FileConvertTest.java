/*
 * Writes a small Java source file and turns it into HTML with FileConvert.
 */
package cn.rensaza.common.component.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rensaza.common.component.plugin.PluginCollection;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileConvertTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void javaFileShownAsHtml() throws Exception {
		PluginCollection.getInstance().loadModules();
		File file = tmp.newFile("A.java");
		FileUtil.saveFile(file.getPath(), "// 说明 <a>\npublic class A { String s = \"x<y\"; }", "UTF-8");

		// With "true" the result is only a pre block. The comment, each keyword and the string
		// literal sit in their own font tag, and <, > and quotes are escaped as entities.
		String html = FileConvert.getInstance().java2HTML(file.getPath(), "UTF-8", "true");
		assertEquals("<pre><font color='#3f7f5f'>// 说明 &lt;a&gt;</font>\n"
				+ "<font color='#7f0055'><b>public</b></font> <font color='#7f0055'><b>class</b></font> A {"
				+ " String s = <font color='#2a00ff'>&quot;x&lt;y&quot;</font>; }</pre>", html);
		// With null a whole HTML page comes back, titled with the file's path.
		html = FileConvert.getInstance().java2HTML(file.getPath(), "UTF-8", null);
		assertTrue(html.startsWith("<html>") && html.contains("<title>" + file.getPath() + "</title>"));
	}
}
