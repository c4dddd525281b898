/*
 * Wraps the customer node of the transaction bus as a VoBase with no fields of its own, built
 * either empty or on an existing DataBus.
 */
package cn.rensaza.common.context.vo;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.VoBase;

/**
 * 客户节点的数据项定义。
 *
 */
public class VoCust extends VoBase
{
	private static final long serialVersionUID=200511110101002001L;
	/**
	 * 从数据总线构造指定数据用户值对象。
	 * @param value 数据总线的引用。
	 */
	public VoCust(DataBus value)
	{
		super( value);
	}
	/**
	 * 构造一个空数据用户值对象。
	 */
	public VoCust()
	{
	}
}
