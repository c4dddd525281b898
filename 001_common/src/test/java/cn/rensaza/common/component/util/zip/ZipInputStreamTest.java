/*
 * Writes a zip with the JDK stream, holding a folder entry, a file inside it and a file at the
 * root. It reads the zip back through this package's ZipInputStream, first by extracting to disk
 * and then entry by entry.
 */
package cn.rensaza.common.component.util.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.rensaza.common.component.plugin.PluginCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipInputStreamTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipExtractedAndRead() throws Exception {
		PluginCollection.getInstance().loadModules();
		File zip = tmp.newFile("a.zip");
		// Named in full because this package has its own ZipOutputStream class.
		java.util.zip.ZipOutputStream os = new java.util.zip.ZipOutputStream(new FileOutputStream(zip));
		os.putNextEntry(new ZipEntry("目录/"));
		os.putNextEntry(new ZipEntry("目录/文件.txt"));
		os.write("内容".getBytes("UTF-8"));
		os.putNextEntry(new ZipEntry("b.txt"));
		os.write("b".getBytes("UTF-8"));
		os.close();

		ZipInputStream zis = ZipInputStream.getInstance(zip.getPath());
		zis.extract(tmp.getRoot().getPath() + "/out");
		zis.close();
		assertEquals("内容", new String(Files.readAllBytes(new File(tmp.getRoot(), "out/目录/文件.txt").toPath()), "UTF-8"));
		assertEquals("b", new String(Files.readAllBytes(new File(tmp.getRoot(), "out/b.txt").toPath()), "UTF-8"));

		zis = ZipInputStream.getInstance(zip.getPath());
		// getNextFile skips the folder entry, so the first item is the file inside it, and null
		// follows the last file.
		assertEquals("目录/文件.txt", zis.getNextFile().getFileName());
		assertEquals("b", new String(zis.getNextFile().getData(), "UTF-8"));
		assertNull(zis.getNextFile());
		zis.close();
	}
}
