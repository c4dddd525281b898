package cn.rensaza.common.web.tag.select;

import javax.servlet.jsp.JspException;

/**
 * <p> 交易公共区输入输出标签</p>
 * 
 * <p> 将交易公共区的指定变量生成输入文本字段及相应的下拉文件列表用于输入和显示交易数据.</p>
 * 
 * <p> 标签属性: </p>
 *  <li><b>name</b>: 输入文本字段生成的名字;</li>
 *  <li><b>width</b>: 生成控件的长度;</li>
 *  <li><b>height</b>: 生成控件的高度;</li>
 *  <li><b>frame</b>: 生成控件的边框;</li>
 *  <li><b>style</b>: 生成控件的样式;</li>
 *  <li><b>property</b>: 指定交易公共区变量作为选择列表数据;</li>
 *  <li><b>maxlength</b>: 指定输入字段的最大长度;</li>
 *  <li><b>align</b>: 指定输入字段的对齐方式;</li>
 *  <li><b>alt</b> 为生成控件指定ALT属性;</li>
 *  <li><b>bgcolor</b> 为生成控件指定背景样式, 若指定边框, 将改变边框样式;</li>
 * 
 * <p> 属性说明:</p>
 * <p> 属性: <b>name</b></p>
 * 默认含义: 将交易公共区变量转换为可输入的HTML控件
 * 允许取值: 只允许无特殊字符的非空有效ASCII字符串且不能与交易数据区变量同名, 由用户完全控制
 * 
 * <p> 属性: <b>property</b></p>
 * 默认含义: 将交易公共区中的变量翻译为选择列表的值 
 * 允许取值: 非空字符串
 * 
 * <p> 属性: <b>align</b></p>
 * 默认含义: 在生成HTML控件时以指定的对齐方式显示内容
 * 允许取值: top: 上对齐, middle: 居中对齐, bottom: 底对齐, left: 左对齐, right: 右对齐
 * 
 * <p> 属性: <b>alt</b></p>
 * 默认含义: 在生成HTML控件时用于设置该HTML控件的ALT属性内容
 * 允许取值: 合法字符串
 * 
 * <p> 属性: <b>bgcolor</b></p>
 * 默认含义: 在生成HTML控件时用于设置该HTML控件的背景色 
 * 允许取值: 所有HTML颜色名称
 * 
 * <p> 属性: <b>maxlength</b></p>
 * 默认含义: 输入字段的最大长度
 * 允许取值: 合法数字
 */
public class GbrowseboxTag extends SelectFieldTag {
	private static final long serialVersionUID = 2005050501010102050L;

	/** 输入框的长度 */
    private String maxlength = null;

	/**
     * 构造方法:
     * 1) 强制设置标签是否包含选择属性 
     * 2) 设置表单默认类型为browsebox
     */
	public GbrowseboxTag() {
		super();
        this.selfShowBox = true;
		setType("browsebox");
	}

    public void release() {
        this.maxlength = null;
        super.release();
    }

    /**
     * 获得输入字段的最大长度.
     * 
     * @return 输入字段的最大长度.
     */
    public String getMaxlength() {
        return this.maxlength;
    }

    /**
     * 设置输入字段的最大长度.
     * @param maxlength 输入字段的最大长度.
     */
    public void setMaxlength(String maxlength) {
        this.maxlength = maxlength;
    }

	/**
	 * 生成包含在表格中的文本输入框.
	 */
	public void prepareSelectElement(StringBuffer result, int index, String fieldValue) throws JspException {
		String name = getShowBoxName();
		result.append("<table width='");
        // Inside an array frame the table always spans 100%, whatever the width attribute is.
        if(isArrayFrame()) {
            result.append("100%");
        } else {
            result.append(getWidth());
        }
		result.append("'><tr><td>");
		result.append("<input type='text'"); 
		result.append(prepareFieldTagName(name));
        // 设置tabindex
        if (getTabindex() != null) {
			result.append(" tabindex=\"");
			result.append(getTabindex());
			result.append("\"");
        }
		// 设置热键
		if (getAccesskey() != null) {
			result.append(" accesskey=\"");
			result.append(getAccesskey());
			result.append("\"");
		}
        if(getMultiple()) {
			result.append(" multiple=\"true\"");
        }
		// 设置maxlength
        int len = getFieldLength();
		if (len > 0) {
			result.append(" maxlength=\"");
			result.append(String.valueOf(len));
			result.append("\"");
		}
		prepareValidator(result, fieldValue);
		result.append(prepareEventHandlers());
		result.append(prepareStyles());
		result.append("></td></tr></table>\n");
	}

	/**
	 * 为输入框设置默认的高宽.
	 */
    protected void modifyFieldStype() {
        // 检查是否是作为面板使用
        if (getFrameType().compareTo("none") == 0) {
            return;
        }
        // With no style, width defaults to "100%" only when not already set.
        if (this.style == null) {
            if (this.width == null) {
                this.width = "100%";
            }
            return;
        }
        // Pulls any "width:" entry out of style into width, unless the width attribute is already
        // set. The remaining entries are rejoined with "; ". For example, "width:200px;color:red"
        // with no width gives width "200px" and style "color:red". A style holding only width ends
        // as null.
        String[] st = this.style.split(";");
        this.style = null;
        for (int ii = 0; ii < st.length; ii++) {
            String val = st[ii].trim();
            if (val.length() == 0) {
                continue;
            }
            // The match is case-sensitive and allows no space before the colon, so "width :10px"
            // stays in style.
            if (val.startsWith("width:")) {
                if (this.width == null || this.width.length() == 0) {
                    this.width = val.substring(6);
                }
            } else if (this.style == null) {
                this.style = val;
            } else {
                this.style = this.style + "; " + val;
            }
        }
        // 如果未设置宽度,设置为100%
        if(this.width == null) {
            this.width = "100%";
        }
    }

    /**
     * 获得输入字段的最大长度.
     * @return 输入字段的最大长度, 未设置或无效时返回-1.
     */
    private int getFieldLength() {
        if(this.maxlength == null) {
            return(-1);
        }
        try {
            return(Integer.parseInt(this.maxlength));
        } catch (Throwable e) {
            return(-1);
        }
    }
}
