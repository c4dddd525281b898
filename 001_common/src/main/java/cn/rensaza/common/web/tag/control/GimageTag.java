/*
 * Renders a field as an HTML img element whose src is the context path plus the field's value,
 * optionally mapped through a value set to an image path. prepareElement_in builds the tag from
 * attributes shared with the base class plus the vspace and hspace fields kept here. It
 * temporarily merges border and visibility rules into the style and restores the style afterwards.
 * doEndTag hands rendering to the base class's createElement, and release clears the spacing
 * fields before the base release so a reused handler starts without them.
 */
package cn.rensaza.common.web.tag.control;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.web.tag.util.BaseFieldTag;
import cn.rensaza.common.web.tag.util.ListItem;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * <p>
 * 标题:图形标签
 * </p>
 */

public class GimageTag extends BaseFieldTag {
    private static final long serialVersionUID = 2005050501010102080L;

    /**
     * 图象标签
     */
    public GimageTag() {
        super();
        setType("image"); //$NON-NLS-1$
    }

    /**
     * Returns an empty string so the base class gets no display value; the real image path comes
     * from getImagepath, which calls the base class's getItemValue directly and so bypasses this
     * override.
     */
    public String getItemValue(int index) throws JspException {
        return "";
    }

    /**
     * 准备单个的标签，内核的内容
     * 
     * @param result
     * @param index
     * @param value
     */
    protected void prepareElement_in(StringBuffer result, int index,
            String value) throws JspException {
        String s;
        String c;
        String tagStyle = style; // 边框和隐藏只加在本次输出的样式中，不改动标签属性

        // 开始标签
        result.append("<img"); //$NON-NLS-1$
        // 标签保留字属性
        result.append(prepareFieldTagName());
        // style的其他属性
        // 边框
        s = getBorder();
        // Border width and optional color become one style rule, e.g. border "1px" with color
        // "red" gives "border:1px solid red"; without a width the color is ignored.
        if (s != null) {
            s = "border:" + s; //$NON-NLS-1$
            c = getBordercolor();
            if (c != null)
                s += " solid " + c; //$NON-NLS-1$
            mergeStyle(s);
        }
        // alt
        if (getAlt() != null) {
            result.append(" alt='"); //$NON-NLS-1$
            result.append(getAlt());
            result.append("'"); //$NON-NLS-1$
        }
        // hint
        if (getHint() != null) {
            result.append(" longdesc='"); //$NON-NLS-1$
            result.append(getHint());
            result.append("'"); //$NON-NLS-1$
        }
        // width
        if (getWidth() != null) {
            result.append(" width='"); //$NON-NLS-1$
            result.append(getWidth());
            result.append("'"); //$NON-NLS-1$
        }
        // height
        if (getHeight() != null) {
            result.append(" height='"); //$NON-NLS-1$
            result.append(getHeight());
            result.append("'"); //$NON-NLS-1$
        }
        // vspace
        if (vspace != null) {
            result.append(" vspace='"); //$NON-NLS-1$
            result.append(vspace);
            result.append("'"); //$NON-NLS-1$
        }
        // hspace
        if (hspace != null) {
            result.append(" hspace='"); //$NON-NLS-1$
            result.append(hspace);
            result.append("'"); //$NON-NLS-1$
        }
        // align
        s = getAlign(); // no default
        if (s != null) {
            result.append(" align='"); //$NON-NLS-1$
            result.append(s);
            result.append("'"); //$NON-NLS-1$
        }
        // src, 图象路径在后部
        // 设置显示可见
        String img = getImagepath(index);
        // A null or empty path hides the image and emits no src. Under context path "/app", both
        // "pics/a.gif" and "/pics/a.gif" become "/app/pics/a.gif", because a slash is added only
        // when the path lacks one.
        if (img != null && img.length() != 0) {
            result.append(" src='"); //$NON-NLS-1$
            HttpServletRequest request = (HttpServletRequest) pageContext
                    .getRequest();
            result.append(request.getContextPath());

            if (img.charAt(0) != '/')
                result.append("/"); //$NON-NLS-1$

            result.append(img);
            result.append("' "); //$NON-NLS-1$
            if (!getVisible())
                mergeStyle("display:none"); //$NON-NLS-1$
        } else
            // 设置显示不可见
            mergeStyle("display:none"); //$NON-NLS-1$

        // The style written here includes whatever the mergeStyle calls above added, such as the
        // border rule or display:none.
        if (style != null) {
            result.append(" style=\""); //$NON-NLS-1$
            result.append(style);
            result.append("\""); //$NON-NLS-1$
        }
        c = getStyleClass();
        if (c != null) {
            result.append(" class=\""); //$NON-NLS-1$
            result.append(c);
            result.append("\""); //$NON-NLS-1$
        }
        prepareMouseEvents(result);
        // Restores the style captured at entry so merged border and display rules do not pile up
        // across elements or reuses of the handler.
        style = tagStyle;

        // 结束标签，且标签没有内容
        result.append(">\n"); //$NON-NLS-1$
    }

    /**
     * 标签结束
     * 
     * @exception JspException
     *                if an error occurs
     */
    public int doEndTag() throws JspException {
        createElement();
        return (EVAL_PAGE);
    }

    public void release() {
        vspace = null;
        hspace = null;
        super.release();
    }

    // -------------------------------------------------------------------------------
    // 印射文件提供的方法
    // -------------------------------------------------------------------------------
    //
    public String getHspace() {
        return hspace;
    }

    public String getVspace() {
        return vspace;
    }

    public void setHspace(String string) {
        hspace = string;
    }

    public void setVspace(String string) {
        vspace = string;
    }

    /**
     * 得到图片路径，有值集时把字段值转换为对应的名称
     * 
     * @param index
     * @return
     */
    public String getImagepath(int index) throws JspException {
        String img = super.getItemValue(index);
        // Without a value set, or with a null or empty field value, the raw field value is used as
        // the path.
        if ((getValueset() == null) || (img == null) || (img.length() == 0))
            return img;

        // 处理image字段，转换它的值
        DataBus record = getDataSource(index);
        // getValueList resolves the value set for this row's record. The first item whose value
        // equals the field value supplies its name as the path, e.g. value "2" with item ("2",
        // "img/b.gif") gives "img/b.gif"; with no match the raw value is returned unchanged.
        ListItem[] listValue = getValueList(record);
        if (listValue == null)
            return img;

        for (int i = 0; i < listValue.length; i++) {
            if (img.compareTo(listValue[i].getValue()) == 0) {
                img = listValue[i].getName();
                break;
            }
        }

        return img;
    }

    /** 纵向间距 */
    private String vspace = null;

    /** 横向间距 */
    private String hspace = null;
}
