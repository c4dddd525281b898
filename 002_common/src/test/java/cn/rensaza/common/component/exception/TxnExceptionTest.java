/*
 * Checks how TxnDataException turns its first argument into an error code and description, either
 * by looking the name up in the error table or by splitting a "code:description" name.
 */
package cn.rensaza.common.component.exception;

import static org.junit.Assert.*;

import org.junit.Test;

public class TxnExceptionTest {

	@Test
	public void codeLookedUpInErrorProperties() {
		// without a web root the table is read from the class path
		TxnException e = new TxnDataException("TEST.E001", "m");
		assertEquals("200001", e.getErrCode());
		assertEquals("测试错误", e.getErrDesc());
		assertEquals("200002", new TxnDataException("NOSYS", "m").getErrCode());
		// A name that is not in the table is kept as the code itself.
		assertEquals("UNKNOWN", new TxnDataException("UNKNOWN", "m").getErrCode());
	}

	@Test
	public void codeAndDescriptionInName() {
		TxnException e = new TxnDataException("300001:直接给出", "m");
		assertEquals("300001", e.getErrCode());
		assertEquals("直接给出", e.getErrDesc());
	}
}
