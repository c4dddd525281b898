/*
 * Builds a real CVS repository with the cvs command line, importing a.txt and committing it twice.
 * It then drives CVSClient against that repository: checkout by revision and at head, history,
 * listing, and a diff between revisions.
 */
package cn.rensaza.common.component.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.context.Recordset;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs the cvs program. */
public class CVSClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checkoutHistoryAndCompare() throws Exception {
		String repo = tmp.getRoot().getPath() + "/repo";
		File imp = tmp.newFolder("import");
		File wc = tmp.newFolder("wc");
		// Every cvs call goes through Command.execCommand; the calls given a folder run inside it,
		// as import, checkout and commit need.
		Command.execCommand("cvs -d " + repo + " init");
		FileUtil.saveFile(imp.getPath() + "/a.txt", "one\n");
		Command.execCommand("cvs -Q -d " + repo + " import -m init mod vendor start", imp);
		Command.execCommand("cvs -Q -d " + repo + " checkout mod", wc);
		File a = new File(wc, "mod/a.txt");
		FileUtil.saveFile(a.getPath(), "one\ntwo\n");
		Command.execCommand("cvs -Q commit -m second a.txt", a.getParentFile());
		FileUtil.saveFile(a.getPath(), "one\ntwo\nthree\n");
		Command.execCommand("cvs -Q commit -m third a.txt", a.getParentFile());

		PluginCollection.getInstance().loadModules();
		CVSClient cvs = CVSClient.getInstance(repo);
		cvs.setLocalPath(tmp.newFolder("local").getPath());
		cvs.open();
		// Revision 1.2 is the first commit after the import, so it holds two lines.
		String file = cvs.checkout("mod/a.txt", "1.2", false);
		assertEquals("one\ntwo\n", FileUtil.readFile(file));
		try {
			// The local copy exists now; with false the checkout is refused with FILE10, while
			// with true the same path comes back, overwritten by head revision 1.3.
			cvs.checkout("mod/a.txt", false);
			fail();
		} catch (TxnException e) {
			assertEquals("FILE10", e.getErrCode());
		}
		assertEquals(file, cvs.checkout("mod/a.txt", true));
		assertEquals("one\ntwo\nthree\n", FileUtil.readFile(file));

		Recordset history = cvs.history("mod");
		// The history has four rows, with the latest commit first.
		assertEquals(4, history.size());
		assertEquals("mod/a.txt", history.get(0).getValue("name"));
		assertEquals("1.3", history.get(0).getValue("version"));
		assertEquals("third", history.get(0).getValue("comment"));
		assertEquals("1.3", cvs.list("mod").get(0).getValue("version"));
		// The diff marks an unchanged line with a leading space and the added line with +.
		assertTrue(cvs.compare("mod/a.txt", "1.2", "1.3").contains("\n two\n+three\n"));
		cvs.close();
	}
}
