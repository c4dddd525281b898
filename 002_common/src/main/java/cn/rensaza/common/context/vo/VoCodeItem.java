package cn.rensaza.common.context.vo;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.VoBase;

/**
 * 代码项对象的基类。编码的数据设计。
 *
 */
public class VoCodeItem extends VoBase
{
	private static final long serialVersionUID=200511110101002001L;
	/**
	 * 代码编码值。变量标识：codevalue 。
	 */
	public static final String CODE_VALUE="codevalue";
	/**
	 * 代码名称。变量标识：codename 。
	 */
	public static final String CODE_NAME="codename";
	/**
	 * 排序值。变量标识：sortvalue 。
	 */
	public static final String CODE_SORT_VALUE="sortvalue";
	/**
	 * 数据标识。变量标识：status 。
	 */
	public static final String CODE_DATA_STATUS="status";
	/**
	 * 对象说明。变量标识：description 。
	 */
	public static final String CODE_DESCRIPTION="description";
	/**
	 * 从数据总线构造指定数据用户值对象。
	 * @param value 数据总线的引用。
	 */
	public VoCodeItem(DataBus value)
	{
		super( value);
	}
	/**
	 * 构造一个空数据用户值对象。
	 */
	public VoCodeItem()
	{
	}
	/**
	 * 直接构造一个代码值对象。
	 * @param codeName 代码名称；为空时采用代码值。
	 * @param codeValue 代码值。
	 * @param sortValue 排序值。
	 * @param description 说明。
	 * @param validFlag 数据标识。
	 */
	public VoCodeItem(String codeName, String codeValue, String sortValue,
			String description, boolean validFlag)
	{
		// An empty or null name falls back to the code value, so a list of items always has a name
		// to show.
		if (codeName==null || codeName.length()==0)
			codeName = codeValue;
		this.setCodevalue(codeValue);
		this.setCodename(codeName);
		this.setSortvalue(sortValue);
		this.setDescription(description);
		// The flag is stored as "true" or "false", which getBoolean reads back correctly.
		this.setStatus(validFlag);
	}

	/**
	 * 读取代码值。
	 * @return 代码值。
	 */
	public String getCodevalue()
	{
		return this.getValue(CODE_VALUE);
	}
	/**
	 * 设置代码值。
	 * @param codevalue 代码值。
	 */
	public void setCodevalue(String codevalue)
	{
		this.setValue(CODE_VALUE,codevalue);
	}
	/**
	 * 读取代码名称，通常在前台界面使用。
	 * @return 代码名称。
	 */
	public String getCodename()
	{
		return this.getValue(CODE_NAME);
	}
	/**
	 * 设置代码名称。
	 * @param codename 代码名称。
	 */
	public void setCodename(String codename)
	{
		this.setValue(CODE_NAME,codename);
	}
	/**
	 * 读取排序值。
	 * @return 排序值。
	 */
	public String getSortvalue()
	{
		// A missing sort value is returned as "", never null, so values can be compared without a
		// null check.
		String value = this.getValue(CODE_SORT_VALUE);
		if (value == null)
			value = "";
		return value;
	}
	/**
	 * 设置排序值。
	 * @param sortvalue 排序值。
	 */
	public void setSortvalue(String sortvalue)
	{
		this.setValue(CODE_SORT_VALUE,sortvalue);
	}
	/**
	 * 读取数据标识。
	 * @return 数据标识 true-有效，false-无效。
	 */
	public boolean getStatus()
	{
		return this.getBoolean(CODE_DATA_STATUS);
	}
	/**
	 * 设置数据标识。
	 * @param status 数据标识 true-有效，false-无效。
	 */
	public void setStatus(boolean status)
	{
		this.setValue(CODE_DATA_STATUS,status);
	}
	/**
	 * 读取代码值的描述性说明。
	 * @return 描述说明。
	 */
	public String getDescription()
	{
		// A missing description is returned as "", never null.
		String value = this.getValue(CODE_DESCRIPTION);
		if (value == null)
			value = "";
		return value;
	}
	/**
	 * 设置代码值的说明。
	 * @param description 描述说明。
	 */
	public void setDescription(String description)
	{
		this.setValue(CODE_DESCRIPTION,description);
	}
}
