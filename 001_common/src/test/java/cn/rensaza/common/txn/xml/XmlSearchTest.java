/*
 * Runs MenuTree transaction functions the way a configured transaction step would, then checks the
 * result through search and by reading the XML file back. Each call to run builds a new Step from
 * a step definition held in memory. Every step is pointed at the same xmlFile, so the file is the
 * only state that carries from one call to the next. The single test depends on its order of
 * edits: add A at the root, add B under A, insert C before B, rename B, then delete C.
 */
package cn.rensaza.common.txn.xml;

import static org.junit.Assert.assertEquals;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.config.StepDefine;
import cn.rensaza.common.txn.service.Step;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class XmlSearchTest
{
	/**
	 * Only the path is chosen here. The directory is new, so no menu.xml exists before the first
	 * append.
	 */
	private static String xmlFile;

	@BeforeClass
	public static void loadPlugins() throws Exception
	{
		// Plugin modules are loaded once for the class, before run builds any Step.
		PluginCollection.getInstance().loadModules();
		File dir = Files.createTempDirectory("xmltree").toFile();
		xmlFile = new File(dir, "menu.xml").getPath();
	}

	private static DataBus item(String id, String name, String content)
	{
		DataBus item = new DataBus();
		item.setValue("id", id);
		item.setValue("name", name);
		item.setValue("content", content);
		return item;
	}

	/** 按步骤定义运行一次MenuTree的交易函数 */
	private static TxnContext run(String func, String id, DataBus record) throws TxnException
	{
		// bean-name picks the MenuTree class and func-name picks the function. The input is read
		// from the record node and the output is written to the result node.
		DataBus conf = new DataBus();
		conf.setValue("bean-name", MenuTree.class.getName());
		conf.setValue("func-name", func);
		conf.setValue("input-node", "record");
		conf.setValue("output-node", "result");
		// The init-value record sets the xml-file property to the temporary path, so every Step
		// reads and writes the same file.
		DataBus param = new DataBus();
		param.setValue("property", "xml-file");
		param.setValue("value", xmlFile);
		conf.addRecord("init-value", param);
		StepDefine define = new StepDefine();
		define.init(conf);
		Step step = new Step();
		step.init(define);

		TxnContext context = new TxnContext();
		// select-key id names the node the function works on. An empty id is used for appends at
		// the root and for searches.
		context.getRecord("select-key").setValue("id", id);
		// delete and select pass null, so no record node is added for them.
		if (record != null) {
			context.addRecord("record", record);
		}
		step.process(context);
		return context;
	}

	/**
	 * Keywords are separated by spaces. A null scope is passed when the whole tree should be
	 * searched.
	 */
	private static Recordset search(String keyword, String scope) throws TxnException
	{
		DataBus input = new DataBus();
		input.setValue("keyword", keyword);
		input.setValue("scope", scope);
		return run("searchDocument", "", input).getRecordset("result");
	}

	@Test
	public void treeEditedThroughTransactionsIsFoundThroughSearch() throws Exception
	{
		run("append", "", item("A", "系统管理", "用户和权限"));
		run("append", "A", item("B", "日志", "查看交易日志"));
		run("insertBefore", "B", item("C", "备份", "数据备份与恢复"));
		run("update", "B", item("B", "审计", "查看审计日志"));
		run("delete", "C", null);

		// After the edits, B still exists under its old id with the new name and content, and C is
		// gone.
		DataBus b = run("select", "B", null).getRecord("result");
		assertEquals("审计", b.getValue("name"));
		assertEquals("查看审计日志", b.getValue("content"));

		// Only B has both words in its text. uid is the id of the hit, and scope is the id of its
		// top-level ancestor A.
		Recordset found = search("审计 日志", null);
		assertEquals(1, found.size());
		assertEquals("B", found.get(0).getValue("uid"));
		assertEquals("A", found.get(0).getValue("scope"));
		assertEquals(0, search("备份", null).size());
		// 根下的节点以自己为范围
		assertEquals("A", search("权限", "A").get(0).getValue("uid"));

		// Reading the saved file directly confirms one top-level item whose single nested item
		// carries the updated name.
		Recordset top = XmlParser.parserXmlFile(xmlFile).getRecordset("item");
		assertEquals(1, top.size());
		Recordset children = top.get(0).getRecordset("item");
		assertEquals(1, children.size());
		assertEquals("审计", children.get(0).getValue("name"));
	}
}
