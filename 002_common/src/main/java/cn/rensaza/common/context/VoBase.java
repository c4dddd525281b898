package cn.rensaza.common.context;

/**
 * 数据基本值对象是对数据总线的封装，不光如此，还为这些值对象提供更多
 * 的接口扩展功能。本类是所有值对象的基类，具体的子类必须为本类提供数
 * 据总线，而且必须是对象对数据总线的引用；否则对值对象的修改将无法获
 * 得数据总线。本类主要是为上述问题提供封装和数据。
 *
 */
public abstract class VoBase extends DataBus
{
	/**
	 * 构造一个指向数据总线的基本值对象。
	 * @param value 数据总线的引用。
	 */
	public VoBase(DataBus value)
	{
		setData(value);
	}
	/**
	 * 空的构造函数。
	 */
	public VoBase()
	{
	}
	/**
	 * 读取指定数据属性，并转换为逻辑型数据。逻辑值是比较复杂的数据项。
	 * 任何用字符串表示的都可以作为逻辑值，但并不是所有的值都是真值，只
	 * 有 false、no、not（全小写或全大写）及 0 为假，其他（包括空值）为真。
	 * @param name 属性名称。
	 * @return 逻辑值。
	 */
	public boolean getBoolean(String name)
	{
		// Only these exact seven strings read as false; a missing value, "False" or " 0" all read
		// as true.
		String value = (String)  this.getProperty(name);
		if (value != null  &&  (
		 	value.compareTo("false") == 0  ||
		 	value.compareTo("FALSE") == 0  ||
			value.compareTo("no") == 0  ||
			value.compareTo("NO") == 0  ||
			value.compareTo("not") == 0  ||
			value.compareTo("NOT") == 0  ||
			value.compareTo("0") == 0))
			 return false;
		return true;
	}
	/**
	 * 设置指定数据属性。
	 * @param name 数据名称。
	 * @param value 数据值。
	 */
    public void setValue( String name, boolean value)
	{
        this.setProperty( name, String.valueOf(value));
	}
	/**
	 * 读取指定数据属性，并转换为整数值。
	 * 整数值比较简单，只要不为空也不是随意的字符即可。
	 * @param name 属性名称。
	 * @return 整数值。
	 */
	public int getInt( String name)
	{
		// Both a missing value and one that fails to parse give 0, so 0 cannot tell "unset" from
		// "0".
		String value = (String) this.getProperty(name);
		if (value == null)
			return 0;
		try
		{
			// Integer.parseInt rejects surrounding spaces and values outside the int range, and
			// both cases return 0 here.
			return Integer.parseInt(value);
		}
		catch(Throwable e)
		{
			return 0;
		}
	}
	/**
	 * 设置指定数据属性。
	 * @param name 数据名称。
	 * @param value 数据值。
	 */
    public void setValue( String name, int value)
	{
    	this.setProperty( name, String.valueOf(value));
	}
	/**
	 * 读取指定数据属性，并转换为长整型数据。
	 * 整数值比较简单，只要不为空也不是随意的字符即可。
	 * @param name 属性名称。
	 * @return 长整型值。
	 */
	public long getLong( String name)
	{
		// Same rule as getInt: missing or unparsable values give 0.
		String value = (String) this.getProperty(name);
		if (value == null)
			return (long)0;
		try
		{
			return Long.parseLong(value);
		}
		catch(Throwable e)
		{
			return (long)0;
		}
	}
	/**
	 * 设置指定数据属性。
	 * @param name 数据名称。
	 * @param value 数据值。
	 */
    public void setValue( String name, long value)
	{
        this.setProperty( name, String.valueOf(value));
	}
	/**
	 * 读取指定数据属性，并转换为双精度型数据。
	 * 只要不为空也不是随意的字符即可。
	 * @param name 属性名称。
	 * @return 双精度型值。
	 */
	public double getDouble( String name)
	{
		// Missing or unparsable values give 0.0; Double.parseDouble does accept surrounding
		// whitespace.
		String value = (String) this.getProperty(name);
		if (value == null)
			return (double)0.0;
		try
		{
			return Double.parseDouble(value);
		}
		catch(Throwable e)
		{
			return (double)0.0;
		}
	}
	/**
	 * 设置指定数据属性。
	 * @param name 数据名称。
	 * @param value 数据值。
	 */
    public void setValue( String name, double value)
	{
        this.setProperty( name, String.valueOf(value));
	}
}
