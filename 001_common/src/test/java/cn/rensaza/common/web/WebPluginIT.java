/*
 * Calls the running application through the HttpClient plugin, both as a page post and as an XML
 * service. Plugin modules are loaded after the shared server start because the client is obtained
 * from the plugin layer. Each test builds a record element in the client's request document and
 * reads the answer from the client's result object.
 */
package cn.rensaza.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rensaza.common.component.httpclient.HttpClient;
import cn.rensaza.common.component.plugin.PluginCollection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>Description: 通过HttpClient插件调用运行中的应用：Velocity页面和XML服务</p>
 */
public class WebPluginIT
{
	@BeforeClass
	public static void start() throws Exception
	{
		WebTestSupport.start();
		// Loads the plugin modules so HttpClient.getInstance can work.
		PluginCollection.getInstance().loadModules();
	}

	@Test
	public void velocityPageAnsweredByAction() throws Exception
	{
		HttpClient client = HttpClient.getInstance(WebTestSupport.host() + "/txn900001.do");
		client.getDocument().addElement("record").addElement("name", "张三");
		// Posts the request document to the .do address the client was created with. The answer is
		// a Velocity page showing the name.
		client.doPostService(null);
		String page = client.getResult().getResponse();
		assertTrue(page, page.contains("<span id=\"name\">张三</span>"));
	}

	@Test
	public void xmlServiceAnsweredWithErrorCode() throws Exception
	{
		HttpClient client = HttpClient.getInstance(WebTestSupport.host());
		client.getDocument().addElement("record").addElement("name", "李四");
		// Here the client was created with only the host, so the path is given per call.
		client.doXmlService("/txn900001.ajax");
		// The expected success code, with the record echoed back in the response XML.
		assertEquals("000000", client.getResult().getErrorCode());
		assertTrue(client.getResult().getResponse().contains("<name>李四</name>"));

		// 没有签到时不能调用非公开的交易
		client = HttpClient.getInstance(WebTestSupport.host());
		client.doXmlService("/txnNOSUCH.ajax");
		assertEquals("AUTH01", client.getResult().getErrorCode());
		assertTrue(client.getResult().getErrorDesc().startsWith("用户没有签到"));
	}
}
