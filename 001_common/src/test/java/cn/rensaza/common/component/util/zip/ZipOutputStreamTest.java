/*
 * Zips a folder through this package's ZipOutputStream with a filter and a base folder, and adds
 * one more file at the root. It then reads the entries back to check names and contents.
 */
package cn.rensaza.common.component.util.zip;

import static org.junit.Assert.assertEquals;

import cn.rensaza.common.component.plugin.PluginCollection;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipOutputStreamTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pathFilteredIntoBaseAndFileAtRoot() throws Exception {
		PluginCollection.getInstance().loadModules();
		File dir = tmp.newFolder("dir");
		new File(dir, "子目录").mkdir();
		Files.write(new File(dir, "a.txt").toPath(), "a".getBytes("UTF-8"));
		Files.write(new File(dir, "b.log").toPath(), "b".getBytes("UTF-8"));
		Files.write(new File(dir, "子目录/c.txt").toPath(), "c".getBytes("UTF-8"));
		String zip = tmp.getRoot().getPath() + "/out.zip";

		ZipOutputStream zos = ZipOutputStream.getInstance(zip);
		// With txt as the filter, b.log is left out, c.txt is taken from the subfolder, and every
		// taken entry is stored under 基础/.
		zos.addPaths(new ZipOutputItem[] { new ZipOutputItem(dir.getPath(), "txt", true, "基础") });
		// addFile stores the file under its bare name at the root of the zip.
		zos.addFile(dir.getPath() + "/b.log");
		zos.close();

		ZipInputStream zis = ZipInputStream.getInstance(zip);
		// A sorted set makes the check independent of entry order.
		TreeSet<String> names = new TreeSet<String>();
		for (ZipInputItem item = zis.getNextFile(); item != null; item = zis.getNextFile()) {
			names.add(item.getFileName() + "=" + new String(item.getData(), "UTF-8"));
		}
		zis.close();
		assertEquals("[b.log=b, 基础/a.txt=a, 基础/子目录/c.txt=c]", names.toString());
	}
}
