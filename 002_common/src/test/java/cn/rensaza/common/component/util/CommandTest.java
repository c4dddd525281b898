/*
 * Checks that Command.execCommand returns a child process's stdout, whether the script is given by
 * full path or run in a working directory. A nonzero exit raises TxnException 100010, and its
 * message includes the tail of the process's stderr.
 */
package cn.rensaza.common.component.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A command that writes more to stderr than a pipe holds, then to stdout. */
	@Test(timeout = 20000)
	public void returnsStdoutAfterMuchStderr() throws Exception {
		// The 20-second timeout fails the test if execCommand blocks on the large stderr output.
		File dir = tmp.getRoot();
		// The script prints 1 to 30000 to stderr, then "done" to stdout, and exits with its first
		// argument.
		FileUtil.saveFile(new File(dir, "warn.sh").getPath(), "seq 1 30000 >&2\necho done\nexit $1\n");
		assertEquals("done\n", Command.execCommand("sh " + new File(dir, "warn.sh").getPath() + " 0"));
		// The relative script name resolves against dir.
		assertEquals("done\n", Command.execCommand("sh warn.sh 0", dir));
		try {
			Command.execCommand("sh warn.sh 3", dir);
			fail();
		} catch (TxnException e) {
			assertEquals("100010", e.getErrCode());
			// The exit status 3 is an error, and its message still holds the last stderr lines.
			assertTrue(e.getMessage(), e.getMessage().contains("29999\n30000\n"));
		}
	}
}
