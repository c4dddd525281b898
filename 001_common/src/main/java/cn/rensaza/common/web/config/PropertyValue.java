/*
 * Holds one property/value pair read from a configuration DataBus; getValue exposes the value, and
 * toString writes the pair back as a set-property element.
 */
package cn.rensaza.common.web.config;

import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.DataBus;

import java.io.Serializable;

/**
 * <p>Description: form-bean的初始值，对应&lt;set-property property="" value=""/&gt;</p>
 */
public class PropertyValue implements Serializable
{
	private static final long serialVersionUID = 200511110101008006L;

	private String property = null;

	private String value = null;

	/**
	 * Both fields are taken from the DataBus exactly as given; an absent key leaves its field as
	 * whatever getValue returns.
	 */
	public PropertyValue(DataBus data)
	{
		this.property = data.getValue("property");
		this.value = data.getValue("value");
	}

	public String getValue()
	{
		return value;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer("<set-property");
		XmlUtil.addProperty(buf, "property", property);
		XmlUtil.addProperty(buf, "value", value);
		// Self-closing and newline-terminated, so several values concatenate one per line.
		buf.append("/>\n");
		return buf.toString();
	}
}
