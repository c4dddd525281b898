package cn.rensaza.common.context;

import cn.rensaza.common.component.logger.TxnLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 数据值表示，用一个包含序列化的抽像基类来储存相应的值。用 Java 的标准类
 * HashMap 来储存数据。为子类提供抽象的属性操作接口。
 *
 */
public abstract class ValueObject implements Cloneable, Serializable
{
	/**
	 * 日志组件。
	 */
	protected static Logger log = TxnLogger.getLogger(ValueObject.class.getName());
	/**
	 * 数据储存空间的初始容量。
	 */
	protected static final int INIT_CAPACITY = 32;
	/**
	 * 数据储存空间。
	 */
	private HashMap data=null;
	/**
	 * 构造函数。
	 */
	public ValueObject()
	{
		// Every instance starts with its own empty map, so data is non-null unless a subclass
		// changes it.
		data = new HashMap(INIT_CAPACITY, (float) 0.75);
	}
	/**
	 * 设置数据为另一个数据值对象值。
	 * @param value 数据值对象。
	 */
	protected void setData(ValueObject value)
	{
		// A null argument gives fresh empty storage rather than null.
		if (value == null)
		{
			data = new HashMap(INIT_CAPACITY, (float) 0.75);
		}
		else
		{
			// The storage is shared, not copied: later changes through either object show in both.
			data = value.data;
		}
	}
	/**
	 * 设置数据为指定的 HashMap，直接引用该对象而不克隆，
	 * 对其修改会影响共享该 HashMap 的其他 DataBus。
	 * @param value Map 对象。
	 */
	protected void setData(HashMap value)
	{
		if (value == null)
		{
			data = new HashMap(INIT_CAPACITY, (float) 0.75);
		}
		else
		{
			data = value;
		}
	}
	/**
	 * 返回关键码的集合。
	 * @return 关键码集合。
	 */
	public Set keySet()
	{
		return data.keySet();
	}
	/**
	 * 判断是否有内容。
	 * @return true-没有内容; false-有内容
	 */
	public boolean isEmpty()
	{
		if (data == null  ||  data.isEmpty())
			return true;
		return false;
	}
	/**
	 * 清空所有的内容。
	 */
	public void clear()
	{
		data.clear();
	}
	/**
	 * 移去指定的关键字与值对。
	 * @param name 关键字的名称。
	 * @return 移去的关键字对。
	 */
	public Object remove(Object name)
	{
		return  data.remove(name);
	}
	/**
	 * 读取关键字对应的值对象；名称为空时返回整个数据储存空间。
	 * @param name 关键字的名称。
	 * @return 值对象；没有找到返回 null。
	 */
    public Object getProperty( String name )
    {
        // A null name returns the whole backing map itself, not a copy; TxnContext relies on this
        // to pull out a node's map.
        if (name==null)
            return data;
        else
            return data.get(name);
    }
    /**
     * 无论有否关键字，都设置对象值。
     * @param name 关键字。
     * @param value 值对象。
     * @return 原有内容。
     */
    public Object setProperty( String name, Object value)
	{
		return data.put(name, value);
	}
}
