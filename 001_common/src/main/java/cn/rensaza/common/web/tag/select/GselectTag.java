package cn.rensaza.common.web.tag.select;

import javax.servlet.jsp.JspException;

/**
 * <p>公共交易变量数组展现标签</p>
 * 
 * <p> 本标签将交易公共区的变量生成列表字段或下拉列表框用于输入选择数据域</p>
 * 
 * <p> 标签属性: </p>
 *   <li><b>property</b>: 生成控件的名字;</li>
 *   <li><b>width</b>: 生成控件的长度;</li>
 *   <li><b>height</b>: 生成控件的高度;</li>
 *   <li><b>frame</b>: 生成控件的边框;</li>
 *   <li><b>style</b>: 生成控件的样式;</li>
 *   <li><b>multiple</b>: 生成列表框以便用于多行选择;</li>
 *   <li><b>size</b>: 显示列表字段的行数.</li>
 *   <li><b>bgcolor</b>: 为生成控件指定背景样式, 若指定边框, 将改变边框样式;</li>
 * 
 * <p> 属性说明:</p>
 * <p> <b>multiple</b></p>
 * 默认含义: 生成列表框; 
 * 允许取值: 如果获得取值将生成列表字段, 在选择框生成中将不再追加下拉列表框.
 * 
 * <p> <b>property</b></p>
 * 默认含义: 声明数据域变量为一个数组变量(即交易公共区变量) 
 * 允许取值: 非空字符串
 */
public class GselectTag extends SelectFieldTag {
    /** 序列化标识 */
    private static final long serialVersionUID = 2005050501010102040L;

    /**
     * 构造方法:
     * 设置表单默认类型为数据选择列表
     */
    public GselectTag() {
        super();
        setType("select");
    }

    /**
     * 生成输入下拉列表.
     */
    public void prepareSelectElement(StringBuffer result, int index, String fieldValue) throws JspException {
        result.append("<select");
        result.append(prepareFieldTagName(getFieldName()));
        if(getMultiple()) {
            // Emitted as a bare attribute with no value.
            result.append(" multiple");
        }
        prepareValidator(result, fieldValue);
        if(getAccesskey() != null) {
            result.append(" accesskey='");
            result.append(getAccesskey());
            result.append("'");
        }
        // size, accesskey and tabindex are written only when set, as given, with no check of their
        // values.
        if(getSize() != null) {
            result.append(" size='");
            result.append(getSize());
            result.append("'");
        }
        if(getTabindex() != null) {
            result.append(" tabindex='");
            result.append(getTabindex());
            result.append("'");
        }
        // readOnly is written in both cases, so the element always carries an explicit value.
        if(getReadonly()) {
            result.append(" readOnly='true'");
        } else {
            result.append(" readOnly='false'");
        }
        result.append(prepareStyles());
        result.append(prepareEventHandlers());
        // This method closes the select with no option children.
        result.append("></select>\n");
    }
}
