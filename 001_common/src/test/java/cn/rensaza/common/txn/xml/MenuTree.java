/*
 * Test subclass of XmlSearch that maps the append, insert-before, update, delete and select
 * operations onto the inherited node methods, always keyed by select-key.
 */
package cn.rensaza.common.txn.xml;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

/**
 * <p>Description: 测试用的树形菜单交易：文件名来自步骤参数xml-file，关键字在select-key节点</p>
 * 节点的名称和日期写入XML文件，内容只保存在索引中。
 */
public class MenuTree extends XmlSearch
{
	private static final String KEY_NODE = "select-key";

	private DataBus input = null;

	public MenuTree()
	{
		// dtdFile is the inherited field naming the DTD used for the menu file.
		dtdFile = "/xml/menu.dtd";
	}

	protected void prepare(TxnContext context) throws TxnException
	{
		super.prepare(context);
		// Keeps the first record of the input node; getDocTopic, getDocDate and getDocContent read
		// it, so prepare must run before them.
		input = context.getInputData(inputNode)[0];
	}

	public String getConfigFileName(TxnContext context)
	{
		return getParam().getParamValue("xml-file");
	}

	protected String getDocTopic()
	{
		// The name, date and content of the input record give the indexed topic, date and content.
		return input.getValue("name");
	}

	protected String getDocDate()
	{
		return input.getValue("date");
	}

	protected String getDocContent()
	{
		return input.getValue("content");
	}

	public void append(TxnContext context) throws TxnException
	{
		appendNode(context, KEY_NODE, inputNode);
	}

	public void insertBefore(TxnContext context) throws TxnException
	{
		insertNode(context, KEY_NODE, inputNode, false);
	}

	public void update(TxnContext context) throws TxnException
	{
		updateNode(context, KEY_NODE, inputNode);
	}

	public void delete(TxnContext context) throws TxnException
	{
		deleteNode(context, KEY_NODE);
	}

	public void select(TxnContext context) throws TxnException
	{
		selectNode(context, KEY_NODE, outputNode);
	}
}
