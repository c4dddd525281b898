/*
 * Renders Velocity templates against a DataBus. init must run first to build the engine, which
 * logs to Log4J under the TemplateEngine logger name. merge then turns the data bus into plain
 * maps and lists, evaluates the template text from a file or stream and returns the output as a
 * string. Failures in setup and in merging are both rethrown as TxnDataException.
 */
package cn.rensaza.common.component.template.plugin;

import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.template.TemplateEngine;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.log.Log4JLogChute;

/**
 * <p>Description: Velocity模板引擎插件。数据包中每个数据项按名称放入模板的变量中：记录是Map，记录集是List，
 * $record.name取记录集record中第一条记录的name；模板文件按FileUtil的文件名规则读取，字符集为系统缺省字符集。</p>
 */
public class VelocityTemplateEngine extends TemplateEngine
{
	private VelocityEngine engine = null;

	public void init() throws TxnException
	{
		try {
			VelocityEngine ve = new VelocityEngine();
			ve.setProperty(VelocityEngine.RUNTIME_LOG_LOGSYSTEM_CLASS, Log4JLogChute.class.getName());
			ve.setProperty(Log4JLogChute.RUNTIME_LOG_LOG4J_LOGGER, TemplateEngine.class.getName());
			ve.init();
			engine = ve;
		} catch (Exception e) {
			throw new TxnDataException("VIEW03:模板引擎初始化错误", "初始化Velocity引擎时错误", e);
		}
	}

	public String merge(DataBus dataBus, String templateName) throws TxnException
	{
		// A missing file throws here, before the try block, so there is then nothing to close.
		InputStream is = FileUtil.getResourceAsStream(templateName);
		try {
			return merge(dataBus, is);
		} finally {
			FileUtil.closeInputStream(is);
		}
	}

	public String merge(DataBus dataBus, InputStream inputStream) throws TxnException
	{
		// A null data bus is treated as an empty one, so the template still renders, just with no
		// variables.
		VelocityContext context = new VelocityContext((HashMap) convert(dataBus == null ? new DataBus() : dataBus));
		StringWriter writer = new StringWriter();
		try {
			// The TemplateEngine class name only labels log and error messages; the template text
			// itself comes from the reader.
			engine.evaluate(context, writer, TemplateEngine.class.getName(), new InputStreamReader(inputStream, TxnConstants.CHARSET_NAME));
		} catch (Exception e) {
			throw new TxnDataException("VIEW04:合并模板时错误", "合并模板时错误", e);
		}
		return writer.toString();
	}

	/**
	 * 数据包转为HashMap，记录集转为RecordList：记录集的hasNext()在结束时复位，
	 * 不能直接交给#foreach(它在最后一次next()之后还会调用hasNext())
	 */
	private static Object convert(Object value)
	{
		// Conversion is recursive: every record of a record set and every value of a data bus is
		// converted too. A record set inside a record therefore also becomes a RecordList of maps.
		// Other values pass through unchanged.
		if (value instanceof Recordset) {
			Recordset list = (Recordset) value;
			RecordList result = new RecordList();
			for (int ii = 0; ii < list.size(); ii++) {
				result.add(convert(list.get(ii)));
			}
			return result;
		}
		if (value instanceof DataBus) {
			DataBus data = (DataBus) value;
			HashMap result = new HashMap();
			Iterator names = data.keySet().iterator();
			while (names.hasNext()) {
				String name = (String) names.next();
				result.put(name, convert(data.getProperty(name)));
			}
			return result;
		}
		return value;
	}

	/**
	 * 记录的列表；与Recordset一样，$列表.名称 取第一条记录的数据项
	 */
	public static class RecordList extends ArrayList
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Velocity resolves $list.name through a get(String) method. That makes $list.name return
		 * the field of the first record, or null when the list is empty.
		 */
		public Object get(String name)
		{
			return isEmpty() ? null : ((HashMap) get(0)).get(name);
		}
	}
}
