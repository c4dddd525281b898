/*
 * Asks TxnClient for the proxy of a remote-ejb container that has no url and expects error code
 * 101001.
 */
package cn.rensaza.common.web.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.web.config.TxnContainer;

import org.junit.Test;

public class TxnClientTest
{
	/** remote-ejb类型的容器由RemoteEJBClient连接：没有url时报101001(找不到EJB容器) */
	@Test
	public void remoteEjbContainerGetsRemoteEjbClient() throws Exception
	{
		// A container definition with only a name and type, no url.
		DataBus conf = new DataBus();
		conf.setValue("name", "remote");
		conf.setValue("type", "remote-ejb");
		try {
			TxnClient.getInstance().getProxy(new TxnContainer(conf));
			fail();
		}
		catch (TxnException e) {
			assertEquals("101001", e.getErrCode());
		}
	}
}
