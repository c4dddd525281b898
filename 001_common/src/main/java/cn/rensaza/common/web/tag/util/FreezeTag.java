/*
 * Common base for field and frame tags. It holds the naming, caption, appearance and event
 * attributes set from the page, resets them all in release, and turns them into HTML attributes
 * through addTagProperty and the prepare methods. It also reaches state shared across the request:
 * the data bus, which is created empty and put in the request when none is found, and a serial
 * counter shared by every tag in the same request. Captions come either from literal text or from
 * the message resources.
 */
package cn.rensaza.common.web.tag.util;

import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.WebConfig;
import cn.rensaza.common.web.resource.MessageResources;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>Description: 字段标签和框架标签的基类，提供名称、标题、数据总线、HTML属性、样式及事件的处理</p>
 */
public abstract class FreezeTag extends BodyTagSupport
{
	private static final long serialVersionUID = 2005050501010102001L;

	/** 页面中唯一序号的计数器，存放在request中 */
	private static final String SERIAL_ID_NODE = "freeze-serial-id";

	/** 数据总线中自由属性的路径前缀 */
	private static final String ATTRIBUTE_PREFIX = "attribute-node:";

	// 名称、数据项及标题
	private String name = null;
	private String property = null;
	private String caption = null;
	private String captionKey = null;
	private String locale = null;

	// 样式及外观
	protected String style = null;
	/**
	 * style, width and height are protected, so subclasses can change them directly; mergeStyle
	 * also edits style.
	 */
	protected String width = null;
	protected String height = null;
	private String styleClass = null;
	private String align = null;
	private String valign = null;
	private String bgcolor = null;
	private String border = null;
	private String bordercolor = null;
	private String alt = null;
	private String tabindex = null;
	private String accesskey = null;
	/**
	 * These defaults are the same values release restores, so a reused tag starts out like a new
	 * one.
	 */
	private boolean disabled = false;
	private boolean readonly = false;
	private boolean visible = true;

	// 事件
	private String onclick = null;
	private String ondblclick = null;
	private String onmouseover = null;
	private String onmouseout = null;
	private String onmousemove = null;
	private String onmousedown = null;
	private String onmouseup = null;
	private String onkeydown = null;
	private String onkeyup = null;
	private String onkeypress = null;
	private String onchange = null;
	private String onfocus = null;
	private String onblur = null;

	public void release()
	{
		name = null;
		property = null;
		caption = null;
		captionKey = null;
		locale = null;
		style = null;
		width = null;
		height = null;
		styleClass = null;
		align = null;
		valign = null;
		bgcolor = null;
		border = null;
		bordercolor = null;
		alt = null;
		tabindex = null;
		accesskey = null;
		disabled = false;
		readonly = false;
		visible = true;
		onclick = null;
		ondblclick = null;
		onmouseover = null;
		onmouseout = null;
		onmousemove = null;
		onmousedown = null;
		onmouseup = null;
		onkeydown = null;
		onkeyup = null;
		onkeypress = null;
		onchange = null;
		onfocus = null;
		onblur = null;
		// Fields are cleared before the superclass release, so the container gets the tag back in
		// its initial state.
		super.release();
	}

//-----------------------------------------------------------------
// 数据及资源
//-----------------------------------------------------------------

	/**
	 * 取页面的数据总线(request属性freeze-databus)，没有时建立一个空的数据总线放入request
	 */
	protected TxnContext getContext() throws JspException
	{
		TxnContext context = DataForm.getContext(pageContext);
		if (context == null) {
			// The new bus is stored as a request attribute, so it lasts only for this request.
			context = new TxnContext();
			pageContext.getRequest().setAttribute("freeze-databus", context);
		}
		return context;
	}

	/**
	 * 按路径从数据总线取值，"attribute-node:名称"取自由属性；没有时返回null
	 */
	protected String lookupProperty(String path) throws JspException
	{
		if (path.startsWith(ATTRIBUTE_PREFIX)) {
			// For example, "attribute-node:title" reads the free attribute "title" from the bus,
			// with null passed as the first argument.
			return getContext().getAttribute(null, path.substring(ATTRIBUTE_PREFIX.length()));
		}
		// Any other path goes to DataForm.getPropertyValue unchanged.
		return DataForm.getPropertyValue(pageContext, path);
	}

	/**
	 * 取标题文本：有文本时直接使用，否则按关键字从消息资源中取
	 * @param text 标题文本
	 * @param key 消息关键字
	 */
	protected String message(String text, String key) throws JspException
	{
		if (text != null && text.length() != 0) {
			return text;
		}
		if (key == null || key.length() == 0) {
			// A non-empty text always wins over the key, and when both are empty the text itself
			// is returned, which may be null or "".
			return text;
		}
		MessageResources resources = WebConfig.getInstance().getMessageResources(null);
		if (resources == null) {
			// Resources are needed only when a key has to be resolved, and their absence is then
			// an error rather than a blank caption.
			throw new JspException("没有找到资源文件，不能取消息：" + key);
		}
		// The tag's locale attribute is passed to TagHelp.getUserLocale to choose the message
		// locale.
		return resources.getMessage(TagHelp.getUserLocale(pageContext, locale), key);
	}

	/**
	 * 取页面内唯一的序号(1、2、3...)，页面中的框架和按钮共用一个计数器
	 */
	protected String getNextSerialId()
	{
		ServletRequest request = pageContext.getRequest();
		Integer sid = (Integer) request.getAttribute(SERIAL_ID_NODE);
		// A missing attribute means no id has been handed out yet, so the first call in a request
		// returns "1" and the next "2"; the count starts over with each new request.
		int next = (sid == null) ? 1 : sid.intValue() + 1;
		request.setAttribute(SERIAL_ID_NODE, Integer.valueOf(next));
		return String.valueOf(next);
	}

//-----------------------------------------------------------------
// 输出
//-----------------------------------------------------------------

	protected void print(String text) throws JspException
	{
		TagHelp.write(pageContext, text);
	}

	protected void print(StringBuffer text) throws JspException
	{
		// A null buffer writes nothing, while the String version passes its text to TagHelp.write
		// as it is.
		if (text != null) {
			TagHelp.write(pageContext, text.toString());
		}
	}

	/**
	 * 加入属性 name="value"，值为空时不加
	 */
	protected void addTagProperty(StringBuffer buffer, String name, String value)
	{
		if (value != null && value.length() != 0) {
			// The value is written unchanged between double quotes; for example name "size" and
			// value "20" add size="20".
			buffer.append(' ').append(name).append("=\"").append(value).append('"');
		}
	}

	/**
	 * 在样式中追加一条样式定义
	 */
	protected void mergeStyle(String css)
	{
		// There are three cases: with no style yet, css is taken as it is; a style already ending
		// in ";" has css appended; otherwise a ";" goes between them. For example "color:red" plus
		// "width:10px" gives "color:red;width:10px". The test trims the style, but the stored
		// style is kept untrimmed.
		if (style == null || style.trim().length() == 0) {
			style = css;
		} else if (style.trim().endsWith(";")) {
			style = style + css;
		} else {
			style = style + ";" + css;
		}
	}

	/**
	 * 生成 style 和 class 属性
	 */
	protected String prepareStyles()
	{
		StringBuffer buffer = new StringBuffer();
		// style comes before class, and each is left out when empty.
		addTagProperty(buffer, "style", style);
		addTagProperty(buffer, "class", styleClass);
		return buffer.toString();
	}

	/**
	 * 生成 width、height、align 属性
	 */
	protected String prepareRect()
	{
		StringBuffer buffer = new StringBuffer();
		addTagProperty(buffer, "width", width);
		addTagProperty(buffer, "height", height);
		addTagProperty(buffer, "align", align);
		return buffer.toString();
	}

	/**
	 * 加入鼠标事件
	 */
	protected void prepareMouseEvents(StringBuffer buffer)
	{
		// Writes only the seven mouse handlers, so it can be used on its own where key, change and
		// focus events are not wanted; prepareEventHandlers adds those after it.
		addTagProperty(buffer, "onclick", onclick);
		addTagProperty(buffer, "ondblclick", ondblclick);
		addTagProperty(buffer, "onmouseover", onmouseover);
		addTagProperty(buffer, "onmouseout", onmouseout);
		addTagProperty(buffer, "onmousemove", onmousemove);
		addTagProperty(buffer, "onmousedown", onmousedown);
		addTagProperty(buffer, "onmouseup", onmouseup);
	}

	/**
	 * 生成全部事件属性：鼠标、键盘及输入框事件
	 */
	protected String prepareEventHandlers()
	{
		StringBuffer buffer = new StringBuffer();
		// The order is fixed: mouse events, then key events, then onchange, onfocus and onblur.
		prepareMouseEvents(buffer);
		addTagProperty(buffer, "onkeydown", onkeydown);
		addTagProperty(buffer, "onkeyup", onkeyup);
		addTagProperty(buffer, "onkeypress", onkeypress);
		addTagProperty(buffer, "onchange", onchange);
		addTagProperty(buffer, "onfocus", onfocus);
		addTagProperty(buffer, "onblur", onblur);
		return buffer.toString();
	}

//-----------------------------------------------------------------
// 属性
//-----------------------------------------------------------------

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * 数据项名称，没有设置时使用name
	 */
	public String getProperty()
	{
		// An empty property counts as unset, so the field binds to name; for example name "age"
		// with no property gives "age".
		if (property == null || property.length() == 0) {
			return name;
		}
		return property;
	}

	public void setProperty(String property)
	{
		this.property = property;
	}

	public String getCaption()
	{
		return caption;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	public String getCaptionKey()
	{
		return captionKey;
	}

	public void setCaptionKey(String captionKey)
	{
		this.captionKey = captionKey;
	}

	public String getLocale()
	{
		return locale;
	}

	public void setLocale(String locale)
	{
		// Locale name passed to TagHelp.getUserLocale when a caption comes from a message key.
		this.locale = locale;
	}

	public String getStyle()
	{
		return style;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	public String getWidth()
	{
		return width;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public String getHeight()
	{
		return height;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public String getStyleClass()
	{
		return styleClass;
	}

	public void setStyleClass(String styleClass)
	{
		this.styleClass = styleClass;
	}

	public String getAlign()
	{
		return align;
	}

	public void setAlign(String align)
	{
		this.align = align;
	}

	public String getValign()
	{
		return valign;
	}

	public void setValign(String valign)
	{
		this.valign = valign;
	}

	public String getBgcolor()
	{
		return bgcolor;
	}

	public void setBgcolor(String bgcolor)
	{
		this.bgcolor = bgcolor;
	}

	public String getBorder()
	{
		return border;
	}

	public void setBorder(String border)
	{
		this.border = border;
	}

	public String getBordercolor()
	{
		return bordercolor;
	}

	public void setBordercolor(String bordercolor)
	{
		this.bordercolor = bordercolor;
	}

	public String getAlt()
	{
		return alt;
	}

	public void setAlt(String alt)
	{
		this.alt = alt;
	}

	public String getTabindex()
	{
		return tabindex;
	}

	public void setTabindex(String tabindex)
	{
		this.tabindex = tabindex;
	}

	public String getAccesskey()
	{
		return accesskey;
	}

	public void setAccesskey(String accesskey)
	{
		this.accesskey = accesskey;
	}

	public boolean getDisabled()
	{
		return disabled;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public boolean getReadonly()
	{
		return readonly;
	}

	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	public boolean getVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public String getOnclick()
	{
		return onclick;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setOndblclick(String ondblclick)
	{
		this.ondblclick = ondblclick;
	}

	public String getOnmouseover()
	{
		return onmouseover;
	}

	public void setOnmouseover(String onmouseover)
	{
		this.onmouseover = onmouseover;
	}

	public String getOnmouseout()
	{
		return onmouseout;
	}

	public void setOnmouseout(String onmouseout)
	{
		this.onmouseout = onmouseout;
	}

	public String getOnmousemove()
	{
		return onmousemove;
	}

	public void setOnmousemove(String onmousemove)
	{
		this.onmousemove = onmousemove;
	}

	public void setOnmousedown(String onmousedown)
	{
		this.onmousedown = onmousedown;
	}

	public void setOnmouseup(String onmouseup)
	{
		this.onmouseup = onmouseup;
	}

	public String getOnkeydown()
	{
		return onkeydown;
	}

	public void setOnkeydown(String onkeydown)
	{
		this.onkeydown = onkeydown;
	}

	public String getOnkeyup()
	{
		return onkeyup;
	}

	public void setOnkeyup(String onkeyup)
	{
		this.onkeyup = onkeyup;
	}

	public void setOnkeypress(String onkeypress)
	{
		this.onkeypress = onkeypress;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public void setOnfocus(String onfocus)
	{
		this.onfocus = onfocus;
	}

	public void setOnblur(String onblur)
	{
		this.onblur = onblur;
	}
}
