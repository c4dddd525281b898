package cn.rensaza.common.component.logger;

import static org.junit.Assert.*;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class TxnLoggerTest {

	@Test
	public void loggerFromConfigWithTraceFlag() {
		// the test config/logger.xml sets TRACE: log4j level DEBUG plus the trace flag
		Logger log = TxnLogger.getLogger(TxnLoggerTest.class.getName());
		assertTrue(log instanceof TxnLogger);
		// log4j sees DEBUG, and trace comes from TxnLogger's own flag.
		assertEquals(Level.DEBUG, log.getLevel());
		assertTrue(log.isTraceEnabled());
		assertTrue(((TxnLogger) log).traceEnable());
		// The A1 appender from the test config uses TextLayout.
		assertTrue(Logger.getRootLogger().getAppender("A1").getLayout() instanceof TextLayout);
	}
}
