/*
 * Starts an IPC server named echo and checks, through IpcPort, a normal reply, a TxnException
 * raised by the server, and a failure of another kind.
 */
package cn.rensaza.common.component.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import org.junit.Test;

public class IpcTest {

	public static class EchoServer extends IpcServer {
		protected void init(Object parameter) {
		}

		protected void finit() {
		}

		protected Object doService(Object request) throws TxnException {
			if ("bad".equals(request)) {
				throw new TxnDataException("100010:执行命令时错误", "bad request");
			}
			// With the parameter "echo" given to startServer, request "a" returns "echo:a".
			return getParameter() + ":" + request.toString();
		}
	}

	@Test
	public void callAnsweredAndServerErrors() throws Exception {
		IpcPort port = IpcManager.startServer("echo", EchoServer.class, "echo");
		assertEquals("echo:a", port.callService("a"));
		try {
			port.callService("bad");
			fail();
		} catch (TxnException e) {
			assertEquals("100010", e.getErrCode());
		}
		// errors other than TxnException come back wrapped
		try {
			// A null request makes request.toString() throw a NullPointerException inside
			// doService.
			port.callService(null);
			fail();
		} catch (TxnException e) {
			assertEquals("103111", e.getErrCode());
		}
	}
}
