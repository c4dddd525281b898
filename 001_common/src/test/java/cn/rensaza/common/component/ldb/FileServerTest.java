/*
 * Exercises FileServer in a temporary folder: three files are written to database db1, read back,
 * browsed by name prefix, and one is deleted.
 */
package cn.rensaza.common.component.ldb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.PluginCollection;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileSavedReadListedAndDeleted() throws Exception {
		PluginCollection.getInstance().loadModules();
		FileServer fs = FileServer.getInstance(tmp.getRoot().getPath(), "db1");
		fs.write("a1.txt", "one".getBytes());
		fs.write("a2.txt", "two".getBytes());
		fs.write("b.txt", "three".getBytes());
		// The database name becomes a subfolder of the given path.
		assertTrue(new File(tmp.getRoot(), "db1/b.txt").isFile());
		assertEquals("two", new String(fs.read("a2.txt")));

		// Prefix "a" matches a1.txt and a2.txt but not b.txt, so after those two getNext returns
		// null.
		assertEquals("a1.txt", fs.getFirst("a").getFileName());
		assertEquals("two", new String(fs.getNext().getData()));
		assertNull(fs.getNext());

		fs.delete("a1.txt");
		try {
			fs.read("a1.txt");
			fail();
		} catch (TxnException e) {
			// Reading the deleted file must fail with FILE01.
			assertEquals("FILE01", e.getErrCode());
		}
		fs.release();
	}
}
