/*
 * Base for tags that write a single <input> element whose type comes from the subclass through
 * getType. prepareElement_in writes it in a fixed order: the type and name, then the attributes
 * from preProcess, the value, the client validation attributes, and last the events and styles
 * from postProcess.
 */
package cn.rensaza.common.web.tag.input;

import cn.rensaza.common.component.util.StringUtil;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import javax.servlet.jsp.JspException;

/**
 * <p>Description: 输入框标签的基类，生成 &lt;input type='类型'&gt; 元素及其校验属性</p>
 */
public abstract class InputFieldTag extends BaseFieldTag
{
	private static final long serialVersionUID = 2005050501010102010L;

	/** 客户端是否检查输入内容 */
	protected String checkValid = "true";

	/** 数据类型，由客户端校验使用，如 date、file、password */
	private String datatype = null;

	/** 输入内容的最大长度 */
	private String maxlength = null;

	public void setDatatype(String datatype)
	{
		this.datatype = datatype;
	}

	public void setMaxlength(String maxlength)
	{
		this.maxlength = maxlength;
	}

	public void release()
	{
		datatype = null;
		maxlength = null;
		super.release();
	}

	public int doEndTag() throws JspException
	{
		createElement();
		// The element is written at the end tag, after any body, and the rest of the page is then
		// evaluated.
		return EVAL_PAGE;
	}

	protected void prepareElement_in(StringBuffer buf, int index, String item) throws JspException
	{
		buf.append("<input type='");
		buf.append(getType());
		buf.append("'");
		buf.append(prepareFieldTagName());
		preProcess(buf, getReadonly());
		buf.append(" value=\"");
		// item is written unchanged between double quotes, so its HTML special characters must
		// already be converted.
		buf.append(item);
		buf.append("\"");
		prepareValidator(buf, item);
		postProcess(buf, getReadonly());
		buf.append(">");
	}

	/**
	 * 输出值之前的属性：accesskey、accept、size、maxlength、tabindex，只读及禁用标志
	 * @param setReadonly 是否设为只读
	 */
	protected void preProcess(StringBuffer buffer, boolean setReadonly) throws JspException
	{
		addTagProperty(buffer, "accesskey", getAccesskey());
		addTagProperty(buffer, "accept", getAccept());
		addTagProperty(buffer, "size", getSize());
		addTagProperty(buffer, "maxlength", maxlength);
		addTagProperty(buffer, "tabindex", getTabindex());
		if (setReadonly) {
			buffer.append(" readOnly='true'");
		}
		if (getDisabled()) {
			buffer.append(" disabled");
		}
	}

	/**
	 * 输出值之后的属性：事件和样式
	 * @param setReadonly 是否设为只读
	 */
	protected void postProcess(StringBuffer buffer, boolean setReadonly) throws JspException
	{
		buffer.append(prepareEventHandlers());
		buffer.append(prepareStyles());
	}

	/**
	 * 加入客户端校验用的属性
	 * @param buf 输出缓冲区
	 * @param value 字段的初始值(已转换过HTML特殊字符)
	 */
	protected void prepareValidator(StringBuffer buf, String value)
	{
		String val = getValidator();
		if (val != null) {
			buf.append(" validator='");
			// The validator sits in a single-quoted attribute, so every apostrophe becomes a
			// backtick; for example "len('a')" is written as "len(`a`)".
			buf.append(val.replace('\'', '`'));
			buf.append("'");
		}
		if (datatype != null) {
			buf.append(" datatype='");
			buf.append(datatype);
			buf.append("'");
		}
		// checkFlag and notnull appear on every input, with notnull written as "true" or "false".
		buf.append(" checkFlag='");
		buf.append(checkValid);
		buf.append("'");
		buf.append(" notnull='");
		buf.append(String.valueOf(getNotnull()));
		buf.append("'");
		val = getHint();
		if (val != null) {
			buf.append(" hint='");
			buf.append(val);
			buf.append("'");
		}
		// 缺省值，在insert时置入
		val = getDefaultValue();
		// Only a non-empty default and a non-empty initial value are written, so an empty item
		// produces no _value attribute.
		if (val.length() != 0) {
			buf.append(" _default='");
			buf.append(StringUtil.filter(val));
			buf.append("'");
		}
		if (value != null && value.length() != 0) {
			buf.append(" _value='");
			buf.append(value);
			buf.append("'");
		}
	}
}
