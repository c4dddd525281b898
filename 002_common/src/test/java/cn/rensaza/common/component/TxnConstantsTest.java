/*
 * Checks that two serial numbers share everything but a final ten-digit counter that rises by one
 * per call, and that a flow number starts with the same prefix but is shorter.
 */
package cn.rensaza.common.component;

import static org.junit.Assert.*;

import org.junit.Test;

public class TxnConstantsTest {

	@Test
	public void serialNumbersShareLoadTimeAndCount() {
		String s1 = TxnConstants.getSerialNo();
		String s2 = TxnConstants.getSerialNo();
		String prefix = s1.substring(0, s1.length() - 10);
		assertTrue(s2.startsWith(prefix));
		assertEquals(Long.parseLong(s1.substring(prefix.length())) + 1, Long.parseLong(s2.substring(prefix.length())));
		String f1 = TxnConstants.getFlowNo();
		assertTrue(f1.startsWith(prefix));
		assertTrue(f1.length() < s1.length());
	}
}
