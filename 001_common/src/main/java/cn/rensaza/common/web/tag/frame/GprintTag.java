/*
 * Builds a print layout by buffering the tag body and then writing the rows out page by page.
 * Nested field tags call createField while the body runs, adding one header cell and one cell per
 * data-source row to the head and output buffers. doEndTag first emits a gridDefine script. It
 * then calls preparePage repeatedly, with the currentPage field as the cursor, until preparePage
 * returns -1. Each page is an outer table holding an optional caption, optional head/tail
 * page-info scripts, a header row, the data rows, optional blank padding rows and an optional
 * note.
 */
package cn.rensaza.common.web.tag.frame;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.tag.button.ButtonFieldTag;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

/**
 * <html><body><b>标签功能：</b> 
 * &lt;g:print&gt;标签是用于显示单页打印内容的详单标签。可以和&lt;g:row&gt; 
 * 一起使用，通过多表头的设置，形成复杂表格； 
 * 此标签内可以放置以下标签：
 *                     <a href="GcolumnTag.html">g:column</a>；
 *                     <a href="GcontextTag.html">g:context</a>；
 *                     <a href="GlookupTag.html">g:lookup</a>；
 *                     <a href="GsqllookupTag.html">g:sqllookup</a>；
 *                     <a href="GimageTag.html">g:image</a>；
 *                     <a href="GmenubuttonTag.html">g:button</a>；
 *                     </pre>
 * </body></html>
 *
 */
public class GprintTag extends BaseFrameTag {
	/** 实现序列化 */
	private static final long serialVersionUID = 2005050501010102240L;

	/** 用于标志一页内的固定行 */
	private String fixrow = null;

	/** 用于表示每页是否显示头数据 */
	private boolean titleFlag = true;

	/** 用于设置标签的提示性文本 */
	private String note = null;

	/** 用于设置标签的头脚本 */
	private String headscript = null;

	/** 用于设置标签的尾脚本 */
	private String tailscript = null;

	/** 用于记录标签的一页显示的数据行数 */
	private int pageRows = 0;
	/** 当前访问的页 */
	private int currentPage = 0;

	/** LOG对象 */
	protected Logger log =TxnLogger.getLogger(GprintTag.class.getName());
	/**
	 * <html><body><b>功能：</b> 构造函数 <b>参数说明</b>
	 * @return 无 </body></html>
	 */
	public GprintTag() {
		super();
		this.setType("print");
		this.setFrameType("array");
		// These frame and output types are handed to init in doStartTag before any field is
		// created.
		this.setOutputType(2);
	}
	/**
	 * <html><body><b>功能：</b> 释放对象中的数据成员 <b>参数说明</b>
	 * @return 无 </body></html>
	 */
	public void release() {
		// Puts each attribute back to its default so a reused tag instance does not carry values
		// into the next use. currentPage is not reset here because doEndTag sets it to 0 before
		// paging.
		this.headscript = null;
		this.tailscript = null;
		this.note = null;
		this.fixrow = null;
		this.titleFlag = true;
		this.pageRows = 0;
		super.release();
	}
	/**
	 * <html><body><b>功能：</b> 取得标签的提示性文本 <b>参数说明</b>
	 * @return note 标签的提示性文本 </body></html>
	 */
	public String getNote() {
		return note;
	}

	/**
	 * <html><body><b>功能：</b> 设置标签的提示性文本 <b>参数说明</b>
	 * @param note 要被传递到标签中设置的提示性文本数值 </body></html>
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * <html><body><b>功能：</b> 取得标签的头脚本 <b>参数说明</b>
	 * @return headscript 标签的头脚本 </body></html>
	 */	
	public String getHeadscript() {
		return headscript;
	}
	/**
	 * <html><body><b>功能：</b> 设置标签的头脚本文本,用于在输出每页打印数据之前设置一些脚本函数调用
	 * （函数需要在其它地方定义） <b>参数说明</b>
	 * @param headscript 要被传递到标签中设置的头脚本文本数值 </body></html>
	 */
	public void setHeadscript(String headscript) {
		this.headscript = headscript;
	}

	/**
	 * <html><body><b>功能：</b> 取得标签的尾脚本 <b>参数说明</b>
	 * @return tailscript 标签的尾脚本 </body></html>
	 */
	public String getTailscript() {
		return tailscript;
	}

	/**
	 * <html><body><b>功能：</b> 设置标签的尾脚本文本,用于在输出每页打印数据之后设置一些脚本函数调用
	 * （函数需要在其它地方定义） <b>参数说明</b>
	 * @param tailscript 要被传递到标签中设置的尾脚本文本数值 </body></html>
	 */
	public void setTailscript(String tailscript) {
		this.tailscript = tailscript;
	}

	/**
	 * <html><body><b>功能：</b> 取得标签的用于填补每页打印数据的文本模式 <b>参数说明</b>
	 * @return fixrow 用于填补每页打印数据的文本模式 </body></html>
	 */
	public String getFixrow() {
		return this.fixrow;
	}

	/**
	 * <html><body><b>功能：</b> 设置标签的用于填补每页打印数据的文本模式 <b>参数说明</b>
	 * @param fixrow 要被传递到标签中设置的用于填补每页打印数据的文本模式 </body></html>
	 */
	public void setFixrow(String fixrow) {
		this.fixrow = fixrow;
	}

	/**
	 * <html><body><b>功能：</b> 取得标签的头标题标志 <b>参数说明</b>
	 * @return titleFlag 标签的头标题标志布尔类型 </body></html>
	 */
	public boolean getTitleFlag() {
		return titleFlag;
	}

	/**
	 * <html><body><b>功能：</b> 设置标签的头标题标志 <b>参数说明</b>
	 * @param titleFlag 要被传递到标签中设置的头标题标志是否需要输出数值 </body></html>
	 */
	public void setTitleFlag(boolean titleFlag) {
		this.titleFlag = titleFlag;
	}

	/**
	 * <html><body><b>功能：</b> 取得标签的一页打印本的行数 <b>参数说明</b>
	 * @return pageRows 一页打印本的行数 </body></html>
	 */
	public int getPageRows() {
		return this.pageRows;
	}

	/**
	 * <html><body><b>功能：</b> 设置标签的一页打印本的行数 <b>参数说明</b>
	 * @param pageRows 要被传递到标签中设置的一页打印本的行数 </body></html>
	 */
	public void setPageRows(int pageRows) {
		// A value of 0 or less turns off paging. preparePage then puts every buffered row on one
		// page, and the page-info script reports one page in total.
		this.pageRows = pageRows;
	}

	/** 
	 * <html>
	 * <body><b>功能：</b>
	 *     初始化
	 * <b>参数说明</b>
	 * @return 无
	 * </body> 
	 * </html> 
	 */
	protected void initTag() {
		// 显示时用的缺省值
		if (getWidth() == null || getWidth().length() == 0)
			setWidth("95%");
		// Width also replaces an empty string, but these defaults apply only when the attribute is
		// null. An explicit empty value therefore stays empty.
		if (getHeadstyle() == null)
			setHeadstyle("printhead");
		if (getOddstyle() == null)
			setOddstyle("oddrow");
		if (getEvenstyle() == null)
			setEvenstyle("evenrow");
		if (getBorder() == null)
			setBorder("1");
		if (getBordercolor() == null)
			setBordercolor("#7f9db9");
		if (getRowheight() == null)
			setRowheight("24");
		if (getHeadheight() == null)
			setHeadheight("18");
	}

	/**
	 * <html><body><b>功能：</b> 标签起始时处理 <b>参数说明</b>
	 * @return int Tag规定处理 </body></html>
	 */
	public int doStartTag() throws JspException {
		// 初始化缺省值
		this.initTag();
		// 初始化基础数据...
		this.init(this.getFrameType(),this.getOutputType());
		// Nothing is printed yet; the body is buffered so every nested field has called
		// createField before doEndTag lays out the pages.
		return EVAL_BODY_BUFFERED;
	}
	

	/**
	 * <html><body><b>功能：</b> 标签结束时处理 <b>参数说明</b>
	 * @return int Tag规定处理 </body></html>
	 */
	public int doEndTag() throws JspException {
		this.print("<!--print grid begin!-->\n");
		// 首先显示页头HTML代码（详单属性）
		print(prepareScript());
		// For example, with 25 rows and pageRows 10, preparePage returns 1 and then 2, and the
		// third call returns -1. That gives three pages of 10, 10 and 5 rows.
		currentPage = 0;
		while (currentPage >= 0)
			currentPage = preparePage();

		this.print("<!--print grid end!-->\n");
		return EVAL_PAGE;
	}

	/**
	 * <html><body><b>功能：</b> 处理详单数据，准备要输出的HTML流。 <b>参数说明</b>
	 * @return int 下一页的页号，没有下一页时为-1 </body></html>
	 */
	protected int preparePage() throws JspException {
		// If the buffer is empty, the first call already hits startRow >= length and returns -1.
		// In that case only the script and the begin/end markers are output.
		int startRow = currentPage * this.pageRows;
		if (startRow < 0)
			startRow = 0;
		else if (startRow >= getTextBuffer().length)
			return -1;

		StringBuffer result = new StringBuffer();
		// 表格的属性定义
		result.append("<table");
		// 定义表格的HTML代码
		result.append(this.prepareRect());
		result.append(" border=0>\n");

		// The caption row is added only for a non-empty caption. It is repeated at the top of
		// every page.
		if (getCaption() != null){
			if(getCaption().length()!=0){
				// 显示标签标头。
				result.append("<tr><td align=\"center\">");
				result.append(getCaption());
				result.append("</td></tr>\n");
			}
		}
		// prepareHead returns null when no headscript is set, and the wrapping row is then left
		// out entirely.
		String str = prepareHead();
		if (str != null) {
			result.append("<tr><td>");
			result.append(str);
			result.append("</td></tr>\n");
		}
		result.append("<tr><td>\n");
		// The opening markup is flushed here because the following rows are printed directly, and
		// the output must stay in document order.
		this.print(result);
		// 是否需要单独显示头数据
		if (this.titleFlag) {
			// 显示标签头部
			this.print(prepareBodyStart());
			// 准备宽度信息...
			this.print(prepareGridHead());
		}

		int r;
		// This is the number of rows left from startRow, capped at pageRows. For the last page of
		// 25 rows with pageRows 10, startRow is 20 and recordNumber is 5.
		int recordNumber = getTextBuffer().length - startRow;
		if (pageRows > 0 && pageRows < recordNumber)
			recordNumber = pageRows;
		// 准备所有的数据列表...
		for (r = 0; r < recordNumber; r++) {
			// 准备表格的每一行数据
			this.print(prepareGridRow(r + startRow));
		}
		// 在打印的情况下，需要填充空行。
		if (fixrow != null && fixrow.length() != 0) {
			// Only whether fixrow is non-empty matters; its text is not used. The target row count
			// comes from the context attribute "page-row". Padding rows are numbered from
			// recordNumber on, so the odd/even styling carries on from the last data row.
			int rows = getPageRowNumber();
			if (recordNumber < rows) {
				for (r = recordNumber; r < rows; r++) {
					// 准备表格的每一行数据
					this.print(prepareGridEmptyRow(r));
				}
			}
		}

		result = new StringBuffer();
		// 显示段落备注
		if (note != null && note.length() != 0) {
			// The note cell spans the column count held in the cache, so it covers the full width
			// of the grid.
			int	col = getCache().cellNumber;
			result.append("<tr class=\"printtail\"><td colspan=\"");
			result.append(String.valueOf(col));
			result.append("\">");
			result.append(note);
			result.append("</td></tr>\n");
		}

		// 是否需要单独显示头数据
		if (this.titleFlag) {
			// This closes the inner table, which prepareBodyStart opened only when titleFlag is
			// set.
			result.append(prepareBodyStop());
		}
		result.append("</td></tr>\n");

		str = prepareTail();
		if (str != null) {
			result.append("<tr><td>");
			result.append(str);
			result.append("</td></tr>\n");
		}
		result.append("</table>\n");
		this.print(result);
		int pageNo = -1;
		// 是否还有下一页
		if (startRow + recordNumber < getTextBuffer().length) {
			pageNo = currentPage + 1;
			this.print("<p style='page-break-after:always'></p>");
		}
		return pageNo;
	}

	/**
	 * <html><body><b>功能：</b> 准备段落的所有参数值的脚本函数代码 
	 * 注意：可以与其它页面的详单标签一起使用的同名函数代码。 <b>参数说明</b>
	 * 
	 * @return String 返回结果的脚本代码 </body></html>
	 */
	private String preparePageInfoScript(String funcName) {
		// A null result tells preparePage to skip the wrapping row.
		if (funcName == null || funcName.length() == 0)
			return null;

		// 页头处的语句，设置页面/记录数、页尺寸的
		StringBuffer results = new StringBuffer();
		results.append("\n<script language=\"javascript\">\n");

		results.append(funcName);
		results.append("( ");
		// 准备结果集页数、页数信息
		int num = getTextBuffer().length;
		results.append(String.valueOf(num));
		// 准备结果集页尺寸
		results.append(", ");
		results.append(String.valueOf(pageRows));
		// 准备结果集总页数
		results.append(", ");
		// The total page count is the ceiling of rows / pageRows, e.g. (25 + 10 - 1) / 10 = 3. It
		// stays 1 when paging is off.
		int pageNum = 1;
		if (pageRows > 0)
			pageNum = (num + pageRows - 1) / pageRows;
		results.append(String.valueOf(pageNum));
		// 准备结果集当前页号
		results.append(", ");
		// The page number passed to the script function is 1-based, while currentPage counts from
		// 0.
		results.append(String.valueOf(currentPage + 1));
		results.append(" );\n");
		results.append("</script>\n");
		return results.toString();
	}

	/**
	 * <html><body><b>功能：</b> 组装标签头 <b>参数说明</b>
	 * @return String 标签头的HTML代码 </body></html>
	 */
	protected String prepareHead() {
		return preparePageInfoScript(headscript);
	}

	/**
	 * <html><body><b>功能：</b> 组装标签主体头 <b>参数说明</b>
	 * @return String 标签主体头的HTML代码 </body></html>
	 */
	protected String prepareBodyStart() {
		StringBuffer result = new StringBuffer(512);
		// 详单属性
		result.append("<table id=\"");
		result.append(getName());
		result.append("\"");

		result.append(" name=\"");
		result.append(getName());
		result.append("\"");

		String buf = null;
		// 详单的显示方式中对Nowrap的支持
		try{	
			// Fixed table layout is added only when nowrap is exactly "true". It is appended after
			// any existing style. If the style step throws, the exception is dropped, so the table
			// still gets its border and class attributes.
			if(this.getNowrap()!=null && this.getNowrap().compareTo("true")==0) {
				String st=getStyle();
				if( st == null)
					st="table-layout:fixed";
				else
					st += "; table-layout:fixed";
				setStyle(st);
			}
			buf = this.prepareStyles();
			if (buf != null && buf.length() != 0)
				result.append(buf);
		}catch(Exception e)
		{
		};
		result.append(this.prepareBorder());

		// If no style class is set, the inner table falls back to the class "print".
		buf = getStyleClass();
		if (buf == null || buf.length() == 0)
			buf = "print";
		result.append(" class='");
		result.append(buf);
		result.append("'");
		result.append(" border=1");
		result.append(" width='100%'>\n");
		return result.toString();
	}

	/**
	 * <html><body><b>功能：</b> 组装标签主体尾 <b>参数说明</b>
	 * @return String 标签主体尾的HTML代码 </body></html>
	 */
	protected String prepareBodyStop() {
		return "</table>\n";
	}

	/**
	 * <html><body><b>功能：</b> 组装标签框架,将标签的头、行、尾组装起来得到整个标签，（不需要被执行） 
	 * （被prepareHead/prepareBodyStart/prepareLine/prepareBodyStop/prepareTail 
	 * 顺序调用以组成整个段落HTML代码） <b>参数说明</b>有数据源决定,生成对应的数据列表 
	 * @return 无 </body></html>
	 */
	protected String prepareFrame() {
		// 本类中不使用这个过程，内容在doEndTag中。
		return null;
	}

	/**
	 * <html><body><b>功能：</b> 组装标签脚本程序. <b>参数说明</b>
	 * @param 无
	 * @return String 标签脚本代码的HTML代码 </body></html>
	 */
	protected String prepareScript() {
		// Generates gridDefine('name', '', '', '', false, '', '', gridStyle, menus), which gives
		// the script side a definition of this grid under its name.
		StringBuffer script = new StringBuffer(512);
		script.append("\n<script language=\"javascript\">\n");
		// 定义针对此详单的脚本结构
		script.append("addGridDefine( new gridDefine('");
		script.append(getName());
		// 类型
		script.append("', '");
		// 标志
		script.append("', ");
		// 详单结构ID
		script.append("'', ");
		// 默认值
		script.append("'', ");
		// 是否支持动态SQL
		script.append("false, ");
		// 键盘控制
		script.append("'', '', ");

		String grid_oddstyle = "";
		String grid_evenstyle = "";
		String grid_activestyle = "";
		String grid_selectedstyle = "";
		if (this.getSelectedstyle() != null
				&& this.getSelectedstyle().length() != 0)
			grid_selectedstyle = this.getSelectedstyle();
		if (this.getActivestyle() != null
				&& this.getActivestyle().length() != 0)
			grid_activestyle = this.getActivestyle();
		// Odd and even styles are passed only as a pair. If either is missing, both go out as
		// empty strings, which matches the row-striping rule in prepareGridRow.
		if (getOddstyle() != null && getOddstyle().length() != 0
				&& getEvenstyle() != null && getEvenstyle().length() != 0) {
			// 定义风格
			grid_oddstyle = getOddstyle();
			grid_evenstyle = getEvenstyle();
		}
		script.append("new gridStyle('");
		script.append(grid_oddstyle);
		script.append("', '");
		script.append(grid_evenstyle);
		script.append("', '");
		script.append(grid_activestyle);
		script.append("', '");
		script.append(grid_selectedstyle);
		script.append("'), ");
		// 设置菜单数组
		if (getMenuBuffer() != null) {
			script.append("\n[\n");
			MenuItem item;
			for (int ii = 0; ii < getMenuBuffer().size(); ii++) {
				if (ii > 0)
					script.append(",\n");
				item = (MenuItem) getMenuBuffer().get(ii);
				script.append(item.getMenuVar());
			}
			script.append("\n]\n");
		} else
			script.append("null");
		script.append(") );\n");
		script.append("</script>\n");
		return script.toString();
	}
	/**
	 * <html><body><b>功能：</b> 取得用于一页打印本的行数 <b>参数说明</b>
	 * @return int 一页打印本的行数 </body></html>
	 */
	protected int getPageRowNumber() {
		TxnContext data = null;
		try {
			data = getContext();
		} catch (JspException e) {
			return 0;
		}
		int pageRow = 0;
		// The value is read under this tag's name. A missing context, a missing attribute or text
		// that does not parse as a number all give 0, which disables padding.
		String value = data.getAttribute(getName(), "page-row");
		if (value != null) {
			try {
				pageRow = Integer.parseInt(value);
			} catch (Exception e) {
			}
		}
		return pageRow;
	}

	/**
	 * <html><body><b>功能：</b> 准备边框 <b>参数说明</b>
	 * @return String 段落的边框代码 </body></html>
	 */
	protected String prepareBorder() {
		// Cell padding and spacing are zero, and the border colour is used as the table
		// background, falling back to #7F7F7F when none is set.
		StringBuffer result = new StringBuffer(100);
		result.append(" cellpadding=\"0\" cellspacing=\"0\"");
		// 首先加入内/外边线。
		if (getBordercolor() != null && getBordercolor().length() != 0)
			result.append(" bgcolor=\"" + getBordercolor() + "\"");
		else
			result.append(" bgcolor=\"#7F7F7F\"");
		return result.toString();
	}

	/**
	 * <html><body><b>功能：</b> 组装段落头行部分,头字段格式自上而下，重新整理一个格式定义。 <b>参数说明</b>
	 * @return String 段落头行的HTML代码 </body></html>
	 */
	protected String prepareGridHead() {
		// The cells between the row tags are the header cells that createField added through
		// appendHeadBuffer, one per field, in body order.
		StringBuffer result = new StringBuffer();
		result.append("<tr");
		if (getHeadheight() != null && getHeadheight().length() != 0)
			result.append(" height=\"" + getHeadheight() + "\"");

		if (getHeadcolor() != null && getHeadcolor().length() != 0)
			result.append(" bgcolor=\"" + getHeadcolor() + "\"");
		else
			result.append(" bgcolor=\"#FFFFDF\"");

		if (getHeadstyle() != null && getHeadstyle().length() != 0)
			result.append(" class=\"" + getHeadstyle() + "\"");
		result.append(">\n");
		// 将前面累积的TD输出
		if (getHeadBuffer() != null) {
			result.append(getHeadBuffer());
		}
		result.append("</tr>\n");
		return result.toString();
	}

	/**
	 * <html><body><b>功能：</b> 组装段落的数据行部分 <b>参数说明</b>
	 * @param index
	 *            数据源中记录的记录号
	 * @return String 一行数据的HTML代码 </body></html>
	 */
	protected String prepareGridRow(int index) {
		StringBuffer result = new StringBuffer("<tr id=\"row_"
				+ String.valueOf(index) + "\"");
		// The selected row key is looked up under "attribute-node:<name>_selected-key". Any
		// failure simply means no row is drawn as selected.
		String selectKey = null;
		try {
			StringBuffer keyNode = new StringBuffer();
			keyNode.append("attribute-node:");
			keyNode.append(getName());
			keyNode.append("_");
			keyNode.append("selected-key");
			// 取得当前选中的行的key。
			selectKey = lookupProperty(keyNode.toString());
		} catch (Exception e) {
			selectKey = null;
		}
		if (getRowheight() != null && getRowheight().length() != 0)
			result.append(" height=\"" + getRowheight() + "\"");
		if (getBgcolor() != null && getBgcolor().length() != 0)
			result.append(" bgcolor=\"" + getBgcolor() + "\"");
		else
			result.append(" bgcolor=\"#FFFFFF\"");

		// The selected style takes precedence over striping. Parity uses the absolute record
		// index, so with pageRows 10 the second page starts at index 10 and gets the even style.
		String st = null;
		// 选中模式
		if (getSelectedstyle() != null && getSelectedstyle().length() != 0
				&& selectKey != null
				&& selectKey.equals(getRowKey()[index])) {
			st = getSelectedstyle();
		} else if (getOddstyle() != null && getOddstyle().length() != 0
				&& getEvenstyle() != null && getEvenstyle().length() != 0) {
			if (index % 2 == 0)
				st = getEvenstyle();
			else
				st = getOddstyle();
		}

		if (st != null)
			result.append(" class=\"" + st + "\"");

		// This builds the start of a call that passes the grid name, the row index and 1 (over) or
		// 0 (out). Any user handler is appended after that call.
		String mevent = "modifyCurrentRowStyle( '" + getName() + "',"
				+ String.valueOf(index) + ", ";
		if (getActivestyle() != null && getActivestyle().length() != 0) {
			// 激活模式
			result.append(" onMouseOver=\"" + mevent + "1 );\n");
			String str = this.getOnmouseover();
			if (str != null && str.length() != 0)
				result.append("; " + str + "\"");
			else
				result.append("\"");
			result.append(" onMouseOut=\"" + mevent + "0 );\n");
			str = this.getOnmouseout();
			if (str != null && str.length() != 0)
				result.append("; " + str + "\"");
			else
				result.append("\"");
		} else {
			String str = this.getOnmousemove();
			if (str != null && str.length() != 0)
				result.append(" onMouseOver=\"" + str + "\"");
			str = this.getOnmouseout();
			if (str != null && str.length() != 0)
				result.append(" onMouseOut=\"" + str + "\"");
		}
		result.append(">\n");
		// The row body is the text that createField collected for this record, cell by cell.
		result.append(getTextBuffer()[index]);
		result.append("</tr>\n");
		return result.toString();
	}

	/**
	 * <html><body><b>功能：</b> 组装段落的空行行部分 <b>参数说明</b>
	 * @param index
	 *            数据源中记录的记录号
	 * @return String 一行空数据的HTML代码 </body></html>
	 */
	protected String prepareGridEmptyRow(int index) {
		// Padding rows carry no id and no selection or mouse handling, only height, background and
		// striping.
		StringBuffer result = new StringBuffer("<tr");
		if (getRowheight() != null && getRowheight().length() != 0)
			result.append(" height=\"" + getRowheight() + "\"");
		if (getBgcolor() != null && getBgcolor().length() != 0)
			result.append(" bgcolor=\"" + getBgcolor() + "\"");
		else
			result.append(" bgcolor=\"#FFFFFF\"");

		String st = null;
		// 奇偶行样式
		if (getOddstyle() != null && getOddstyle().length() != 0
				&& getEvenstyle() != null && getEvenstyle().length() != 0) {
			if (index % 2 == 0)
				st = getEvenstyle();
			else
				st = getOddstyle();
		}

		if (st != null)
			result.append(" class=\"" + st + "\"");
		result.append(">\n");

		// Each padding row has one blank cell per column, so it lines up with the header row.
		for (int i = 0; i < getCellNumber(); i++) {
			result.append("<td>&nbsp;</td>");
		}
		result.append("</tr>\n");
		return result.toString();
	}

	/**
	 * <html><body><b>功能：</b> 创建字段的元素文本输出 <b>参数说明</b>
	 * @param fieldDefine
	 *            创建字段的父级Tag
	 * @return 无
	 * @throw JspException </body></html>
	 */
	public void createField(BaseFieldTag fieldDefine) throws JspException {
		// Buttons are always registered in the menu list. Only those positioned "self" also become
		// grid columns.
		if (fieldDefine instanceof ButtonFieldTag) {
			ButtonFieldTag button = ((ButtonFieldTag) fieldDefine);
			this.addMenuButton(button);
			if (button.getPosition().compareTo("self") != 0)
				return;
		}

		// Each field adds one header cell and then one cell to every row of the data source, so
		// fields become columns in the order they are declared.
		String cellName = fieldDefine.prepareCellName();
		String data = fieldDefine.prepareCellTitle();
		this.appendHeadBuffer(data);
		for (int ii = 0; ii < this.getDataSource().size(); ii++) {
			String cellValue = fieldDefine.getItemValue(ii);
			String cellData = fieldDefine.prepareElement(ii, cellValue);
			// An empty element is written as a non-breaking space, so the cell still renders in
			// the printed table.
			if (cellData == null || cellData.length() == 0)
				cellData = "&nbsp;";
			appendOutputBuffer(ii, cellName);
			appendOutputBuffer(ii, ">");
			appendOutputBuffer(ii, cellData);
			appendOutputBuffer(ii, "</td>\n");
		}
	}

	/**
	 * <html><body><b>功能：</b> 组装标签尾 <b>参数说明</b>
	 * @return String 标签尾的HTML代码 </body></html>
	 */
	protected String prepareTail() {
		// Works the same way as prepareHead, but uses the tail script function, which is called
		// after each page's rows.
		return preparePageInfoScript(this.tailscript);
	}
}
