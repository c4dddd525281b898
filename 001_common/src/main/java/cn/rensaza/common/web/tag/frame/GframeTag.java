package cn.rensaza.common.web.tag.frame;

import cn.rensaza.common.web.tag.button.ButtonFieldTag;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import javax.servlet.jsp.JspException;

/**
 * <html><body><b>标签功能：</b>
 *     <pre>
 * 此标签用以创建数据详细信息容器，以显示一般/详细信息；
 *     </pre>
 * </body></html>
 *
 */
public class GframeTag extends BaseFrameTag {
	/**
	 * 序列ID 
	 */
	private static final long serialVersionUID = 2005050501010102270L;
	/** 标签的尾部标题文本 */
	private String tail = null;

	/**
	 * <html><body><b>功能：</b> 构造函数 <b>参数说明</b>
	 * @return 无 </body></html>
	 */
	public GframeTag() {
		// The type, frame type and output type set here are what doStartTag hands to init. The
		// type is also written into the frameDefine script.
		this.setType("frame");
		this.setFrameType("data");
		this.setOutputType(1);
	}

	/**
	 * <html><body><b>功能：</b> 取得标签的尾部标题文本 <b>参数说明</b>
	 * 
	 * @return tail 标签的尾部标题文本 </body></html>
	 */
	public String getTail() {
		return tail;
	}

	/**
	 * <html><body><b>功能：</b> 设置标签的尾部标题文本 <b>参数说明</b>
	 * 
	 * @param tail
	 *            要被传递到标签中设置的尾部标题文本数值 </body></html>
	 */
	public void setTail(String tail) {
		this.tail = tail;
	}

	/** 
	 * <html>
	 * <body><b>功能：</b>
	 *     初始化，为未显示赋值的HMTL元素根据定义赋默认值
	 * <b>参数说明</b>
	 * @return 无
	 * </body>
	 * </html>
	 */
	public void initTag() {
		// 显示时用的缺省值
		if (this.getWidth() == null)
			this.setWidth("95%");
		// Only null values get defaults. An empty string set by the page is kept as it is.
		if (this.getMenustyle() == null)
			this.setMenustyle("menu");
		if (this.getBordercolor() == null)
			this.setBordercolor("#7f9db9");
	}

	/**
	 * <html><body><b>功能：</b> 标签起始处理 <b>参数说明</b>
	 * 
	 * @return int Tag规定处理 </body></html>
	 */
	public int doStartTag() throws JspException {
		// 初始化缺省值
		initTag();
		// 初始化基础数据...
		this.init(this.getFrameType(), this.getOutputType());
		print("<!--general container begin!-->\n");
		print(prepareHead());
		// Returning EVAL_BODY_INCLUDE lets the body write straight into the page between the head
		// and the tail. The head ends with an open "<tr><td>", which prepareTail closes, so the
		// body's output lands inside that single cell.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * <html><body><b>功能：</b> 标签结束处理 <b>参数说明</b>
	 * 
	 * @return int Tag规定处理 </body></html>
	 */
	public int doEndTag() throws JspException {
		print(prepareTail());
		print("<!--general container end!-->\n");
		return EVAL_PAGE;
	}

	/**
	 * <html><body><b>功能：</b> 标签释放 <b>参数说明</b>
	 * 
	 * @return 无 </body></html>
	 */
	public void release() {
		// Clearing the tail lets a pooled tag instance start with no tail text on its next use.
		this.tail = null;
		super.release();
	}
	/** 
	 * <html>
	 * <body><b>功能：</b>
	 *     组装标签头
	 * <b>参数说明</b>
	 * @return String 标签头的HTML代码
	 * </body>
	 * </html>
	 */
	protected String prepareHead() {
		StringBuffer buffer = new StringBuffer(512);

		// 首先显示页头HTML代码（详单属性）
		buffer.append("<table border='0' cellspacing='0' cellpadding='0' frameType='frame'");
		buffer.append(" name='");
		buffer.append(getName());
		buffer.append("'");
		// 详单结构ID
		buffer.append(" id='");
		buffer.append(getFrameId());
		buffer.append("'");
		// 详单宽度
		addTagProperty(buffer, "width", getWidth());
		// 详单高度
		addTagProperty(buffer, "height", getHeight());
		// 详单对齐方式
		addTagProperty(buffer, "align", getAlign());
		// 详单边框的形状变化
		if (getBorder() != null) {
			buffer.append(" style='border: ");
			buffer.append(getBorder());
			buffer.append("px solid ");
			buffer.append(getBordercolor());
			buffer.append("'");
		}
		buffer.append(">\n");
		// The caption row comes before the body row and is left out when the caption is null or
		// empty.
		createCaption(buffer);
		// 首先显示段落名称
		buffer.append("<tr");
		// 段落的头样式
		addTagProperty(buffer, "class", getStyleClass());
		// 段落的背景色
		addTagProperty(buffer, "bgcolor", getBgcolor());
		// 输出段落标题
		buffer.append("><td>\n");

		return buffer.toString();
	}

	/** 
	 * <html>
	 * <body><b>功能：</b>
	 *     组装标签尾
	 * <b>参数说明</b>
	 * @return String 标签尾的HTML代码
	 * </body>
	 * </html>
	 */
	protected String prepareTail() {
		StringBuffer buffer = new StringBuffer(512);
		buffer.append("</td></tr>\n");
		// The tail row must go after the body row is closed and before the table closes.
		createTail(buffer);
		buffer.append("</table>\n");

		// 在脚本中附加本详单的定义
		buffer.append("<script language=\"javascript\">\n");
		buffer.append("addFrameDefine( new frameDefine( '");
		buffer.append(getName());
		buffer.append("', '");
		// 类型
		buffer.append(getType());
		// 标志
		buffer.append("', ");
		// The record id is written unquoted, so it reaches the script as a number. The arguments
		// that follow it are fixed placeholders.
		buffer.append(String.valueOf(getRecordId()));
		// 详单结构ID
		buffer.append(", ");
		buffer.append("0, ");
		buffer.append("'', '', ");
		buffer.append("'");
		// Missing key handlers are written as empty quoted strings, which keeps the argument
		// positions of frameDefine fixed.
		if (getOnkeyup() != null)
			buffer.append(getOnkeyup());
		buffer.append("', '");

		if (getOnkeydown() != null)
			buffer.append(getOnkeydown());
		buffer.append("', \n");
		// 设置菜单数组
		if (getMenuBuffer() != null && getMenuBuffer().size() > 0) {
			buffer.append("[");
			MenuItem menu;
			boolean buttonNumber = false;
			for (int ii = 0; ii < getMenuBuffer().size(); ii++) {
				menu = (MenuItem) getMenuBuffer().get(ii);
				// The flag puts a separator before every item except the first. Three items give
				// "a,\n b,\n c".
				if (buttonNumber)
					buffer.append(",\n ");
				else
					buttonNumber = true;
				buffer.append(menu.getMenuVar());
			}
			buffer.append("]");
		}else{
			buffer.append("new Array()");
		}
		buffer.append("\n) );\n");
		buffer.append("</script>\n");
		return buffer.toString();
	}
	/** 
	 * <html>
	 * <body><b>功能：</b>
	 *     显示段落的正文开始的HTML代码
	 * <b>参数说明</b>
	 * @return String  显示结果的HTML代码
	 * </body>
	 * </html>
	 */
	protected String prepareBodyStart() {
		// Returns nothing because the body is written directly by the container.
		return "";
	}

	/** 
	 * <html>
	 * <body><b>功能：</b>
	 *     显示段落的正文结束的HTML代码
	 * <b>参数说明</b>
	 * @return String  显示结果的HTML代码
	 * </body>
	 * </html>
	 */
	protected String prepareBodyStop() {
		return "";
	}

	/** 
	 * <html>
	 * <body><b>功能：</b>
	 *     在标签中创建字段
	 * 每个字段使用BaseFieldTag中的prepareElement方法输出界面元素，
	 * <b>参数说明</b>
	 * @param fieldDefine 定义字段的父定义标签
	 * @return 无
	 * </body>
	 * </html>
	 * @throw JspException 
	 */
	public void createField(BaseFieldTag fieldDefine) throws JspException {
		int	fieldIndex;		// Hash域中的段落标记...
		String	fieldValue;

		// 根据传递的数据确定正确的索引值。
		fieldIndex = getRecordId();
		// 获得属性值或缺省值...
		fieldValue = fieldDefine.getItemValue( fieldIndex );
		// 输出提交后的HTML代码。
		print(fieldDefine.prepareElement( fieldIndex, fieldValue ));
		// A button field is forced to the "self" position and registered as a menu button. It
		// therefore shows up in the menu array that prepareTail writes into the frameDefine
		// script. This only works because body fields are created before doEndTag runs.
		if (fieldDefine instanceof ButtonFieldTag) {
			((ButtonFieldTag) fieldDefine).setPosition("self");
			this.addMenuButton((ButtonFieldTag)fieldDefine);
		}
	}

	/**
	 * <html><body><b>功能：</b> 组装标签标题 <b>参数说明</b>
	 * 
	 * @param buffer
	 *            标签标题的HTML代码缓冲 </body></html>
	 */
	private void createCaption(StringBuffer buffer) {
		// A null or empty caption adds no row at all, not even an empty one.
		if (getCaption() == null || getCaption().length() == 0)
			return;
		// 首先显示段落名称
		buffer.append("<tr valign=\"center\"");
		// 段落的高度
		addTagProperty(buffer, "height", getHeadheight());
		// 段落的对齐方式
		addTagProperty(buffer, "align", getHeadalign());
		// 段落的头样式
		addTagProperty(buffer, "class", getHeadstyle());
		// 段落的背景色
		addTagProperty(buffer, "bgcolor", getHeadcolor());
		// 输出段落标题
		buffer.append(">\n<td>");
		// The icon is drawn only when it is non-empty, and it sits before the caption text in the
		// same cell.
		if (getIcon() != null && getIcon().length() != 0) {
			buffer.append("<img border=\"0\" src=\"");
			buffer.append(getIcon());
			buffer.append("\">");
		}
		buffer.append("&nbsp;");
		buffer.append(getCaption());
		buffer.append("</td></tr>\n");
	}

	/**
	 * <html><body><b>功能：</b> 组装标签尾标题 <b>参数说明</b>
	 * 
	 * @param buffer
	 *            标签尾标题的HTML代码缓冲 </body></html>
	 */
	private void createTail(StringBuffer buffer) {
		// A null or empty tail text adds no row, so the table closes right after the body row.
		if (getTail() == null || getTail().length() == 0)
			return;
		// 首先显示段落名称
		buffer.append("<tr valign=middle");
		// 段落的高度
		addTagProperty(buffer, "height", getTailheight());
		// 段落的对齐方式
		addTagProperty(buffer, "align", getTailalign());
		// 段落的头样式
		addTagProperty(buffer, "class", getTailstyle());
		// 段落的背景色
		addTagProperty(buffer, "bgcolor", getTailcolor());
		// 输出段落标题
		buffer.append(">\n<td>");
		buffer.append("&nbsp;");
		buffer.append(getTail());
		buffer.append("</td></tr>\n");
	}

}
