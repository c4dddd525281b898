/*
 * Calls transactions through TxnClient with JTA switched on, with the JNDI, JTA and EJB container
 * replaced by the stubs module. setUp loads an inline configuration with a local javabean
 * container, a remote-ejb container and one whose host cannot be reached. It then registers three
 * one-step actions built from Step. The tests read the JTA status through JtaFactory after each
 * call to see whether the outermost call committed or rolled back. After each test the client's
 * resources are released.
 */
package cn.rensaza.common.web.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.TxnService;
import cn.rensaza.common.txn.transaction.ConnectResource;
import cn.rensaza.common.web.WebConfig;
import cn.rensaza.common.web.config.StrutsConfig;

import java.io.ByteArrayInputStream;

import javax.naming.Context;
import javax.transaction.Status;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>Description: JTA打开(WebLogic，jta-flag="true")时经TxnClient调用本进程(javabean)和remote-ejb容器中的交易；
 * 应用服务器的JNDI、JTA和EJB容器由替身(stubs模块)代替。Config在类加载时决定JTA，本类要在新的JVM中运行。</p>
 */
public class TxnClientJtaTest
{
	/**
	 * remote-down points at a host under the reserved .invalid domain, which does not resolve, so
	 * connecting to it fails.
	 */
	private static final String CONFIG = "<rensaza-config><jdbc jta-flag=\"true\" jta-provider=\"iiop://localhost:2809\"/>"
			+ "<txn-containers><container name=\"local\" type=\"javabean\"/>"
			+ "<container name=\"remote\" type=\"remote-ejb\" clazz=\"TxnProxy\" url=\"iiop://localhost:2809\"/>"
			+ "<container name=\"remote-down\" type=\"remote-ejb\" clazz=\"TxnProxy\" url=\"iiop://ejb.invalid:2809\"/>"
			+ "</txn-containers></rensaza-config>";

	/** 测试用的交易步骤 */
	public static class Step extends TxnService
	{
		protected void prepare(TxnContext context)
		{
		}

		public void answer(TxnContext context)
		{
			context.setValue("answer", "remote");
		}

		public void fail(TxnContext context) throws TxnException
		{
			// The part of the first argument before the colon becomes the error code the test
			// expects, TEST01.
			throw new TxnErrorException("TEST01:步骤失败", "步骤失败");
		}

		/** 嵌套调用remote容器中的交易，记下返回后的JTA状态 */
		public void nested(TxnContext context) throws Exception
		{
			// The status is read after the nested remote call returns but while the outer local
			// call is still running.
			call("RMT001", context);
			context.setValue("status", String.valueOf(status()));
		}
	}

	/**
	 * Builds one action with a single step calling func on Step in the named container.
	 */
	private static String action(String code, String container, String func)
	{
		return "<action txn-code=\"" + code + "\" container=\"" + container + "\"><step index=\"1\" bean-name=\""
				+ Step.class.getName() + "\" func-name=\"" + func + "\"/></action>";
	}

	private static void load(String actions) throws Exception
	{
		// Each load registers its actions under the same file name.
		String xml = "<struts-config><action-mappings>" + actions + "</action-mappings></struts-config>";
		StrutsConfig.getInstance().loadFile("/WEB-INF/struts/remote-test.xml", new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	private static void call(String code, TxnContext context) throws TxnException
	{
		TxnClient.getInstance().callService(StrutsConfig.getInstance().getActionDefine(code), null, context);
	}

	private static int status() throws Exception
	{
		// Reads the status of the transaction the stubbed JTA lookup returns.
		return JtaFactory.getInstance().lookup().getStatus();
	}

	@BeforeClass
	public static void setUp() throws Exception
	{
		// Both naming properties are set before the configuration is read.
		System.setProperty("java.naming.factory.url.pkgs", "weblogic.jndi.factories");
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "cn.rensaza.common.stubs.StubContextFactory");
		WebConfig.getInstance().initConfig(new ByteArrayInputStream(CONFIG.getBytes("UTF-8")));
		// Only true when Config is loaded for the first time with this configuration, so a shared
		// JVM fails here instead of running without JTA.
		assertTrue("JTA只在新的JVM中打开", Config.isSupportJAT());
		// Registers ConnectResource before the actions are loaded and called.
		PluginCollection.getInstance().register(ConnectResource.class.getName());
		// RMT003 runs locally and calls RMT001 in the remote container. RMT002 always fails.
		load(action("RMT001", "remote", "answer") + action("RMT002", "remote", "fail") + action("RMT003", "local", "nested"));
	}

	@After
	public void release()
	{
		// Runs after every test, also after a failing one.
		TxnClient.getInstance().release();
	}

	@Test
	public void remoteActionAnswersInOneJtaTransactionOfTheOutermostCall() throws Exception
	{
		TxnContext context = new TxnContext();
		call("RMT003", context);
		assertEquals("remote", context.getValue("answer"));
		// Inside the local step the transaction was still active after the remote call returned,
		// so the remote call joined it.
		assertEquals(String.valueOf(Status.STATUS_ACTIVE), context.getValue("status"));
		// The transaction is committed only once the outermost call ends.
		assertEquals(Status.STATUS_COMMITTED, status());
	}

	@Test
	public void failingStepRollsBackJta() throws Exception
	{
		try
		{
			call("RMT002", new TxnContext());
			fail();
		}
		catch (TxnException ex)
		{
			// The code is the part of the step's message before the colon.
			assertEquals("TEST01", ex.getErrCode());
		}
		// The exception is caught before this check, which shows the step failure rolled the
		// transaction back.
		assertEquals(Status.STATUS_ROLLEDBACK, status());
	}

	@Test
	public void unreachableContainerGivesConnectError() throws Exception
	{
		try
		{
			// The action is never called. Loading an action for the unreachable container already
			// fails.
			load(action("RMT004", "remote-down", "answer"));
			fail();
		}
		catch (TxnException ex)
		{
			assertEquals("101002", ex.getErrCode());
		}
	}
}
