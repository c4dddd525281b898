/*
 * Renders a data grid as HTML plus calls to page-side script functions, driven by recordsets and
 * attributes held in the transaction context. doStartTag fills in defaults. When fixrow is set, it
 * pads the recordset up to the page size. It then fills the base class's per-row key array and
 * starts each row's output with a leading selection input. While the buffered body runs,
 * createField adds header cells, row cells, hidden content or menu buttons to the shared head,
 * text and menu buffers. doEndTag then prints these pieces in a fixed order: the grid definition
 * script, the outer table, title, body, rows, tail and navigation bar. The page relies on that
 * order.
 */
package cn.rensaza.common.web.tag.frame;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.tag.button.ButtonFieldTag;
import cn.rensaza.common.web.tag.input.GhiddenTag;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: GInfo5.0 framework
 * </p>
 * <p>
 * Description: Content display module
 * </p>
 * <p>
 * 网格显示模块，根据底层DataBus或Recordset返回数据所在的grid-context，组织数据源所需要的数据并向页面输出显示内容
 * </p>
 * 
 */
public class GridTag extends BaseFrameTag {
	private static final long serialVersionUID = 2005050501010102240L;;
	/**
	 * 主键字串，由一个或多个字段名拼接而成
	 */
	private String keylist = null;
	/**
	 * 需要预排序的字段
	 */
	private String sortColumn = null;
	/**
	 * 在第一行是否出现单选/复选框，true为出现, 默认为true
	 */
	private String checkbox = "true";
	/**
	 * 是否为多选方式，true为多选方式, 默认为true
	 */
	private String multiselect = "true";
	/**
	 * 标题栏的样式名称
	 */
	private String titlestyle = null;
	/**
	 * 翻页条的位置, 可取值为top/bottom
	 */
	private String navbar = null;
	/**
	 * 是否定长显示, true 为定长, default 变长
	 **/
	private String fixrow = null;
	/**
	 * 该行是否可选
	 **/
	private String rowselect = "true";
	/**
	 * 行选择时的JavaScript脚本内容
	 */
	private String onselect = null;
	/**
	 * 数据显示时的JavaScript脚本内容
	 */
	private String onshow = null;
	/**
	 * 所有td对应的特殊样式
	 */
	private String tdStyle = null;
	/**
	 * 数据是否输出水平分隔线
	 */
	private String hColor = "true";
	/**
	 * 数据是否输出垂直分隔线
	 */
	private String vColor = "true";
	/**
	 * Set at the start of doStartTag and read by prepareBodyStart, prepareNavigateBar, getPageRow
	 * and getRecordKeyName, so none of them may run before doStartTag.
	 */
	protected TxnContext context = null;
	/**
	 * An empty table row with id navbar, printed above or below the data depending on whether
	 * navbar is "top" or "bottom".
	 */
	private static final String navbarString = "<tr id='navbar'></tr>";

	/** * Constructor for GridTag. */
	public GridTag() {
		super();
		// 默认标签类型为GRID标签
		setType("grid");
		// 默认显示数据类型为数组型
		setFrameType("array");
		// 默认标签输出类型为内部循环输出
		setOutputType(2);
	}

	/**
	 * Restores every attribute to its constructor default so a reused tag instance does not keep
	 * the previous page's values; tdStyle needs no reset because initTag recomputes it on every
	 * doStartTag.
	 */
	public void release() {
		this.keylist = null;
		this.sortColumn = null;
		this.checkbox = "true";
		this.multiselect = "true";
		this.titlestyle = null;
		this.navbar = null;
		this.fixrow = null;
		this.rowselect = "true";
		this.onselect = null;
		this.onshow = null;
		this.hColor = "true";
		this.vColor = "true";
		super.release();
	}

	public String getKeylist() {
		return this.keylist;
	}

	/**
	 * An empty string is stored as null, so prepareRowKey and prepareScript fall back to the
	 * context's primary-key attribute instead of splitting an empty list.
	 */
	public void setKeylist(String keylist) {
		if (keylist == null || keylist.length() == 0)
			this.keylist = null;
		else
			this.keylist = keylist;
	}

	public String getSortColumn() {
		return this.sortColumn;
	}

	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}

	public String getCheckbox() {
		return this.checkbox;
	}

	public void setCheckbox(String checkbox) {
		this.checkbox = checkbox;
	}

	public String getMultiselect() {
		return this.multiselect;
	}

	public void setMultiselect(String multiselect) {
		this.multiselect = multiselect;
	}

	public String getTitlestyle() {
		return this.titlestyle;
	}

	public void setTitlestyle(String titlestyle) {
		this.titlestyle = titlestyle;
	}

	public String getNavbar() {
		return this.navbar;
	}

	/**
	 * Null or exactly "top" gives "top"; any other value, including "Bottom" because compareTo is
	 * case-sensitive, gives "bottom". If the setter is never called, navbar stays null and
	 * doEndTag prints no bar at all.
	 */
	public void setNavbar(String navbar) {
		if (navbar == null || navbar.compareTo("top") == 0)
			this.navbar = "top";
		else
			this.navbar = "bottom";
	}

	public String getFixrow() {
		return fixrow;
	}

	/**
	 * Only the exact string "true" is kept; anything else becomes null, and doStartTag pads the
	 * recordset only when this field is non-null.
	 */
	public void setFixrow(String fixrow) {
		if (fixrow == null || fixrow.compareTo("true") != 0)
			this.fixrow = null;
		else
			this.fixrow = fixrow;
	}

	public String getRowselect() {
		return this.rowselect;
	}

	public void setRowselect(String rowselect) {
		this.rowselect = rowselect;
	}

	public String getOnselect() {
		return this.onselect;
	}

	public void setOnselect(String select) {
		this.onselect = select;
	}

	public String getOnshow() {
		return this.onshow;
	}

	public void setOnshow(String onshow) {
		this.onshow = onshow;
	}

	public String getHColor() {
		return this.hColor;
	}

	public void setHColor(String color) {
		this.hColor = color;
	}

	public String getVColor() {
		return this.vColor;
	}

	public void setVColor(String color) {
		this.vColor = color;
	}

	/***************************************************************************
	 * 功能：初始化标签
	 */
	public void initTag() {
		// Fills each presentation attribute the page left unset; doStartTag calls this before
		// building any buffers, so every later step sees non-null style names.
		if (this.getWidth() == null || this.getWidth().length() == 0) {
			// 设置缺省宽度为整页面的95%
			this.setWidth("95%");
		}

		if (this.getIcon() == null)
			// 设置缺省图标为webapp/script/title目录下的窗口标题图标
			this.setIcon("/script/title/frame-icon.gif");

		if (this.getHeadstyle() == null)
			// 缺省行间表头样式为grid-headrow
			this.setHeadstyle("grid-headrow");

		if (this.getOddstyle() == null)
			// 缺省奇数行的样式为oddrow
			this.setOddstyle("oddrow");

		if (this.getEvenstyle() == null)
			// 缺省偶数行的样式为evenrow
			this.setEvenstyle("evenrow");

		if (this.getVColor() == null) {
		}

		if (this.getHColor() == null)
			// 缺省输出数据水平分隔线
			this.setHColor("true");

		if (this.getVColor() == null)
			// 缺省输出数据垂直分隔线
			this.setVColor("true");

		if (this.getActivestyle() == null)
			// 缺省激活行的样式为activerow
			this.setActivestyle("activerow");

		if (this.getSelectedstyle() == null)
			// 缺省数据选择行的样式为selectedrow
			this.setSelectedstyle("selectedrow");

		if (this.getStyleClass() == null)
			// 缺省表格体的样式为frame-body
			this.setStyleClass("frame-body");

		if (this.getBorder() == null)
			// 缺省数据表格边框宽度为1
			this.setBorder("1");

		if (this.getRowheight() == null)
			// 缺省数据行高为30
			this.setRowheight("30");

		if (this.getHeadheight() == null)
			// 缺省数据表头高为30
			this.setHeadheight("30");

		if (this.getMenustyle() == null)
			// 缺省按钮菜单的样式为grid-menu
			this.setMenustyle("grid-menu");

		// prepareField appends tdStyle right after each field's cell name, so this string supplies
		// the closing '>' of every data cell's opening tag, with nowrap added only when nowrap is
		// exactly "true".
		if (this.getNowrap() != null
				&& this.getNowrap().compareTo("true") == 0)
			// 数据单元格不换行显示
			this.tdStyle = " nowrap>";
		else
			// 数据格式为一般表格进行输出
			this.tdStyle = ">";

		// Any value other than exactly "false" turns the leading column on. Null or "false" turns
		// it off and also forces multiselect to "false", so prepareScript and prepareCheckbox
		// never see multi-select without a visible column.
		if (this.checkbox != null && this.checkbox.compareTo("false") != 0) {
			// 是否出现前导的单选/复选按钮
			this.checkbox = "true";
		} else {
			this.checkbox = "false";
			this.multiselect = "false";
		}

		// Normalised to the literal true or false because prepareScript and doEndTag write it
		// unquoted into script calls. Only "false" disables row selection; null or any other text
		// enables it.
		if (this.rowselect != null && this.rowselect.compareTo("false") == 0) {
			// 不允许行选择
			this.rowselect = "false";
		} else {
			this.rowselect = "true";
		}

	}

	/***************************************************************************
	 * 功能：标签起始标志的处理内容
	 */
	public int doStartTag() throws JspException {
		this.context = this.getContext();
		String frameName = this.getProperty();
		// 初始化数据显示框标签
		this.initTag();

		// Pads short pages with empty records. For example, page-row 10 with 3 records adds 7
		// empty DataBus entries, giving 10 rows. When no recordset exists under the property name,
		// a new empty one is created and stored in the context before padding. A page-row of 0
		// adds nothing.
		if (this.fixrow != null) {
			// 根据盛放数据的集合将其大小调整为定长
			Recordset source = null;
			try {
				source = this.context.getRecordset(frameName);
			} catch (TxnException e1) {
				try {
					// 依赖集合尚未装配创建
					source = new Recordset();
					this.context.put(frameName, source);
				} catch (Throwable e) {
				}
			}

			// 调整集合容量
			int pageRow = this.getPageRow();
			if(source.size() < pageRow) {
				for (int ii = source.size(); ii < pageRow; ii++) {
					// 将不足数目的内容使用空数据
					source.add(new DataBus());
				}
			}
		}

		// Must run before prepareRowKey and prepareCheckbox, which index getRowKey and
		// getTextBuffer by row number.
		this.init(getFrameType(), getOutputType());

		// 准备数据库记录主键
		this.prepareRowKey();

		// 准备前导单复选按钮
		this.prepareCheckbox();

		// Buffered body evaluation lets nested field tags run and add their header and row cells
		// before doEndTag assembles the output.
		return BodyTag.EVAL_BODY_BUFFERED;
	}

	/***************************************************************************
	 * 功能：标签结束标志的处理内容
	 */
	public int doEndTag() throws JspException {
		// Print order matters: the grid definition script comes first, then the frame, the
		// optional top bar, title, body start, header row, data rows, body stop, optional bottom
		// bar and tail.
		this.print("<!--power grid begin!-->\n");

		// 产生页面处理的脚本代码
		this.print(this.prepareScript());

		// 准备表格显示框标签的边框部分
		this.print(this.prepareFrame());

		if (this.navbar != null && this.navbar.compareTo("top") == 0)
			// 表格上方是否出现翻页条
			this.print(GridTag.navbarString);

		// 准备表格显示框标签的标题部分
		this.print(this.prepareHead());

		// 准备表格显示框标签的体部开始标志
		this.print(this.prepareBodyStart());

		// 准备Grid表格的标题部分
		this.print(this.prepareGridHead());

		// 准备表格显示框标签的全部内容（体部）
		for (int ii = 0; ii < this.getTextBuffer().length; ii++) {
			// Prints one row per text buffer entry, so rows added by fixrow padding appear as
			// well.
			this.print(this.prepareGridRow(ii));
		}

		// 准备表格显示框标签的体部停止标志
		this.print(this.prepareBodyStop());

		if (this.navbar != null && this.navbar.compareTo("bottom") == 0)
			// 表格下方是否出现翻页条
			this.print(GridTag.navbarString);

		// 准备表格显示框标签的尾部
		this.print(this.prepareTail());

		// Any non-null navbar emits the bar script, whichever side the placeholder row was printed
		// on.
		if (this.navbar != null) {
			// 产生页面处理的翻页条代码
			this.print(this.prepareNavigateBar());
		}

		// 产生全部页面后需要进行样式初始化
		this.print("<script type=\"text/javascript\">" + "changeCheckbox("
				+ this.rowselect + ");//checkbox修改样式" + "\n" + "changeRadio();"
				+ "\n" + "checkboxAll();//实现全选按钮" + "</script>");

		this.print("<!--power grid end!-->\n");

		// In the JSP API SKIP_BODY is 0 and EVAL_PAGE is 6, so the OR returns EVAL_PAGE and the
		// rest of the page is processed.
		return (Tag.SKIP_BODY | Tag.EVAL_PAGE);
	}

	/***************************************************************************
	 * 功能：准备表格显示框的标题部分
	 */
	protected String prepareHead() {
		// flag records whether the title row has any content, either a caption or a top-aligned
		// button; with neither, the method returns an empty string and no title row is printed.
		boolean flag = false;
		StringBuffer buffer = new StringBuffer();

		buffer.append("<tr><td>\n");
		buffer
				.append(
						"<table width='100%' cellspacing='0' cellpadding='0' border='0'>\n<tr class='")
				.append(this.titlestyle).append(
						"'>\n<td class='leftTitle'></td><td class='secTitle'>\n");

		String caption = this.getCaption();
		if (caption != null && caption.length() != 0) {
			flag = true;
			String icon = this.getIcon();
			if (icon != null) {
				// 标题栏内容
				buffer.append("<img style='display:none;' border='0' src='");
				// Absolute icon paths get the web application's context path in front. For
				// example, "/app" plus the default "/script/title/frame-icon.gif" gives
				// "/app/script/title/frame-icon.gif".
				if (icon.startsWith("/")) {
					HttpServletRequest request = (HttpServletRequest) this.pageContext
							.getRequest();
					buffer.append(request.getContextPath());
				}
				buffer.append(icon).append("'>&nbsp;");
			}
			buffer.append(caption);
		}

		// 准备标题上方的表格级按钮
		StringBuffer leftButton = new StringBuffer();
		StringBuffer rightButton = new StringBuffer();

		if (this.getMenuBuffer() != null) {
			// 按钮数组不为空
			for (int ii = 0; ii < this.getMenuBuffer().size(); ii++) {
				BaseFrameTag.MenuItem item = (BaseFrameTag.MenuItem) this
						.getMenuBuffer().get(ii);
				// Only menu items with valign "top" and generated HTML go in the title row; align
				// "left" puts them in the left cell, and any other align puts them in the right
				// cell.
				if (item.getValign().compareTo("top") == 0
						&& item.getOutputHtml() != null) {
					flag = true;

					if (item.getAlign().compareTo("left") == 0)
						leftButton.append(item.getOutputHtml());
					else
						rightButton.append(item.getOutputHtml());
				}
			}
		}

		if (!flag)
			return ("");

		buffer.append(leftButton).append("</td><td></td>\n");
		buffer.append("<td class=\"centerTitle\">\n");
		buffer.append(rightButton).append(
				"</td><td class='rightTitle'></td>\n</tr>\n</table>\n");
		buffer.append("</td></tr>\n");

		return (buffer.toString());
	}

	/***************************************************************************
	 * 功能：准备表格显示框的尾部
	 */
	protected String prepareTail() {
		// Every return path ends with "</table>", which closes the outer table opened by
		// prepareFrame whether or not a bottom button row is added.
		if (this.getMenuBuffer() == null)
			return ("</table>\n");

		boolean flag = false;

		// 准备表格下方的表格级按钮
		StringBuffer leftButton = new StringBuffer();
		StringBuffer rightButton = new StringBuffer();
		for (int ii = 0; ii < this.getMenuBuffer().size(); ii++) {
			BaseFrameTag.MenuItem item = (BaseFrameTag.MenuItem) this
					.getMenuBuffer().get(ii);
			// Same selection as in prepareHead, but for bottom-aligned items, which go into a
			// coloured row below the data.
			if (item.getValign().compareTo("bottom") == 0
					&& item.getOutputHtml() != null) {
				flag = true;

				if (item.getAlign().compareTo("left") == 0) {
					leftButton.append(item.getOutputHtml());
				} else {
					rightButton.append(item.getOutputHtml());
				}
			}
		}

		if (!flag)
			return ("</table>\n");

		StringBuffer buffer = new StringBuffer();

		buffer.append("<tr><td>\n");
		buffer
				.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n<tr bgcolor=#6699FF>\n<td>\n");
		buffer.append(leftButton).append("</td>\n");
		buffer.append("<td align=\"right\">\n");
		buffer.append(rightButton).append("</td>\n</tr>\n</table>\n");
		buffer.append("</td></tr>\n");
		buffer.append("</table>\n");

		return (buffer.toString());
	}

	/***************************************************************************
	 * 功能：准备表格的起始主体标志
	 */
	protected String prepareBodyStart() {

		String frameName = this.getName();
		StringBuffer result = new StringBuffer();

		// 装载窗口的起始标志内容
		result.append("\n<script language=\"javascript\">\n");
		// Calls grid_beginBody with four single-quoted arguments: frame name, height, selected key
		// and sort column. Values read from the context pass through escapeScript so a quote
		// inside them cannot end the string early.
		result.append("grid_beginBody('").append(frameName).append("', '");

		if (this.height != null) {
			result.append(this.height);
		}

		result.append("', '");
		// 获得设置当前记录位置的属性
		String keyValue = this.context
				.getAttribute(frameName, "selected-key");
		if (keyValue != null)
			result.append(escapeScript(keyValue));

		result.append("', '");
		// 获得预排序的字段名称
		String sortedColumn = this.context.getAttribute(frameName,
				"sort-column");
		if (sortedColumn != null)
			result.append(escapeScript(sortedColumn.trim()));

		result.append("');\n</script>\n");

		result.append("<!-- 行动作在grid_initRowStyle中初始化 -->\n");
		result.append(
				"<table  cellspacing=\"0\" cellpadding=\"0\" id='").append(
				this.getName()).append("'");

		// The sortColumn attribute is written unescaped, separately from the context's sort-column
		// passed to the script above.
		if (this.sortColumn != null) {
			result.append(" sortColumn='").append(this.sortColumn).append("'");
		}

		result.append(" noWrap='");
		if (this.getNowrap() != null)
			result.append(this.getNowrap());
		result.append("'");

		String border = this.getBorder();
		if (border != null && border.length() != 0) {
			result.append(" border='").append(border).append("'");
		}

		if (this.getBordercolor() != null)
			result.append(" bgcolor='").append(this.getBordercolor()).append(
					"'");

		// Any exception from prepareStyles is ignored, so the table tag is still completed without
		// the style attributes.
		try {
			result.append(this.prepareStyles());
		} catch (Exception e) {
		}

		// Mouse and click handlers are written under underscore-prefixed attribute names, not as
		// native event attributes.
		String eventValue = this.getOnmouseover();
		if (eventValue != null && eventValue.length() != 0) {
			result.append(" _onmouseover=\"").append(eventValue).append("\"");
		}

		eventValue = this.getOnmouseout();
		if (eventValue != null && eventValue.length() != 0) {
			result.append(" _onmouseout=\"").append(eventValue).append("\"");
		}

		eventValue = this.getOnclick();
		if (eventValue != null && eventValue.length() != 0) {
			result.append(" _onclick=\"").append(eventValue).append("\"");
		}

		result.append(">\n");

		return (result.toString());
	}

	/***************************************************************************
	 * 功能：准备表体格的停止主体标志
	 */
	protected String prepareBodyStop() {
		// Closes the data table, adds a spacer div named sp_ plus the grid name when a height is
		// set, then closes a div, cell and row that prepareBodyStart does not open in its own
		// HTML.
		StringBuffer result = new StringBuffer("</table>\n");

		if (this.height != null) {
			// 需要增加占位的标签段
			result.append("<div id='sp_").append(this.getName()).append(
					"'></div>\n");
		}

		result.append("</div>\n</td></tr>\n");

		return (result.toString());
	}

	/***************************************************************************
	 * 功能：获取数据表格中各行的主键值
	 */
	protected void prepareRowKey() {
		// Chooses one key per row. With no keylist and a context primary-key attribute, it reads
		// each record's field named "primary-key". With neither, each non-empty record gets its
		// index as text, so 3 real rows padded to 10 give keys "0", "1", "2" and nulls. One key
		// name reads that field directly, and several build a composite key.
		String[] rowKeys = this.getRowKey();
		StringBuffer[] textBuffer = this.getTextBuffer();

		if (this.keylist == null) {
			// 设置来自context的主键字段名
			String keyName = this.getRecordKeyName();
			DataBus record = null;

			if (keyName != null) {
				for (int ii = 0; ii < textBuffer.length; ii++) {
					record = this.getDataSource(ii);
					rowKeys[ii] = record.getValue("primary-key");
				}
			} else {
				for (int ii = 0; ii < textBuffer.length; ii++) {
					record = this.getDataSource(ii);
					if (!record.isEmpty()) {
						rowKeys[ii] = String.valueOf(ii);
					}
				}
			}
		} else {
			// The list is split on commas without trimming, so "id, ver" looks up a field named "
			// ver" with a leading space.
			String[] keyNames = this.keylist.split(",");
			if (keyNames.length == 1) {
				DataBus record = null;
				for (int ii = 0; ii < textBuffer.length; ii++) {
					record = this.getDataSource(ii);
					rowKeys[ii] = record.getValue(keyNames[0]);
				}
			} else {
				String frameName = this.getName();
				for (int ii = 0; ii < textBuffer.length; ii++) {
					rowKeys[ii] = this.getRecordKeyValue(ii, frameName,
							keyNames);
				}
			}
		}
	}

	/***************************************************************************
	 * 功能：获取指定记录的组合主键。
	 * 
	 * @param index
	 *            数据记录的下标
	 * @param frameName
	 *            数据源的框名称
	 * @param keyNames
	 *            主键构成字段名数组
	 */
	protected String getRecordKeyValue(int index, String frameName,
			String[] keyNames) {
		// Builds "name=value" pairs joined by '&'. For example, keys {"id","ver"} with id "7" and
		// ver empty give "id=7&ver=". The result is null when every part is empty or unreadable,
		// and then prepareCheckbox writes no input for that row. A failing lookup counts as an
		// empty value.
		boolean emptyKey = true;
		String itemValue = null;
		DataBus record = this.getDataSource(index);

		StringBuffer recordKey = new StringBuffer();
		for (int jj = 0; jj < keyNames.length; jj++) {
			try {
				// 取类型字段值
				itemValue = record.getValue(keyNames[jj]);

				if (itemValue != null && itemValue.length() != 0) {
					emptyKey = false;
				} else {
					itemValue = "";
				}
			} catch (Exception ce) {
				itemValue = "";
			}

			if (jj != 0) {
				recordKey.append("&");
			}

			recordKey.append(keyNames[jj]).append("=").append(itemValue);
		}

		return (emptyKey ? null : recordKey.toString());
	}

	/**
	 * 准备表格的前置单选/复选按钮
	 * 
	 * @throws JspException
	 */
	protected void prepareCheckbox() throws JspException {
		// flag 1 means the leading column is visible. Its header cell is a select-all checkbox
		// named frame:_select-all in multi-select mode, otherwise a blank 22-pixel cell.
		int flag = 0;
		// 获得框的名字
		String frameName = this.getName();

		/* 准备表格显示框标签的表头部分 */
		if (this.checkbox.compareTo("true") == 0) {
			flag = 1;
			if (this.multiselect != null
					&& this.multiselect.compareTo("true") == 0) {
				StringBuffer headBuf = new StringBuffer();
				headBuf.append("<td width=22><input class=\"styled\" type=\"checkbox\" name=\"")
						.append(frameName).append(
								":_select-all\"><label id='select-all_label' class='checkboxNew'></label></td>\n");
				this.appendHeadBuffer(headBuf.toString());
			} else
				this.appendHeadBuffer("<td width=22>&nbsp;</td>\n");
		}

		/* 准备表格显示框标签的体部各行 */
		StringBuffer buf = new StringBuffer();

		// keyBox is the shared start of each row's input. It is a hidden radio with no cell when
		// the column is off, so the key is still carried. It is a hidden checkbox in a cell for
		// multi-select and a styled radio in a cell for single-select. Every variant is named
		// frame:_flag.
		if (flag == 0) {
			// 不需要出现前导的单复选框，准备隐藏标记项
			buf.append("<input type='radio' style='display:none'");
		} else if (this.multiselect != null
				&& this.multiselect.compareTo("true") == 0) {
			// 多选模式准备前导的复选框
			buf.append("<td><input style='display:none' type='checkbox'");
		} else {
			// 单选模式准备前导的单选按钮
			buf
					.append("<td><input class=\"styled\" type='radio'");
		}
		buf.append(" name='").append(frameName).append(":_flag'");

		String keyBox = buf.toString();
		String[] rowKeys = this.getRowKey();

		for (int ii = 0; ii < this.getTextBuffer().length; ii++) {
			// Rows with a key get an input whose value is escaped for the single-quoted attribute
			// and whose id is check_ plus the row index. Keyless rows get an empty cell only when
			// the column is visible, which keeps the column count aligned with the header.
			if (rowKeys[ii] != null && rowKeys[ii].length() != 0) {
				buf = new StringBuffer();
				buf.append(keyBox).append(" value='").append(
						escapeAttribute(rowKeys[ii]));
				if (flag == 0) {
					buf.append("' id=check_").append(ii).append(">\n");
				} else if (this.multiselect != null
						&& this.multiselect.compareTo("true") == 0) {
					buf.append("' id=check_").append(ii).append("><label id=label_").append(ii)
							.append(" for=check_").append(ii).append(
									" class='checkboxNew'></label></td>\n");
				} else {
					buf.append("' id=check_").append(ii).append("><label id=label_").append(ii)
							.append(" for=check_").append(ii).append(
									" class='radioNew'></label></td>\n");
				}
				this.appendOutputBuffer(ii, buf);
			} else if (flag == 1) {
				// 无主键的行只输出空的前导单元格
				this.appendOutputBuffer(ii, "<td></td>\n");
			}
		}
	}

	/***************************************************************************
	 * 功能：准备数据显示框界面标志
	 */
	protected String prepareFrame() {
		// 装载窗口的起始标志内容
		StringBuffer buffer = new StringBuffer();

		buffer
				.append(
						"<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"")
				.append(this.prepareFrameTagName()).append(" width=\"").append(
						this.getWidth()).append("\"");

		// The default "center" is written back through setAlign, so it stays on the tag after this
		// call.
		if (this.getAlign() == null || this.getAlign().length() == 0) {
			this.setAlign("center");
		}

		buffer.append(" align=\"").append(this.getAlign()).append("\"");
		buffer.append(">\n");

		return (buffer.toString());
	}

	/***************************************************************************
	 * 功能：准备翻页条代码
	 */
	protected String prepareNavigateBar() {
		// 获得框的名字
		String frameName = this.getName();

		// 获得返回该容器数据显示时选择的固定行数
		String pageRow = this.context.getAttribute(frameName, "page-row");
		// Missing values become "0" because the three numbers are appended unquoted; an empty
		// string would leave a gap such as ", ," in the script's argument list.
		if (pageRow == null || pageRow.length() == 0) {
			pageRow = "0";
		}

		String totalRow = this.context.getAttribute(frameName,
				"record-number");
		if (totalRow == null || totalRow.length() == 0) {
			totalRow = "0";
		}

		String currentRow = this.context.getAttribute(frameName, "start-row");
		if (currentRow == null || currentRow.length() == 0) {
			currentRow = "0";
		}

		StringBuffer bar = new StringBuffer();

		// 装载窗口的起始标志内容
		bar.append("<script language=\"javascript\">\n");
		bar.append("prepareNavigateBar('").append(this.getNavbar())
				.append("', '").append(frameName).append("', ").append(
						pageRow).append(", ").append(currentRow).append(", ")
				.append(totalRow).append(");\n");
		bar.append("</script>\n");

		return (bar.toString());
	}

	protected String prepareScript() {
		// 产生表格级处理的脚本代码
		StringBuffer script = new StringBuffer();

		// 装载窗口的起始标志内容
		script.append("\n<script language=\"javascript\">\n");
		// Builds one addGridDefine call with these arguments in order: grid name, key list
		// (keylist, else the context's primary-key, else empty), checkbox flag, multiselect flag,
		// rowselect as a bare boolean, onselect text, onshow text, a gridStyle object and the menu
		// array or null.
		script.append("addGridDefine( new gridDefine('").append(
				this.getName()).append("', '");

		if (this.keylist != null) {
			script.append(this.keylist);
		} else {
			String keyName = this.getRecordKeyName();
			if (keyName != null) {
				script.append(keyName);
			}
		}

		// 参数checkbox
		script.append("', '");
		if (this.checkbox.compareTo("true") == 0) {
			script.append("true', '");
			if (this.multiselect != null) {
				script.append(this.multiselect);
			}

			script.append("', ");
		} else {
			script.append("false', 'false', ");
		}

		script.append(this.rowselect).append(", '");

		// 参数onselect
		if (this.onselect != null) {
			// 将动态产生的脚本中的单引号替换为模拟单引号
			script.append(this.onselect.replace('\'', '`'));
		}
		// 参数onshow
		script.append("', '");
		if (this.onshow != null) {
			// 将动态产生的脚本中的单引号替换为模拟单引号
			script.append(this.onshow.replace('\'', '`'));
		}

		// 参数gridstyle
		script.append("', ");
		String grid_oddstyle = "";
		String grid_evenstyle = "";
		String grid_activestyle = "";
		String grid_selectedstyle = "";

		if (this.getSelectedstyle() != null
				&& this.getSelectedstyle().length() != 0) {
			grid_selectedstyle = this.getSelectedstyle();
		}
		if (this.getActivestyle() != null
				&& this.getActivestyle().length() != 0) {
			grid_activestyle = this.getActivestyle();
		}

		// Odd and even row styles are passed only as a pair; if either is empty, both are sent as
		// empty strings.
		if (this.getOddstyle() != null && this.getOddstyle().length() != 0
				&& this.getEvenstyle() != null
				&& this.getEvenstyle().length() != 0) {
			grid_oddstyle = this.getOddstyle();
			grid_evenstyle = this.getEvenstyle();
		}

		script.append("new gridStyle('").append(grid_oddstyle).append("', '")
				.append(grid_evenstyle).append("', '").append(
						grid_activestyle).append("', '").append(
						grid_selectedstyle).append("'), ");

		// 需要计算得到表格级按钮（菜单）对应的脚本字符串
		if (this.getMenuBuffer() != null) {
			script.append("\n[\n");
			for (int ii = 0; ii < this.getMenuBuffer().size(); ii++) {
				if (ii > 0) {
					script.append(",\n");
				}

				BaseFrameTag.MenuItem item = (BaseFrameTag.MenuItem) this
						.getMenuBuffer().get(ii);
				script.append(item.getMenuVar());
			}
			script.append("\n]\n");
		} else {
			// 菜单项数组返回空值
			script.append("null");
		}

		// 脚本结束
		script.append(") );\n");
		script.append("</script>\n");

		return (script.toString());
	}

	/**
	 * 功能：产生数据框的标题行的代码
	 */
	protected String prepareGridHead() {
		// The header row holds, in call order, the leading cell from prepareCheckbox and one title
		// cell per field added by prepareField.
		StringBuffer result = new StringBuffer("<tr");

		if (this.getHeadheight() != null
				&& this.getHeadheight().length() != 0) {
			result.append(" height=\"").append(this.getHeadheight()).append(
					"\"");
		}

		if (this.getHeadcolor() != null) {
			result.append(" bgcolor=\"").append(this.getHeadcolor()).append(
					"\"");
		}

		// 输出标题行样式
		if (this.getHeadstyle() != null && this.getHeadstyle().length() != 0) {
			result.append(" class=\"").append(this.getHeadstyle()).append("\"");
		}

		result.append(">\n");

		if (this.getHeadBuffer() != null) {
			result.append(this.getHeadBuffer());
		}
		result.append("</tr>\n");

		return (result.toString());
	}

	/**
	 * 功能：取出指定的一行
	 */
	protected String prepareGridRow(int index) {
		StringBuffer result = new StringBuffer();

		// Row ids use the same index as the check_ and label_ ids from prepareCheckbox, so row_3
		// and check_3 belong to the same record.
		result.append("<tr id=\"row_").append(String.valueOf(index)).append(
				"\"");

		if (this.getRowheight() != null && this.getRowheight().length() != 0) {
			result.append(" height=\"").append(this.getRowheight()).append("\"");
		}

		if (this.getBgcolor() != null) {
			result.append(" bgcolor=\"").append(this.getBgcolor()).append("\"");
		}

		result.append(">\n");

		result.append(this.getTextBuffer()[index]);
		result.append("</tr>\n");

		return (result.toString());
	}

	/***************************************************************************
	 * 功能：获取当前框型数据源每页显示的记录数目
	 */
	protected int getPageRow() {
		// Reads page-row under getProperty, the same name doStartTag uses for the recordset. A
		// missing value makes parseInt throw and yields 0, as do non-numeric text and values below
		// 1, so padding is skipped.
		try {
			String val = (String) this.context.getAttribute(this.getProperty(),
					"page-row");
			int pageRow = Integer.parseInt(val);
			if (pageRow < 1)
				// 没有设置该属性或参数错误
				pageRow = 0;
			return (pageRow);
		} catch (Exception e) {
			return (0);
		}
	}

	/***************************************************************************
	 * 功能：获得数据库记录的关键字列表
	 */
	protected String getRecordKeyName() {
		// Returns null when the attribute is absent or the lookup throws, which callers treat as
		// "no primary key name".
		try {
			return ((String) this.context.getAttribute(this.getName(),
					"primary-key"));
		} catch (Exception e) {
			return (null);
		}
	}

	/***************************************************************************
	 * 功能：产生带有自定义属性的结构控制标签对象
	 */
	public void createField(BaseFieldTag fieldDefine) throws JspException {
		// 根据对象类型确定是表格级按钮还是字段级标签，按不同方法处理定义对象
		if (fieldDefine instanceof ButtonFieldTag) {
			// 输入的是表格级按钮，追加于单选按钮之后
			this.prepareButton((ButtonFieldTag) fieldDefine);
		} else if (fieldDefine instanceof GhiddenTag) {
			this.prepareHidden((GhiddenTag) fieldDefine);
		} else {
			this.prepareField(fieldDefine);
		}
	}

	/***************************************************************************
	 * 功能：将定义的按钮标签加入到菜单列表中
	 */
	public void prepareButton(ButtonFieldTag fieldDefine) throws JspException {
		ButtonFieldTag button = (ButtonFieldTag) fieldDefine;
		// Every button is added to the menu list; one with position "self" is also rendered as a
		// per-row column through prepareField.
		this.addMenuButton(button);

		// 输入的是表格级按钮
		if (button.getPosition().compareTo("self") == 0) {
			// 在明细级显示
			this.prepareField(fieldDefine);
		}
	}

	/***************************************************************************
	 * 功能：处理隐藏属性的显示
	 */
	protected void prepareHidden(GhiddenTag fieldDefine) throws JspException {
		// Loops over the data source size after any fixrow padding, appending each prepared
		// element straight into the row's output with no td wrapper and no header entry.
		for (int ii = 0; ii < this.getDataSource().size(); ii++) {
			String cellValue = fieldDefine.getItemValue(ii);

			// 准备页面数据的值信息
			String cellData = fieldDefine.prepareElement(ii, cellValue);

			// 将有关的数据追加到输出的内容中
			this.appendOutputBuffer(ii, cellData);
		}
	}

	/***************************************************************************
	 * 功能：处理普通字段、下拉列表、树形结构、远程表格的标签创建工作
	 */
	public void prepareField(BaseFieldTag fieldDefine) throws JspException {
		// 处理该项的单元格名称
		String cellName = fieldDefine.prepareCellName();

		// 处理该项的标题信息
		String data = fieldDefine.prepareCellTitle();

		// 保存标题行信息
		this.appendHeadBuffer(data);

		// The title cell is added once, then each row receives the cell name, tdStyle (which
		// closes the opening tag), the element's HTML and "</td>", in that order.
		for (int ii = 0; ii < this.getDataSource().size(); ii++) {
			String cellValue = fieldDefine.getItemValue(ii);

			// 准备页面数据的值信息
			String cellData = fieldDefine.prepareElement(ii, cellValue);

			// 将有关的数据追加到输出的内容中
			this.appendOutputBuffer(ii, cellName);
			this.appendOutputBuffer(ii, tdStyle);
			this.appendOutputBuffer(ii, cellData);
			this.appendOutputBuffer(ii, "</td>\n");
		}
	}

	protected static Logger log = TxnLogger.getLogger(GridTag.class.getName());

	/**
	 * Replaces the five HTML-special characters with entities; for example, a'b<c becomes
	 * a&#39;b&lt;c. The caller in prepareCheckbox checks for null before calling.
	 */
	private static String escapeAttribute(String value) {
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	private static String escapeScript(String value) {
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c < 0x20) {
				String hex = Integer.toHexString(c);
				out.append("\\u");
				for (int p = hex.length(); p < 4; p++)
					out.append('0');
				out.append(hex);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
