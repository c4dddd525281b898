/*
 * Gets the next serial number for a page field default by passing the serial name and the
 * request's data context to the SerialFactory held by PublicResource.
 */
package cn.rensaza.common.web.tag.util;

import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.resource.PublicResource;
import cn.rensaza.common.dao.resource.serial.SerialFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Description: 为页面字段的缺省值"@serial:名称"取序列号</p>
 */
public class SerialData
{
	/**
	 * 按页面的数据总线取下一个序列号
	 * @param serialName 序列号名称
	 * @param request 当前请求，其中的freeze-databus作为取序列号的数据环境
	 */
	public String getSerialCode(String serialName, HttpServletRequest request) throws TxnException
	{
		SerialFactory factory = PublicResource.getSerialFactory();
		// Without a factory the call fails with SERIAL_BEAN_NOTFOUND instead of returning an empty
		// value.
		if (factory == null) {
			throw new TxnDataException(ErrorConstant.SERIAL_BEAN_NOTFOUND, "没有设置序列号生成器，不能取序列号[" + serialName + "]");
		}
		Object data = request.getAttribute("freeze-databus");
		// Falls back to an empty TxnContext when the attribute is missing or of another type, the
		// same rule ListData uses for code lookups.
		TxnContext context = (data instanceof TxnContext) ? (TxnContext) data : new TxnContext();
		return factory.getNextSerial(serialName, context);
	}
}
