package cn.rensaza.common.web.tag.select;

import javax.servlet.jsp.JspException;

/**
 * <p> 选择项显示标签</p>
 * 
 * <p> 本标签生成单选框HTML标签, 用于显示及输入字段选择项信息。</p>
 * 
 * <p> 标签属性: </p>
 *  <li><b>name</b>: 生成单选框的名字;</li>
 *  <li><b>value</b>: 指定检查字段选择项中可被用户选择的值; </li>
 *   <li><b>width</b>: 生成控件的长度;</li>
 *   <li><b>height</b>: 生成控件的高度;</li>
 *   <li><b>frame</b>: 生成控件的边框;</li>
 *   <li><b>style</b>: 生成控件的样式;</li>
 *   <li><b>align</b>: 指定检查字段在坐标中的展现方式.</li>
 *   <li><b>alt</b> 为生成控件指定ALT属性;</li>
 *   <li><b>bgcolor</b> 为生成控件指定背景样式, 若指定边框, 将改变边框样式;</li>
 * 
 * <p> 属性说明:</p>
 * <p> 属性: <b>name</b></p>
 * 默认含义: 将交易公共区变量转换为可输入的HTML控件,
 * 允许取值: 只允许无特殊字符的非空有效ASCII字符串且不能与交易数据区变量同名, 由用户完全控制
 * 
 * <p> 属性: <b>value</b></p>
 * 默认含义: 将交易公共区中的变量翻译为HTML控件的可选项值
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
 */
public class GradioTag extends SelectFieldTag {
    private static final long serialVersionUID = 2005050501010102040L;

    /**
     * 构造方法:
     * 设置表单默认类型为单选框
     */
    public GradioTag() {
        super();
        setType("radio");
    }

    /**
     * 生成单选框列表.
     */
    public void prepareSelectElement(StringBuffer result, int index, String fieldValue) throws JspException {
        String width = getWidth();
        // 设置默认的宽度
        if(width == null) {
            width = "100%";
        }
        result.append("<table width='");
        result.append(width);
        result.append("'");
        // 设置事件及样式
        result.append(prepareFieldTagName("radio:" + getFieldName()));
        if(getBgcolor() != null) {
            result.append(" bgcolor=\"");
            result.append(getBgcolor());
            result.append("\"");
        }
        prepareValidator(result, fieldValue);
        result.append(prepareStyles());
        result.append(">\n");
        // 生成选择项
        result.append(prepareSelectOption());
        result.append("</table>\n");
    }

    /**
     * 根据选择模式的不同,返回对应的模板对象.
     * @return 选择项模板
     */
    protected String prepareSelectOption() {
		StringBuffer result = new StringBuffer();
		if(getAlign() != null && getAlign().compareTo("vertical") == 0) {
		    result.append("<tr><td width='100%'>");
		} else {
		    result.append("<tr><td>");
		}
        // 生成数据选择项
        result.append("<input id='" + getFieldName() + "' style='display:none;' type='radio' value='[value*]'"); 
        result.append(prepareFieldTagName(getFieldName()));
        result.append(prepareEventHandlers());
        result.append("><label for='' class='radioNew'></label>");
		result.append("<span");
		result.append(prepareFieldTagName("_span_" + getFieldName()));
		// Clicking the caption calls fireRadioClickEvent with the field name and the [index*]
		// marker.
		result.append(" onclick=\"fireRadioClickEvent('");
		result.append(getFieldName());
		result.append("', '[index*]');\"");
		result.append(">&nbsp;[caption*]</span>");
		result.append("</td></tr>\n");
		return(result.toString());
    }

    /**
     * 从样式中提取宽度, 并设置默认的宽度及样式.
     */
    protected void modifyFieldStype() {
        // 检查是否是作为面板使用
        if (getFrameType().compareTo("none") == 0) {
            return;
        }
        // Unlike GbrowseboxTag, a missing style also becomes "width:100%", not only width.
        if (this.style == null) {
            this.style = "width:100%";
        } else {
            String[] st = this.style.split(";");
            // style is rebuilt from null, so there is no leading separator. For example,
            // "color:red;width:80px" with no width attribute gives style "color:red" and width
            // "80px".
            this.style = null;
            for (int ii = 0; ii < st.length; ii++) {
                String val = st[ii].trim();
                if (val.length() == 0) {
                    continue;
                }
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
        }
        // An empty width counts as unset.
        if (this.width == null || this.width.length() == 0) {
            this.width = "100%";
        }
    }
}
