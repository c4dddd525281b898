/*
 * A user servlet from the test module whose action name and public flag are set through its
 * constructor. doService writes a plain-text line with the handler name and the classes the plugin
 * collection resolves for demo.plugin and for DtdDocument. This lets a test see which plugin
 * classes are active.
 */
package cn.rensaza.demo;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.component.xml.dtd.DtdDocument;
import cn.rensaza.common.web.channel.UserServlet;
import cn.rensaza.common.web.util.TxnForward;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Description: 测试模块的用户处理函数：输出名称和注册的插件类</p>
 */
public class DemoHandler extends UserServlet
{
	private String name;

	private boolean open;

	/**
	 * The same class can be registered under several names, public or not.
	 */
	public DemoHandler(String name, boolean open)
	{
		this.name = name;
		this.open = open;
	}

	public String getActionName()
	{
		return name;
	}

	public boolean isPublic()
	{
		return open;
	}

	public TxnForward doService(HttpServletRequest request, HttpServletResponse response) throws TxnException
	{
		response.setContentType("text/plain; charset=UTF-8");
		// The output has the form handler=name;plugin=class;dtd=class.
		print(response, "handler=" + name + ";plugin=" + PluginCollection.findClass("demo.plugin").getName()
				+ ";dtd=" + PluginCollection.findClass(DtdDocument.class.getName()).getName());
		// No forward is returned, since the answer has already been written.
		return null;
	}
}
