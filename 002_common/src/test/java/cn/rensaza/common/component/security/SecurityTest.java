/*
 * Tests DES string and byte round trips and signature checking with the key file on the class
 * path, plus MD5 digests and copying a file with syncFile.
 */
package cn.rensaza.common.component.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** DES uses the key file shipped on the class path. */
	@Test
	public void desRoundTripAndSign() throws Exception {
		DES des = DES.getInstance();
		String text = "模块数据 module data";
		String code = des.encode(text);
		assertEquals(text, des.decode(code));
		byte[] raw = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		// Nine bytes is not a multiple of the 8-byte DES block, so this proves that padding is
		// added and then removed again.
		assertArrayEquals(raw, des.decode(des.encode(raw)));
		String sign = des.getSign(text);
		des.checkSign(text, sign);
		try {
			// Changing the text by one character must fail the signature check with code 100219.
			des.checkSign(text + "x", sign);
			fail();
		} catch (TxnException e) {
			assertEquals("100219", e.getErrCode());
		}
	}

	@Test
	public void md5AndSyncFile() throws Exception {
		// The digest is expected as upper-case hex.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5.getMessageDigest("abc"));
		String src = "/cn/rensaza/common/component/security/des.key";
		// The WEB-INF folder does not exist under the temporary root yet, so syncFile has to
		// create it before writing.
		String dest = new File(tmp.getRoot(), "WEB-INF/des.key").getPath();
		MD5.syncFile(src, dest);
		assertEquals(FileUtil.readFile(src), FileUtil.readFile(dest));
		assertEquals(MD5.getMD5Code(src), MD5.getMD5Code(dest));
	}
}
