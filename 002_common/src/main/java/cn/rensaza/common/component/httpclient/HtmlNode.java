/*
 * Abstract node of a request document holding a name and a value. Subclasses report whether they
 * are an element or an attribute and pass themselves to a body processor, which writes their
 * request data under a given prefix.
 */
package cn.rensaza.common.component.httpclient;

import cn.rensaza.common.component.exception.TxnException;

import java.io.Serializable;

/**
 * <p>Description: 请求文档的节点(元素或属性)</p>
 */
public abstract class HtmlNode implements Serializable
{
	private static final long serialVersionUID = 200611110101002007L;

	protected String nodeName = null;

	protected String nodeValue = null;

	public String getNodeName()
	{
		return nodeName;
	}

	public String getNodeValue()
	{
		return nodeValue;
	}

	// 节点类型：1元素，2属性
	public abstract int getNodeType();

	// 由HtmlBodyProcess生成节点的请求数据
	protected abstract void prepareRequestData(HtmlBodyProcess process, String prefix) throws TxnException;
}
