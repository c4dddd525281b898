/*
 * Holds named code lists for page tags in one shared instance: loadData and loadModuleList parse
 * list XML into a map from list name to a Recordset of item records, and getParamList and
 * getCodeList read from that map. Lookups check the loaded files first and fall back to the code
 * table from PublicResource only for names no file defined, using the request's freeze-databus as
 * the lookup context when none is given. Lists must be loaded before lookups that rely on them, a
 * later file replaces a same-named list, and toString writes the whole map back out as one XML
 * document.
 */
package cn.rensaza.common.web.tag.util;

import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.module.ModuleDataFile;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCodeItem;
import cn.rensaza.common.dao.resource.PublicResource;
import cn.rensaza.common.dao.resource.code.CodeMap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * <p>Description: 代码对照表。列表来自/WEB-INF/rensaza-list.xml和模块中的WEB-INF/rensaza-list.xml，
 * 文件中没有定义的列表从代码表(PublicResource.getCodeFactory())中取。</p>
 * <pre>
 * &lt;rensaza-list&gt;
 *   &lt;list name="sex"&gt;
 *     &lt;item codevalue="1" codename="男"/&gt;
 *     &lt;item codevalue="2" codename="女" status="false" sortvalue="" description=""/&gt;
 *   &lt;/list&gt;
 * &lt;/rensaza-list&gt;
 * </pre>
 */
public class ListData
{
	protected static Logger log = TxnLogger.getLogger(ListData.class.getName());

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same map.
	 */
	private static ListData instance = new ListData();

	/** 列表名称 ==> 列表项(Recordset，字段同VoCodeItem)，后加载的同名列表覆盖先前的 */
	private Map lists = new LinkedHashMap();

	public static ListData getInstance()
	{
		return instance;
	}

	/**
	 * 加载代码对照表文件
	 */
	public void loadData(String fileName, InputStream is) throws TxnException
	{
		try {
			// A parse failure is rethrown as TxnDataException carrying the file name, and the
			// success log below runs only after the lists were added.
			addLists(XmlParser.parserXmlFile(is, null));
		} catch (TxnException e) {
			throw new TxnDataException(ErrorConstant.LIST_LOADFILE_ERROR, "加载代码文件[" + fileName + "]时错误", e);
		}
		log.info("加载代码对照表文件[" + fileName + "]");
	}

	/**
	 * 加载模块中的代码对照表(模块的WEB-INF/rensaza-list.xml)
	 */
	public void loadModuleList() throws TxnException
	{
		// The constant without its first character is matched as a suffix of each module file
		// name, so every module file whose path ends with it is loaded.
		String listFile = TxnConstants.LISTFILENAME.substring(1);
		ArrayList files = ModuleConfig.getInstance().getInitList();
		// Files are handled in getInitList order, so a later module replaces a same-named list
		// from an earlier module or from loadData; an error in one file ends the loop and later
		// files are not loaded.
		for (int ii = 0; ii < files.size(); ii++) {
			ModuleDataFile file = (ModuleDataFile) files.get(ii);
			if (!file.getFileName().endsWith(listFile)) {
				continue;
			}
			try {
				XmlParser parser = new XmlParser();
				parser.parser(file.getData());
				addLists(parser.getDataBus());
			} catch (TxnException e) {
				throw new TxnDataException(ErrorConstant.LIST_LOADMODULE_ERROR, "从模块文件[" + file.getFileName() + "]加载代码时错误", e);
			}
			log.info("从模块文件[" + file.getFileName() + "]加载代码对照表");
		}
	}

	private void addLists(DataBus data)
	{
		Recordset rs;
		try {
			// A document without any list element makes getRecordset throw, which is taken as
			// nothing to add.
			rs = data.getRecordset("list");
		} catch (TxnException e) {
			return;
		}
		for (int ii = 0; ii < rs.size(); ii++) {
			DataBus list = rs.get(ii);
			String name = list.getValue("name");
			// Lists with a null or empty name are skipped with a warning rather than stored under
			// an empty key.
			if (name == null || name.length() == 0) {
				log.warn("代码列表没有名称，已忽略");
				continue;
			}
			Recordset items;
			try {
				items = list.getRecordset("item");
			} catch (TxnException e) {
				// A named list with no item elements is stored as an empty Recordset, so getList
				// finds it and never falls back to the code table for that name.
				items = new Recordset();
			}
			// Because lists is a LinkedHashMap, replacing an existing name keeps its first
			// position, and toString prints lists in the order names were first loaded.
			lists.put(name, items);
		}
	}

	/**
	 * 取列表项
	 * @param listName 列表名称
	 * @param request 当前请求，其中的数据总线作为查询代码表的数据环境
	 * @return 列表项；没有找到时返回null
	 */
	public ListItem[] getParamList(String listName, HttpServletRequest request)
	{
		Recordset items = getList(listName, request, null);
		if (items == null) {
			return null;
		}
		// One ListItem per record, in record order; a list "sex" with two items gives an array of
		// length 2 whose elements take codename as name and codevalue as value.
		ListItem[] result = new ListItem[items.size()];
		for (int ii = 0; ii < result.length; ii++) {
			VoCodeItem item = new VoCodeItem(items.get(ii));
			result[ii] = new ListItem(item.getCodename(), item.getCodevalue(), item.getStatus(),
				item.getSortvalue(), item.getDescription());
		}
		return result;
	}

	/**
	 * 取列表项，记录的字段为 codevalue、codename、status、sortvalue、description
	 * @param listName 列表名称
	 * @param request 当前请求
	 * @param context 数据环境，其中的input-data为列表参数
	 * @return 列表项的复本；没有找到时返回null
	 */
	public Recordset getCodeList(String listName, HttpServletRequest request, TxnContext context)
	{
		Recordset items = getList(listName, request, context);
		// A null from getList passes through; otherwise a clone is returned instead of the
		// Recordset held in the map.
		return (items == null) ? null : (Recordset) items.clone();
	}

	private Recordset getList(String listName, HttpServletRequest request, TxnContext context)
	{
		// Names defined in a loaded file win over the code table, even when their list is empty.
		Recordset items = (Recordset) lists.get(listName);
		if (items != null) {
			return items;
		}
		CodeMap codeMap = PublicResource.getCodeFactory();
		if (codeMap == null) {
			log.warn("没有找到代码列表[" + listName + "]");
			return null;
		}
		// request is only read here, when no context was passed; its freeze-databus attribute is
		// used only if it is a TxnContext, otherwise an empty TxnContext is used.
		if (context == null) {
			Object data = request.getAttribute("freeze-databus");
			context = (data instanceof TxnContext) ? (TxnContext) data : new TxnContext();
		}
		try {
			// Lookup errors are logged and turned into null, so callers see the same result as for
			// an unknown list.
			return codeMap.lookup(context, listName);
		} catch (TxnException e) {
			log.error("从代码表取列表[" + listName + "]时错误", e);
			return null;
		}
	}

	/**
	 * 全部列表的XML文本，格式同rensaza-list.xml
	 */
	public String toString()
	{
		// 4096 is only the starting capacity; the buffer grows as needed.
		StringBuffer result = new StringBuffer(4096);
		XmlUtil.prepareXmlHead(result, TxnConstants.CHARSET_NAME);
		result.append("<rensaza-list>\n");
		Iterator names = lists.keySet().iterator();
		while (names.hasNext()) {
			String name = (String) names.next();
			Recordset items = (Recordset) lists.get(name);
			result.append("\t<list");
			XmlUtil.addProperty(result, "name", name);
			result.append(">\n");
			// Each record becomes one item element with its five fields as attributes, so list
			// "sex" is written as a list element with name="sex" holding one item per record.
			for (int ii = 0; ii < items.size(); ii++) {
				DataBus item = items.get(ii);
				result.append("\t\t<item");
				XmlUtil.addProperty(result, item, VoCodeItem.CODE_VALUE);
				XmlUtil.addProperty(result, item, VoCodeItem.CODE_NAME);
				XmlUtil.addProperty(result, item, VoCodeItem.CODE_DATA_STATUS);
				XmlUtil.addProperty(result, item, VoCodeItem.CODE_SORT_VALUE);
				XmlUtil.addProperty(result, item, VoCodeItem.CODE_DESCRIPTION);
				result.append("/>\n");
			}
			result.append("\t</list>\n");
		}
		result.append("</rensaza-list>\n");
		return result.toString();
	}
}
