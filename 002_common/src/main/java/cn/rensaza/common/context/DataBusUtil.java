/*
 * Wraps one DataBus and offers keyed lookup, maximum-value search, positional insert, removal and
 * a trace dump over the record sets stored under a node name. Every operation starts from
 * data.getRecordset(nodeName). Lookup and maximum search also descend into each record's own
 * record set of the same node name. Removal and insert act only on the top-level list.
 */
package cn.rensaza.common.context;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * DataBus 的操作类，主要是提供DataBus的找回，插入，删除，数据总线打印功能的实现。
 * 
 * @see Recordset
 */
public class DataBusUtil {
	protected static Logger log = TxnLogger.getLogger(DataBusUtil.class.getName());

	/**
	 * The bus every method reads and changes; it is set only by the public constructor.
	 */
	private DataBus data = null;

	/** 类的构造方法，初始化一个DataBus */
	public DataBusUtil(DataBus data) {
		this.data = data;
	}

	/** 空的私有的构造方法 */
	private DataBusUtil() {
	}

	/**
	 * 根据节点名和关键字的名称和关键字的值从DataBus数据项中查找记录
	 * 
	 * @param nodeName
	 *            数据节点
	 * @param keyName
	 *            关键字名称
	 * @param keyValue
	 *            关键字内容
	 * @return Recordset 返回查找到的记录集
	 * @throws TxnException
	 *             节点查找错误
	 */
	public Recordset lookupRecord(String nodeName, String keyName,
			String keyValue) throws TxnException {
		// An empty or null key means no search: the caller gets a one-item record set holding the
		// whole bus.
		if (keyValue == null || keyValue.length() == 0) { // 如果关键字的内容为空，则直接返回传入的节点对象DataBus
			Recordset list = new Recordset();
			list.add(data);
			return list;
		}
		Recordset list = data.getRecordset(nodeName);
		// Recordset.get searches depth-first through same-named child sets. On a nested hit it
		// returns the match first, followed by each enclosing record up to the top level. It
		// returns null when nothing matches.
		Recordset result = list.get(nodeName, keyName, keyValue);
		if (result == null) {
			throw new TxnDataException("100103:数据项不存在", "节点[" + keyValue
					+ "]不存在");
		}
		return result;
	}

	/**
	 * 根据节点名和属性的名称从DataBus数据项中查找该属性的最大的数据内容
	 * 
	 * @param nodeName
	 *            数据节点
	 * @param keyName
	 *            属性名称
	 * @param prefix
	 *            属性内容的前缀，例如对于流水号000001100001，000001为单位代码，所以不取100001这个流水号，而只取前六位
	 * @return java.lang.String 返回查找到的最大的属性的内容
	 * @throws TxnException
	 *             节点查找错误
	 */
	public String getMaxValue(String nodeName, String keyName, String prefix)
			throws TxnException {
		// A null prefix becomes "", which every string starts with, so all values take part.
		if (prefix == null) {
			prefix = "";
		}
		// The "0" seed loses to any longer value. If it is still "0" at the end, nothing larger
		// was found and the method throws.
		String maxValue = "0";
		Recordset list = data.getRecordset(nodeName);
		DataBus node = null;
		for (int ii = 0; ii < list.size(); ii++) {
			node = list.get(ii);
			String value = node.getValue(keyName);
			if (value != null && value.startsWith(prefix)) { // 前缀匹配
				// Longer strings count as larger, and equal lengths compare as text, so digit
				// strings rank by numeric size. For example, with "99" and "100", "100" wins on
				// length 3 > 2.
				if (value.length() > maxValue.length()
						|| value.length() == maxValue.length() && value.compareTo(maxValue) > 0) { // 数据大的作为最大的
					maxValue = value;
				}
			}
			// A TxnException while fetching the child set is swallowed, so that record contributes
			// only its own value.
			try {
				Recordset set = node.getRecordset(nodeName);
				maxValue = getMaxValue(maxValue, set, nodeName, keyName, prefix); // 在子数据项中查找
			} catch (TxnException e) {
			}
		}
		if (maxValue.compareTo("0") == 0) {
			throw new TxnDataException("100102:数据项内容为空", "没有取到最大值");
		}
		return maxValue;
	}

	/**
	 * 在记录集及其下属数据项中递归查找该属性的最大的数据内容
	 * 
	 * @param maxValue
	 *            目前为止的最大值
	 * @param list
	 *            要查找的记录集
	 * @param nodeName
	 *            数据节点
	 * @param keyName
	 *            属性名称
	 * @param prefix
	 *            属性内容的前缀
	 * @return java.lang.String 返回查找到的最大的属性的内容
	 */
	private String getMaxValue(String maxValue, Recordset list,
			String nodeName, String keyName, String prefix) {
		String value;
		DataBus node;
		// Same comparison as the public overload, applied recursively. The running maximum is
		// threaded through and returned, so a null or empty set leaves it unchanged.
		if (list != null && list.size() > 0) {
			for (int ii = 0; ii < list.size(); ii++) {
				node = list.get(ii);
				value = node.getValue(keyName);
				if (value != null && value.startsWith(prefix)) { // 前缀匹配
					if (value.length() > maxValue.length()
							|| value.length() == maxValue.length() && value.compareTo(maxValue) > 0) { // 数据大的作为最大的
						maxValue = value;
					}
				}
				try {
					Recordset set = node.getRecordset(nodeName);
					maxValue = getMaxValue(maxValue, set, nodeName, keyName,
							prefix); // 在子数据项中查找
				} catch (TxnException e) {
				}
			}
		}
		return maxValue;
	}

	/**
	 * 插入标准的节点对象到DataBus数据项中
	 * 
	 * @param nodeName
	 *            数据节点
	 * @param baseNode
	 *            插入节点的参照DataBus 对象
	 * @param after
	 *            插入位置（true - 插入在baseNode 之后，false - 插入在baseNode 之前）
	 * @param record
	 *            被插入的数据节点(DataBus)对象
	 * @return int 数据节点的总数
	 * @throws TxnException
	 *             数据项不存在
	 */
	public int insertRecord(String nodeName, DataBus baseNode, boolean after,
			DataBus record) throws TxnException {
		Recordset list = data.getRecordset(nodeName);
		// indexOf matches by equals, not identity. With baseNode at index 2, after=true inserts at
		// 3 and after=false inserts at 2, shifting baseNode to 3.
		int ii = list.indexOf(baseNode);
		if (ii < 0) {
			throw new TxnDataException("100103:数据项不存在", "没有找到参照的数据节点");
		}
		if (after) {
			list.add(ii + 1, record);
		} else {
			list.add(ii, record);
		}
		return list.size();
	}

	/**
	 * 移除数据项
	 * 
	 * @param nodeName
	 *            数据节点
	 * @param name
	 *            属性名称
	 * @param key
	 *            属性的内容
	 * @throws TxnException
	 *             数据项不存在
	 */
	public void remove(String nodeName, String name, String key)
			throws TxnException {
		Recordset list = this.data.getRecordset(nodeName);
		int ii = 0;
		// Stops at the first record whose value equals key exactly. If none matches, the loop ends
		// with ii equal to size.
		for (; ii < list.size(); ii++) {
			DataBus data = list.get(ii);
			String itemValue = data.getValue(name);
			if (itemValue != null && itemValue.compareTo(key) == 0) {
				break;
			}
		}
		if (ii >= list.size()) {
			throw new TxnDataException("100103:数据项不存在", "没有找到明细记录["
					+ name + "][" + key + "]的内容");
		}

		list.remove(ii);
	}

	/**
	 * 移除数据项
	 * 
	 * @param nodeName
	 *            数据节点
	 * @param index
	 *            行号
	 * @throws TxnException
	 *             数据项不存在
	 */
	public void remove(String nodeName, int index) throws TxnException {
		// Negative indexes are rejected here because Recordset's range check tests only the upper
		// bound.
		if (index < 0) {
			throw new TxnDataException("100103:数据项不存在", "明细记录序号["
					+ String.valueOf(index) + "]错误");
		}
		Recordset list = data.getRecordset(nodeName);
		if (index >= list.size()) {
			throw new TxnDataException("100103:数据项不存在", "没有找到明细记录["
					+ nodeName + "][" + String.valueOf(index) + "]的内容");
		}
		list.remove(index);
	}

	/**
	 * 移除数据项
	 * 
	 * @param nodeName
	 *            数据节点
	 * @param record
	 *            被移除的数据节点
	 * @throws TxnException
	 *             数据项不存在
	 */
	public void remove(String nodeName, DataBus record) throws TxnException {
		// Recordset.remove(DataBus) does nothing when the record is null or absent, so this
		// overload never reports a miss.
		Recordset list = data.getRecordset(nodeName);
		list.remove(record);
	}

	/**
	 * 输出数据总线的内容
	 */
	public void print() {
		// The dump runs only when tracing is enabled, although each line is written at debug
		// level.
		if (((TxnLogger) log).isTraceEnabled()) { // 如果处于跟踪模式，才输出该内容
			log.debug("开始输出数据总线的内容");
			print(this.data, "");
			log.debug("数据总线输出完毕");
		}
	}

	/**
	 * 输出ValueObject的内容
	 * 
	 * @param data
	 *            输出的数据
	 * @param tabString
	 *            缩进的字符串
	 */
	private void print(ValueObject data, String tabString) {
		// Walks every property of the bus. Nested record sets recurse with four more spaces of
		// indent and a numbered header per record; other values print on one line.
		Iterator keys = data.keySet().iterator();
		while (keys.hasNext()) {
			String name = (String) keys.next();
			Object value = data.getProperty(name);
			if (value == null) {
				log.debug(tabString + name + "=[null]");
			} else if (value instanceof Recordset) { // 如果是明细节点
				Recordset subLines = (Recordset) value;
				log.debug(tabString + "开始输出明细数据[" + name + "]，记录数量["
						+ subLines.size() + "] >>>>>>>>>>>>>>>>>");
				for (int i = 0; i < subLines.size(); i++) {
					log.debug(tabString + "第[" + i + "]条记录");
					print(subLines.get(i), tabString + "    ");
				}
				log.debug(tabString + "结束输出明细数据[" + name + "] <<<<<<<<<<<<<<<<<");
			} else if (value instanceof HashMap) { // 如果是属性列表
				log.debug(tabString + "开始输出属性[" + name + "]");
				print((HashMap) value, tabString + "    ");
				log.debug(tabString + "结束输出属性[" + name + "]");
			} else if (value instanceof String) { // 字串
				log.debug(tabString + name + "=[" + (String) value + "]");
			} else {
				log.debug(tabString + name + "[type="
						+ value.getClass().getName() + "]" + "=[" + value + "]");
			}
		}
	}

	/**
	 * 输出HashMap的内容（一般是输出属性列表）
	 * 
	 * @param data
	 *            输出的数据
	 * @param tabString
	 *            缩进的字符串
	 */
	private void print(HashMap data, String tabString) {
		// Prints only flat entries. A map nested inside this map is shown through its own string
		// form rather than expanded.
		Iterator keys = data.keySet().iterator();
		while (keys.hasNext()) {
			String name = (String) keys.next();
			Object value = data.get(name);
			if (value == null) {
				log.debug(tabString + name + "=[null]");
			} else if (value instanceof String) { // 字串
				log.debug(tabString + name + "=[" + (String) value + "]");
			} else {
				log.debug(tabString + name + "[type="
						+ value.getClass().getName() + "]" + "=[" + value + "]");
			}
		}
	}
}
