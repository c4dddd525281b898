/*
 * Immutable value for one list entry, built by ListData from code records and read only through
 * getters.
 */
package cn.rensaza.common.web.tag.util;

/**
 * <p>Description: 列表中的一项：名称、值、有效标志、分类名称及说明</p>
 */
public class ListItem
{
	private String name = null;
	private String value = null;
	private boolean validFlag = true;
	private String sortName = "";
	private String description = "";

	public ListItem(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * Null sortName or description become empty strings, so with either constructor getSortName
	 * and getDescription never return null; the two-argument form keeps validFlag true.
	 */
	public ListItem(String name, String value, boolean validFlag, String sortName, String description)
	{
		this.name = name;
		this.value = value;
		this.validFlag = validFlag;
		this.sortName = (sortName == null) ? "" : sortName;
		this.description = (description == null) ? "" : description;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public boolean getValidFlag()
	{
		return validFlag;
	}

	/**
	 * 分类名称，没有时为空串
	 */
	public String getSortName()
	{
		return sortName;
	}

	/**
	 * 说明，没有时为空串
	 */
	public String getDescription()
	{
		return description;
	}
}
