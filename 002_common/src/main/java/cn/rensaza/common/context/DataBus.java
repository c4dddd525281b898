/*
 * Holds a tree of named values in the inherited ValueObject property map; each value is a String,
 * a Recordset (a list of DataBus rows) or a HashMap. Names may be "node:field" paths, which
 * resolve against the first row of the node's Recordset. The put methods create that node with one
 * empty row when it is missing (getOrAddRecord), while getObject-based reads return null or throw
 * instead. Typed getters all go through getString and then parse the text. clone rebuilds the
 * property map, and toString renders the tree as GBK-headed XML that omits empty elements.
 */
package cn.rensaza.common.context;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * DataBus为数据总线，由多个数据项组成。
 * 数据项的类型为字符串或者数据集（Recordset），数据集由多个数据总线
 * 对象组成，是一对多的关系。也就是说，一个数据总线为树根，树根有
 * 树枝，树枝可以是一个数据项值或数据集。而数据集对象由多个数据总线
 * 对象组成，数据总线又为下一层的树根。
 * 
 */
public class DataBus extends ValueObject {

	private static final long serialVersionUID = 200511110101002001L;

	/**使用":"表示数据项的路径*/
	public static final char NESTED_DELIM = ':';

	/**
	 * 写入单值数据，name的值为单层，或者用:分隔的两层
	 * 如果需要写入某行记录的字段值，则只写入第一行的值
	 * @param name
	 * @param value
	 * @throws TxnException
	 */
	public void put(String name, String value) throws TxnException {
        // Only the first ':' is split, so "a:b:c" stores key "b:c" in the first row of a. Because
        // i > 0 is required, a leading colon as in ":x" is kept as the literal key ":x" on this
        // node. The node is created even when value is null and only a removal follows.
        DataBus dataBus;

        // 此时的任务是，先找到DataBus 对象，然后写入
        int i = name.indexOf(NESTED_DELIM);
        if (i > 0) {
            String nodeName = name.substring(0, i).trim();
            name = name.substring(i + 1).trim();
            dataBus = getOrAddRecord(nodeName);
        }
        else {
            dataBus = this;
        }

        if (value == null)
        	dataBus.remove(name);
        else
        	dataBus.setValue(name, value);
	}

	/**
	 * 写入单条记录数据，name的值为单层，或者用:分隔的两层
	 * 如果需要写入某行记录的字段值，则只写入第一行的值
	 * @param name
	 * @param value
	 * @throws TxnException
	 */
	public void put(String name, DataBus value) throws TxnException {
        // A non-null record is stored through setValue(String, DataBus), which wraps it as a
        // one-row Recordset.
        DataBus dataBus;

        // 此时的任务是，先找到DataBus 对象，然后写入
        int i = name.indexOf(NESTED_DELIM);
        if (i > 0) {
            String nodeName = name.substring(0, i).trim();
            name = name.substring(i + 1).trim();
            dataBus = getOrAddRecord(nodeName);
        }
        else {
            dataBus = this;
        }

        if (value == null)
        	dataBus.remove(name);
        else
        	dataBus.setValue(name, value);
	}
	
	/**
	 * 写入数据集，name的值为单层，或者用:分隔的两层
	 * 如果需要写入某行记录的字段值，则只写入第一行的值
	 * @param name
	 * @param value
	 * @throws TxnException
	 */
	public void put(String name, Recordset value) throws TxnException {
        DataBus dataBus;

        // 此时的任务是，先找到DataBus 对象，然后写入
        int i = name.indexOf(NESTED_DELIM);
        if (i > 0) {
            String nodeName = name.substring(0, i).trim();
            name = name.substring(i + 1).trim();
            dataBus = getOrAddRecord(nodeName);
        }
        else {
            dataBus = this;
        }

        if (value == null)
        	dataBus.remove(name);
        else
        	dataBus.setValue(name, value);
	}

	/**
	 * 写入单列多值数据（数据集），name的值为单层，或者用:分隔的两层
	 * 第i个值写入记录集第i行的字段，行数不足时追加新行
	 * @param name
	 * @param value
	 * @throws TxnException
	 */
	public void put(String name, String[] value) throws TxnException {
		// Without a colon, nodeName stays null, so a single-element array writes to this node and
		// a longer one makes the three-argument put throw.
		String nodeName = null;

		int i = name.indexOf(NESTED_DELIM);
		if (i > 0) {
			nodeName = name.substring(0, i).trim();
			name = name.substring(i + 1).trim();
		}

		put(nodeName, name, value);
	}

	/**
	 * 写入单值数据，value被解释为int
	 * @param name
	 * @param value
	 * @throws TxnException
	 */
	public void put(String name, int value) throws TxnException {
		put(name, String.valueOf(value));
	}

	/**
	 * 写入单值数据，value被解释为long
	 * @param name
	 * @param value
	 * @throws TxnException
	 */
	public void put(String name, long value) throws TxnException {
		put(name, String.valueOf(value));
	}

	/**
	 * 写入单值数据，value被解释为boolean
	 * @param name
	 * @param value
	 * @throws TxnException
	 */
	public void put(String name, boolean value) throws TxnException {
		put(name, String.valueOf(value));
	}

	/**
	 * 写入指定的记录的数据项，nodeName为空时写入本节点，否则写入该节点记录集的第一行
	 * @param nodeName
	 * @param name
	 * @param value
	 * @throws TxnException
	 */
	public void put(String nodeName, String name, String value) throws TxnException {
		// Only null selects this node; an empty nodeName is passed to getOrAddRecord as the
		// literal key "".
		DataBus dataBus;

		if (nodeName == null) {
			dataBus = this;
		}
		else {
			// 根据路径找到子项存储的DataBus，如果不存在，则创建一条记录集
			dataBus = getOrAddRecord(nodeName);
		}

		if (value == null)
			dataBus.remove(name);
		else
			dataBus.setValue(name, value);
	}
	
	/**
	 * 写入指定的记录的数据项。
	 * 第i个值写入记录集第i行的字段，行数不足时追加新行
	 * @param nodeName
	 * @param name
	 * @param value
	 * @throws TxnException
	 */
	public void put(String nodeName, String name, String[] value) throws TxnException {
		// An empty array passes the nodeName check and writes nothing, but it still creates an
		// empty Recordset when the node is missing.
		if (value.length == 1) {
			put(nodeName, name, value[0]);
			return;
		}

		if (nodeName == null || nodeName.length() == 0)
			throw new TxnDataException("100101:数据项名称为空",
					"不能往总线的主节点[" + name + "]写明细数据");

		Recordset subLines; // 节点表示的记录集对象
		int num = 0; // 节点表示的记录集对象中记录的条数

		// 根据路径找到子项存储的DataBus，并取出记录条数
		try {
			// Here nodeName may be a colon path that getRecordset resolves through first rows. For
			// example, with 2 existing rows and 3 values, rows 0 and 1 are updated and a third row
			// holding only this field is appended.
			subLines = getRecordset(nodeName);
			// 对其进行填值，取现有的数据，如果现有记录数不足，则创建新的记录
			num = subLines.size();
		}
		catch (TxnException exp) {
			// 不存在的节点，那么需要创建一个记录集
			subLines = new Recordset();
			// The new Recordset is stored under nodeName as a literal key on this node, even when
			// nodeName contains ':'.
			setProperty(nodeName, subLines);
		}

		// 对各行的指定节点写入数据，也就是写入子数据的语句
		for (int i = 0; i < value.length; i++)
			if (i < num)
				subLines.get(i).setValue(name, value[i]);
			else {
				DataBus newLine = new DataBus();
				newLine.setValue(name, value[i]);
				subLines.add(newLine);
			}
	}

	/**
	 * 获得本节点上名为name的数据项，不解析:分隔的路径。
	 * @param name
	 * @return Object
	 */
	public Object get(String name) {
		return getProperty(name);
	}

	/**
	 * 获得任何对象，用于处理各层对象取值
	 * @param: name	数据项名称
	 * @return Object	对象
	 */
	private Object getObject(String name) {
		// Deeper paths work through recursion: "a:b:c" takes row 0 of a and then calls
		// getObject("b:c") on it. The result is null when the node is missing, is not a Recordset,
		// or has no rows.
		Object object = null;
        Object val;
        DataBus dataBus;

        // 此时的任务是，先找到DataBus 对象，然后读取
        int i = name.indexOf(NESTED_DELIM);
        if (i <= 0) {
        	// 直接在本级读取
            object = getProperty(name);
        }
        else {
            String nodeName = name.substring(0, i).trim();
            name = name.substring(i + 1).trim();

            val = this.getProperty(nodeName);
			// 判断val 是否为记录集，如果是则在第0个DataBus对象中继续读取
            if (val != null && val instanceof Recordset) {
            	Recordset db = (Recordset) val;
            	// 取第一条记录读取属性
            	if (db.size() > 0) {
            		dataBus = db.get(0);
    				object = dataBus.getObject(name);
            	}
			}
        }

        return object;
	}

	/**
	 * 获得单值数据，name为单层，或者用:分隔的多层
	 * @param name
	 * @return String
	 * @throws TxnException
	 */
	public String getString(String name) throws TxnException {
		// A stored Recordset or HashMap fails the String cast and is reported as 100105; a missing
		// item is reported as 100103.
		Object value = getObject(name);

		if (value == null)
			throw new TxnDataException("100103:数据项不存在", "没有找到属性 [" + name + "]");

		try {
			return (String) value;
		}
		catch (ClassCastException e) {
			throw new TxnDataException("100105:数据格式错误", "数据转换错误[" + name + "],类型=[" + value.getClass().getName(),
					e);
		}
	}

	/**
	 * 获得单值数据，按照int返回，name为单层，或者用:分隔的多层
	 * @param name
	 * @return int
	 * @throws TxnException
	 */
	public int getInt(String name) throws TxnException {
		// Integer.parseInt rejects surrounding spaces, so "12 " raises the 100105 format error.
		String value = getString(name);

		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e1) {
			throw new TxnDataException("100105:数据格式错误", "数据格式错误，不能转换成整数", e1);
		}
		catch (ClassCastException e) {
			throw new TxnDataException("100105:数据格式错误", "数据转换错误[" + name + "],类型=[" + value.getClass().getName(),
					e);
		}
	}

	/**
	 * 获得单值数据，按照long返回，name为单层，或者用:分隔的多层
	 * @param name
	 * @return long
	 * @throws TxnException
	 */
	public long getLong(String name) throws TxnException {
		String value = getString(name);

		try {
			return Long.parseLong(value);
		}
		catch (NumberFormatException e1) {
			throw new TxnDataException("100105:数据格式错误", "数据格式错误，不能转换成整数", e1);
		}
		catch (ClassCastException e) {
			throw new TxnDataException("100105:数据格式错误", "数据转换错误[" + name + "],类型=[" + value.getClass().getName(),
					e);
		}
	}

	/**
	 * 获得单值数据，按照double返回，name为单层，或者用:分隔的多层
	 * @param name
	 * @return double
	 * @throws TxnException
	 */
	public double getDouble(String name) throws TxnException {
		String value = getString(name);

		try {
			return Double.parseDouble(value);
		}
		catch (NumberFormatException e1) {
			throw new TxnDataException("100105:数据格式错误", "数据格式错误，不能转换成浮点数", e1);
		}
		catch (ClassCastException e) {
			throw new TxnDataException("100105:数据格式错误", "数据转换错误[" + name + "],类型=[" + value.getClass().getName(),
					e);
		}
	}

	/**
	 * 获得单值数据，按照boolean返回，name为单层，或者用:分隔的多层
	 * @param  name
	 * @return boolean
	 * @throws TxnException
	 */
	public boolean getBoolean(String name) throws TxnException {
		// The word matches are exact and case-sensitive, so "True" falls through to the integer
		// parse, which fails. Numeric text maps "0" to false and any other integer, such as "-1",
		// to true.
		String value = getString(name);

		if (value.compareTo("true") == 0 || value.compareTo("TRUE") == 0 || value.compareTo("YES") == 0
				|| value.compareTo("yes") == 0)
			return true;

		if (value.compareTo("false") == 0 || value.compareTo("FALSE") == 0 || value.compareTo("NO") == 0
				|| value.compareTo("no") == 0)
			return false;

		try {
			return (Integer.parseInt(value) != 0);
		}
		catch (Throwable e1) {
			throw new TxnDataException("100105:数据格式错误", "数据格式错误，不能转换成布尔型");
		}
	}

	/**
	 * 获得记录集对象，name指向数据集，name如果为null，则返回本节点组成的记录集，
	 * 表示主数据与明细数据都请求
	 * name如果是单层，或者用:分隔的多层时，如果这一层不是数据集，则返回错误
	 * @param  name
	 * @return Recordset
	 * @throws TxnException
	 */
	public Recordset getRecordset(String name) throws TxnException {

		// The single row is this object itself, so changes made through the returned Recordset
		// alter this bus.
		if (name == null) {
			Recordset result = new Recordset();
			result.add(this);
			return result;
		}

		Object value = getObject(name);

		if (value == null)
			throw new TxnDataException("100103:数据项不存在", "数据项[" + name + "]不存在");

		if (value instanceof Recordset)
			return (Recordset) value;
		else
			throw new TxnDataException("100105:数据格式错误", "数据项[" + name + "]不是记录集:type=" + value.getClass().getName());
	}

	/**
	 * 返回第一条记录对象，name指向本节点数据集。
	 * 不支持:分隔的复合路径。
	 * @param  name
	 * @return DataBus
	 * @throws TxnException
	 */
	public DataBus getRecord(String name) throws TxnException {
		// This method can modify the bus: an empty Recordset gets a blank row appended before row
		// 0 is returned. Unlike getOrAddRecord, it throws when the item is missing or is not a
		// Recordset.
		DataBus dataBus;

		Object value = getProperty(name);

		if (value == null)
			throw new TxnDataException("100103:数据项不存在", "数据项[" + name + "]不存在");

		if (value instanceof Recordset) {
			Recordset db = (Recordset) value;
			if (db.size() <= 0)
				db.add(new DataBus());
			dataBus = db.get(0);
			return dataBus;
		}
		else
			throw new TxnDataException("100105:数据格式错误", "数据项[" + name + "]不是明细数据:" + value.getClass().getName());
	}

	/**
	 * 返回name对应数据集的第一条记录；数据集为空时先追加一条空记录，
	 * 不是数据集或不存在时，以只含一条空记录的新数据集替换。
	 * @param name	路径名称
	 * @return DataBus
	 */
	protected DataBus getOrAddRecord(String name) {

		DataBus dataBus;
		// Any existing non-Recordset value under name, such as a String, is silently replaced by a
		// new one-row Recordset.
		Object value = getProperty(name);
		DataBus value1;

		if (value != null && value instanceof Recordset) {
			Recordset db = (Recordset) value;

			if (db.size() <= 0)
				db.add(new DataBus());
			dataBus = db.get(0);
			return dataBus;
		}

		// 不存在的节点，那么需要创建一个记录集
		value1 = new DataBus();
		Recordset recordset = new Recordset();
		recordset.add(value1);
		setValue(name, recordset);

		dataBus = value1;
		return dataBus;
	}

	/**
	 * 在数据总线中增加一条记录，如果需要写入嵌套层的记录，请先找到记录。
	 * @param name	记录集的名称
	 * @param record 记录对象
	 * @return int  返回添加后子节点的记录数
	 * @throws TxnException
	 */
    public int addRecord(String name, DataBus record) throws TxnException {
		// The record is added by reference, so later edits to it show up in this bus.
		if (record == null)
			throw new TxnDataException("100102:数据项内容为空", "记录内容不能为空");

        Object value = getProperty(name);
        Recordset subLines;

        if (value == null) {
			subLines = new Recordset();
			setProperty(name, subLines);
        }
        else if (value instanceof Recordset) {
        	subLines = (Recordset)value;
        }
        else {
        	// 原先的值不是记录集，以新的记录集替换
        	subLines = new Recordset();
            setProperty(name, subLines);
        }

    	subLines.add(record);
		return subLines.size();
    }

	/**
	 * 在数据总线中增加多条记录
	 * @param name	记录集的名称
	 * @param db 记录对象
	 * @return int  返回添加后子节点的记录数
	 * @throws TxnException
	 */
    public int addRecord(String name, Recordset db) throws TxnException {
        // A null or empty db still leaves an (empty) Recordset under name, and the return value is
        // then the existing row count.
        Object value = getProperty(name);
        Recordset subLines;

        if (value == null) {
			subLines = new Recordset();
            setProperty(name, subLines);
        }
        else if (value instanceof Recordset) {
        	subLines = (Recordset)value;
        }
        else {
        	subLines = new Recordset();
            setProperty(name, subLines);
        }

        // 将待追加数据集中的记录加入子记录集
        if (db != null && db.size() > 0) {
			// Rows are appended by reference, not copied, so both Recordsets share the same
			// DataBus objects.
			DataBus[] data = db.toArray();
        	subLines.add(data);
		}

		return subLines.size();
    }

	/**
	 * 在data-bus中直接写入数据项的字符串值。
	 * @param name
	 * @param value
	 */
	public void setValue(String name, String value) {
		setProperty(name, value);
	}

	/**
	 * 在data-bus中直接写入记录集。
	 * @param name
	 * @param value
	 */
	public void setValue(String name, Recordset value) {
		setProperty(name, value);
	}

	/**
	 * 在data-bus中写入单条记录，记录被包装为只含一条记录的记录集。
	 * @param name
	 * @param value
	 */
	public void setValue(String name, DataBus value) {
		Recordset list = new Recordset();
		list.add(value);
		setProperty(name, list);
	}

	/**
	 * 获取name对应的字段值，不能获取记录集及对象，只能获取值对象
	 * @param name
	 * @return String
	 */
	public String getValue(String name) {
		// Returns null when name is absent; a stored Recordset makes the cast throw
		// ClassCastException.
		return (String) getProperty(name);
	}

	/**
	 * 克隆本对象
	 * @return Object
	 */
	public Object clone() {
		try {
		    // The clone gets a fresh map before it is filled, so adding or removing keys on the
		    // copy does not touch the original. Values that are not String, Recordset or HashMap
		    // are not carried over.
		    DataBus newObj = (DataBus)super.clone();
		    HashMap data = new HashMap();
		    newObj.setData(data);
		    
			Iterator it = this.keySet().iterator();
			while (it.hasNext()) {
				String name = (String)it.next();
				Object obj = this.getProperty(name);

				if (obj == null)
					continue;

				if (obj instanceof String) {
					data.put(name, (String)obj);
				}
				
				else if (obj instanceof Recordset) {
					// 克隆记录集，避免与原对象共享
					Recordset subLines =  (Recordset)obj;
					Recordset tempLines = (Recordset)subLines.clone();
					data.put(name, tempLines);
				}
				
				else if (obj instanceof HashMap) {
					// The HashMap copy constructor gives a new map whose keys and values are still
					// shared with the original.
					obj = new HashMap((HashMap)obj);
					data.put(name, obj);
				}
			}

			return newObj;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public void debug(String msg) {
		// Nothing is logged unless trace level is enabled for log.
		if (log.isTraceEnabled()) {
			log.debug(msg);
			log.debug(toString());
		}
	}

	/**
	 * 获得本对象的xml字符串表示
	 * @return String
	 */
	public String toString() {
		StringBuffer result = new StringBuffer(512);
		
		XmlUtil.prepareXmlHead(result, "GBK");
		toXmlString(result, this, "data-bus", "");
		return result.toString();
	}
	
	/**
	 * Returns 1 when an element was written and 0 otherwise; flag collects the children's results.
	 * Each Recordset row becomes a sibling element named by its key. For example, a bus holding
	 * only empty strings produces no data-bus element at all, only the XML header.
	 */
	private static int toXmlString(StringBuffer result, ValueObject data, String nodeName, String prefix) {
		
		int flag = 0;
		int len = result.length();
		
		result.append(prefix);
		result.append("<");
		result.append(nodeName);
		result.append(">\n");
		
		String prefix1 = prefix + "  ";

		Iterator it = data.keySet().iterator();
		while (it.hasNext()) {
			String name = (String)it.next();
			Object value = data.getProperty(name);
			
			if (value == null)
				continue;

			if (value instanceof String) {
				String text = (String)value;
				if (text.length() != 0) {
					flag = 1;
					XmlUtil.addElement(result, prefix1, name, text);
				}
			}
			else if (value instanceof Recordset) {
				Recordset subLines = (Recordset)value;
				for (int i = 0; i < subLines.size(); i++) {
					flag += toXmlString(result, subLines.get(i), name, prefix1);
				}
			}
			else if (value instanceof HashMap) {
				flag += toXmlString(result, (HashMap)value, name, prefix1);
			}
		}
		
		// 没有任何内容时撤销已写入的起始标签
		if (flag == 0) {
			// Truncating to len removes the opening tag and prefix that were already appended.
			result.setLength(len);
			return 0;
		}
		
		result.append(prefix);
		result.append("</");
		result.append(nodeName);
		result.append(">\n");
		
		return 1;
	}
	
	/**
	 * A non-empty map whose values are all null still writes an empty element and returns 1.
	 */
	private static int toXmlString(StringBuffer result, HashMap data, String nodeName, String prefix) {
		if (data.isEmpty())
			return 0;
		
		result.append(prefix);
		result.append("<");
		result.append(nodeName);
		result.append(">\n");
		
		String prefix1 = prefix + "  ";

		Iterator it = data.keySet().iterator();
		while (it.hasNext()) {
			String name = (String)it.next();
			Object value = data.get(name);
			
			if (value == null)
				continue;

			// Non-String values are written as their class name, not their content.
			if (!(value instanceof String))
				value = value.getClass().getName();
			
			XmlUtil.addElement(result, prefix1, name, (String)value);
		}
		
		result.append(prefix);
		result.append("</");
		result.append(nodeName);
		result.append(">\n");
		
		return 1;
	}
	
}
