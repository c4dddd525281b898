/*
 * Renders a block-style (card) data form as a JSP tag whose nested field tags are laid out into
 * HTML table rows. doStartTag resolves and caches a BlockTheme, registers an optional submit
 * button and prints the head and body start. Each nested field then calls createField, which
 * places it in the current row. The fields nextPosition, nextLine and cacheString carry the row
 * layout from one call to the next, and each cell's closing markup is deferred until the next
 * field or the end tag. doEndTag closes the last row, adds an optional reset button, prints the
 * body end and tail, and finally emits a script that registers the frame and its menu definitions
 * through addFrameDefine.
 */
package cn.rensaza.common.web.tag.frame;

import cn.rensaza.common.web.tag.button.ButtonFieldTag;
import cn.rensaza.common.web.tag.html.GlinkTag;
import cn.rensaza.common.web.tag.input.GhiddenTag;
import cn.rensaza.common.web.tag.theme.BlockTheme;
import cn.rensaza.common.web.tag.theme.BlockThemeFactory;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * <h1>通用卡片框架<h1>
 */
public class GblockTag extends BaseFrameTag {

	private static final long serialVersionUID = 2005050501010102310L;

	private static final double LABELWIDTH = 0.3; // 默认的标签宽度


	/**
	 * 是否显示连续线(=False 不显示; =True 显示)
	 */
	private boolean bodyline = false;

	/**
	 * 每行的字段数，有效值是1至10
	 */
	private int columns = 2;

	/**
	 * 提交按钮名称
	 */
	private String submit = null;

	/**
	 * 复位按钮名称
	 */
	private String reset = null;

	/**
	 * 标题部分的宽度，按占整个表格宽度的比例，默认是0.3
	 */
	private double captionWidth = LABELWIDTH;

	/**
	 * 描述区的样式
	 */
	private String labelstyle = null;

	/**
	 * 内容区的样式
	 */
	private String bodystyle = null;

	/**
	 * 主题样式
	 */
	private String theme = "classical";
	/**
	 * Cached renderer for the current theme. release does not clear it, so a reused tag keeps it
	 * and only asks the factory again when the theme name differs.
	 */
	private BlockTheme themeObject = null;

	/**
	 * Column index where the next field starts in the current row, from 0 to columns-1; 0 means a
	 * new tr must be opened before the next cell.
	 */
	private int nextPosition = 0;

	/**
	 * Zero-based row counter, used to build the tr id "row_N".
	 */
	private int nextLine = 0;

	/**
	 * Closing markup of the last cell, and of its row when that cell filled the row, held back
	 * until the next field head or prepareFieldStop. This lets a same-row button with span 0 be
	 * printed inside the still-open previous cell.
	 */
	private String cacheString = null;

	public GblockTag() {
		super();
		setType("block");
		setFrameType("data");
		setOutputType(1);
	}

	/**
	 * Relies on themeObject already being set, so it may only run after doStartTag has resolved
	 * the theme; a blank width falls back to 95% after the theme has had its say.
	 */
	public void initTag() {
		themeObject.initTag(this);

		String w = getWidth();
		if (w == null || w.length() == 0) {
			setWidth("95%");
		}
	}

	public int doStartTag() throws JspException {
		// When the factory returns null, any theme object cached earlier is kept, even one whose
		// name differs.
		if (themeObject == null || themeObject.getThemeName().compareTo(theme) != 0) {
			// 取得主题对象
			BlockTheme obj = BlockThemeFactory.getInstance().getTheme(theme);
			if (obj != null) {
				themeObject = obj;
			}
		}
		if (themeObject == null) {
			throw new JspException("没有设置主题信息:" + theme);
		}

		// Uses the frame type "data" and output type 1 set in the constructor.
		init(this.getFrameType(), this.getOutputType());

		// 预先处理一下标签的位置大小

		initTag();

		// Resets the layout cursor so a pooled, reused tag instance starts again at row 0, column
		// 0.
		nextPosition = 0;
		nextLine = 0;

		// The submit button is added before any nested button fields, so it comes first in the
		// menu buffer.
		BaseFrameTag.MenuItem btn = createSubmitMenu();
		if (btn != null) {
			addMenuButton(btn);
		}

		print("<!--general container begin!-->\n");
		print(prepareHead());
		print(prepareBodyStart());

		return Tag.EVAL_BODY_INCLUDE;
	}

	/**
	 * The pending cell and row must be flushed before the body end is printed, or the table would
	 * be left unclosed. The reset button is added here, after all nested buttons, so it is last in
	 * the menu buffer.
	 */
	public int doEndTag() throws JspException {

		// 结束行
		print(prepareFieldStop());

		BaseFrameTag.MenuItem btn = createResetMenu();
		if (btn != null) {
			addMenuButton(btn);
		}

		// 结束Body
		print(prepareBodyStop());

		// 打印结束
		print(prepareTail());

		// Printed after the tail, once every menu item is known, because it serialises their menu
		// variables.
		print(prepareFrameDefine());

		print("<!--general container end!-->\n");

		return Tag.EVAL_PAGE;
	}

	/**
	 * Only the attribute values are reset; themeObject and the layout cursor are reset or replaced
	 * in doStartTag instead.
	 */
	public void release() {
		bodyline = false; // 是否显示连续线
		columns = 2; // 每行的字段数
		captionWidth = LABELWIDTH; // 描述区的宽度，按占整个表格宽度的比例，默认是0.3
		labelstyle = null; // 描述区的样式
		bodystyle = null; // 内容区的样式

		reset = null; // 复位按钮
		submit = null; // 提交按钮
		theme = "classical"; // 主题样式

		super.release();
	} // release

	public String getColumns() {
		return String.valueOf(columns);
	}

	public int getColumnsPreRow() {
		return columns;
	}

	/**
	 * Unparsable input, including null, and values outside 1..10 all become 2; for example "12"
	 * gives 2 and "abc" gives 2.
	 */
	public void setColumns(String columns) {
		try {
			this.columns = Integer.parseInt(columns);
			if (this.columns <= 0 || this.columns > 10) {
				this.columns = 2;
			}
		} catch (Exception e) {
			this.columns = 2;
		}
	}

	public boolean getBodyline() {
		return bodyline;
	}

	public void setBodyline(boolean bodyline) {
		this.bodyline = bodyline;
	}

	public String getSubmit() {
		return submit;
	}

	public void setSubmit(String submit) {
		this.submit = submit;
	}

	public String getReset() {
		return reset;
	}

	public void setReset(String reset) {
		this.reset = reset;
	}

	public String getLabelstyle() {
		return labelstyle;
	}

	public void setLabelstyle(String labelstyle) {
		this.labelstyle = labelstyle;
	}

	public String getBodystyle() {
		return bodystyle;
	}

	public void setBodystyle(String bodystyle) {
		this.bodystyle = bodystyle;
	}

	public double getCaptionWidth() {
		return captionWidth;
	}

	public void setCaptionWidth(double captionWidth) {
		this.captionWidth = captionWidth;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	/**
	 * This and the other prepare* delegates hand the markup to the current theme, passing this tag
	 * so it can read the settings.
	 */
	protected String prepareHead() {
		return themeObject.prepareHead(this);
	}

	protected String prepareTail() {
		return themeObject.prepareTail(this);
	}

	protected String prepareBodyStart() {
		return themeObject.prepareBodyStart(this);
	}

	/**
	 * Flushes any pending closing markup, then pads a partly filled row with two empty cells per
	 * unused column and closes it. For example, with columns=3 and nextPosition=1 it appends 4
	 * empty td and then </tr>; when nextPosition is 0 the row was already closed through
	 * cacheString.
	 */
	protected String prepareFieldStop() {
		StringBuffer buffer = new StringBuffer(128);
		if (cacheString != null) {
			buffer.append(cacheString);
			cacheString = null;
		}
		if (nextPosition > 0) {
			for (int i=nextPosition; i<columns; i++) {
				buffer.append("<td>&nbsp;</td>");
				buffer.append("<td>&nbsp;</td>");
			}
			buffer.append("</tr>\n");
		}
		return buffer.toString();
	}

	protected String prepareBodyStop() {
		return themeObject.prepareBodyStop(this);
	}

	/**
	 * Builds addFrameDefine(new frameDefine(name, theme, recordId, captionWidth, bodystyle,
	 * labelstyle, onkeyup, onkeydown, [menu vars])). Null style and handler values become empty
	 * quoted strings.
	 */
	protected String prepareFrameDefine() {
		StringBuffer buffer = new StringBuffer(512);

		buffer.append("<script language=\"javascript\">\n");
		buffer.append("addFrameDefine( new frameDefine( '");
		buffer.append(getName());
		buffer.append("', '");
		buffer.append(theme);
		buffer.append("', ");
		buffer.append(String.valueOf(getRecordId()));
		buffer.append(", ");
		buffer.append(captionWidth);
		buffer.append(", '");
		if (bodystyle != null) {
			buffer.append(bodystyle);
		}
		buffer.append("', '");
		if (labelstyle != null) {
			buffer.append(labelstyle);
		}
		buffer.append("', '");
		if (getOnkeyup() != null) {
			buffer.append(getOnkeyup());
		}
		buffer.append("', '");
		if (getOnkeydown() != null) {
			buffer.append(getOnkeydown());
		}

		buffer.append("', \n[");
		if (getMenuBuffer() != null) {
			// Puts a separator only between non-null menu variables, so items without one, such as
			// the reset button, are skipped; the vars a, null, b give "a,\n b".
			int flag = 0;
			for (int ii = 0; ii < getMenuBuffer().size(); ii++) {
				String menuVar = ((BaseFrameTag.MenuItem) getMenuBuffer().get(ii)).getMenuVar();
				if (menuVar != null) {
					if (flag > 0) {
						buffer.append(",\n ");
					}
					else {
						flag = 1;
					}
					buffer.append(menuVar);
				}
			}
		}
		buffer.append("]\n) );\n");

		buffer.append("</script>\n");
		return buffer.toString();
	}

	/**
	 * 创建标签
	 * @param fieldDefine（标签对象）
	 * @throws JspException
	 */
	public void createField(BaseFieldTag fieldDefine) throws JspException {

		// 取得字段对应的数据构件索引位置
		int recordIndex = getRecordId();

		// 是否是按钮（因为按钮的排列比较特殊，所以单独进行处理）
		if (fieldDefine instanceof ButtonFieldTag) {

			// 首先看一下是否要压入一个菜单按钮
			ButtonFieldTag button = (ButtonFieldTag) fieldDefine;
			// Every button is registered as a menu item; only buttons whose position is "self" are
			// also drawn inside the table.
			addMenuButton(button);
			if (button.getPosition().compareTo("self") != 0) {
				// 不在本行显示的，直接退出
				return;
			}

			int span = 1;
			// A self button gets its own cell when a new line is requested or when a fresh row has
			// nothing pending. Otherwise span 0 prints it before the deferred closing tag, that is
			// inside the previous cell, and prepareFieldTail leaves the cursor unchanged.
			if (fieldDefine.getNewline() || (nextPosition == 0 && cacheString == null)) { // 换行或在新行开头，必须先打印CELL头，再打印按钮
				prepareFieldHead(fieldDefine, span);
				// 打印按钮
				String html = themeObject.prepareButton(this, (ButtonFieldTag) fieldDefine, recordIndex, span);
				print(html);
				// 处理CELL尾
				prepareFieldTail(span);
			}
			else {
				// 在同一行的显示的按钮，span 相当于无限大
				span = 0;
				// 打印按钮
				String html = themeObject.prepareButton(this, (ButtonFieldTag) fieldDefine, recordIndex, span);
				print(html);
			}
		}
		else if (fieldDefine instanceof GhiddenTag) {
			// 打印隐藏参数
			String html = themeObject.prepareHidden(this, (GhiddenTag) fieldDefine, recordIndex);
			// Hidden fields take no cell and do not move the cursor; they land inside whichever
			// cell is still open.
			print(html);
		}
		else {
			// A colspan that fails to parse gives 1, and a value above columns is capped, so "5"
			// with 2 columns gives 2. A span of 0 or less prints no head and does not move the
			// cursor.
			int span = 1;
			if (fieldDefine.getColspan() != null) {
				try {
					span = Integer.parseInt(fieldDefine.getColspan());
				}
				catch (Exception e) {
					span = 1;
				}
			}
			if (span > columns) {
				span = columns;
			}
			// 首先处理TD头
			if (span > 0) {
				prepareFieldHead(fieldDefine, span);
			}

			// 打印字段内容
			if (fieldDefine instanceof GlinkTag) {
				String html = themeObject.prepareLink(this, (GlinkTag) fieldDefine, recordIndex, span);
				print(html);
			}
			else {
				String html = themeObject.prepareField(this, fieldDefine, recordIndex, span);
				print(html);
			}
			// 处理CELL尾
			prepareFieldTail(span);
		}
	}

	/**
	 * Flushes the pending closing tags first. It wraps to a new row when the span does not fit the
	 * remaining columns or when a new line is asked for in mid-row. For example, with columns=2,
	 * nextPosition=1 and span=2, it pads one column (two empty td), closes the row and increments
	 * nextLine, then opens the new tr with the row height.
	 */
	protected void prepareFieldHead(BaseFieldTag fieldDefine, int span) throws JspException {
		StringBuffer buffer = new StringBuffer(256);

		if (cacheString != null) {
			buffer.append(cacheString);
			cacheString = null;
		}

		// 判断是否需要新起一行
		if ((span > columns - nextPosition) || (nextPosition != 0 && fieldDefine.getNewline())) {
			// 换行
			for (int ii=nextPosition; ii<columns; ii++) {
				buffer.append("<td>&nbsp;</td>");
				buffer.append("<td>&nbsp;</td>");
			}
			buffer.append("</tr>\n");

			// 修改行列参数
			nextPosition = 0;
			nextLine ++;
		}

		// 判断当前是否在新行
		if (nextPosition == 0) {
			// 新起一个TR标签
			buffer.append("<tr valign=\"center\" id=\"row_");
			buffer.append(String.valueOf(nextLine));
			buffer.append("\"");
			buffer.append(" height=\"");
			buffer.append(getRowheight());
			buffer.append("\">\n");
		}

		print(buffer);
	}

	/**
	 * Advances the cursor by span. When the row is full the cursor wraps to 0 and the tr close is
	 * deferred with the td close. For example, with columns=2 a first span-1 field leaves position
	 * 1 and "</td>"; a second span-1 field reaches 2, wraps to 0 and leaves "</td></tr>".
	 */
	protected void prepareFieldTail(int span) throws JspException {
		if (span > 0) {
			nextPosition += span;
			if (nextPosition >= columns) {
				nextPosition = 0;
				nextLine ++;

				cacheString = "</td>\n</tr>\n";
			}
			else {
				cacheString = "</td>\n";
			}
		}
	}

	/**
	 * 创建提交按钮
	 */
	protected BaseFrameTag.MenuItem createSubmitMenu() {
		// Only a non-empty label creates the button. Its id "btn"+serial ties onclick
		// _menuClick(serial) to the menuDefine entry, which names _querySubmit as the handler and
		// "CTRL S" as the shortcut text.
		if (submit != null && submit.length() != 0) {
			String sid = getNextSerialId();
			// 构造HTML代码
			StringBuffer outputHtml = new StringBuffer();
			outputHtml.append("<table class='button_table' cellspacing='0' cellpadding='0'>");
			outputHtml.append("<tr><td class='btn_left'></td><td>");
			outputHtml.append("<input type=\"button\" value=\"");
			outputHtml.append(submit);
			outputHtml.append("\" name=\"");
			outputHtml.append(getName()); // 采用block名作name
			outputHtml.append("_submit\"");
			outputHtml.append(" id=\"btn");
			outputHtml.append(sid);
			outputHtml.append("\"");
			String style = getMenustyle();
			if (style != null) {
				outputHtml.append(" class=\"");
				outputHtml.append(style);
				outputHtml.append("\"");
			}
			// 点击事件调用_menuClick
			outputHtml.append(" onclick=\"return _menuClick( ");
			outputHtml.append(sid);
			outputHtml.append(" );\"></td>");
			outputHtml.append("<td class='btn_right'></td></tr></table>\n");

			// 加入菜单列表定义
			StringBuffer menuVar = new StringBuffer();
			menuVar.append("new menuDefine( 'submit', '");
			menuVar.append(sid);
			menuVar.append("', '0', ");
			menuVar.append("_querySubmit, "); // 调用form的提交方法
			menuVar.append("'");
			menuVar.append("CTRL S");
			menuVar.append("'");
			menuVar.append(" )");

			return new BaseFrameTag.MenuItem(getAlign(), getValign(), outputHtml.toString(), menuVar.toString());
		}
		else {
			return null;
		}
	}

	/**
	 * Unlike submit, it has no serial id, uses the fixed name form_reset and a null menu variable,
	 * so the frameDefine menu array leaves it out.
	 */
	protected BaseFrameTag.MenuItem createResetMenu() {
		if (reset != null && reset.length() != 0) {
			// 构造HTML代码
			StringBuffer outputHtml = new StringBuffer();
			outputHtml.append("<table class='button_table' cellspacing='0' cellpadding='0'>");
			outputHtml.append("<tr><td class='btn_left'></td><td>");
			outputHtml.append("<input type=\"button\" value=\"");
			outputHtml.append(reset);
			outputHtml.append("\" name=\"form_reset\"");
			String style = getMenustyle();
			if (style != null) {
				outputHtml.append(" class=\"");
				outputHtml.append(style);
				outputHtml.append("\"");
			}
			outputHtml.append(" onclick=\"clearFormFieldValue();\"");
			outputHtml.append("></td><td class='btn_right'></td></tr></table>\n");

			return new BaseFrameTag.MenuItem(getAlign(), getValign(), outputHtml.toString(), null);
		}
		else {
			return null;
		}
	}
}
