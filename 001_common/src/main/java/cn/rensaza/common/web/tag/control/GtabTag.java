/*
 * Adds one or more tabs to an enclosing GtabsTag by generating addSubTab JavaScript calls.
 * doEndTag first checks that the parent is a GtabsTag. It then builds a single tab from this tag's
 * caption and value or, when a value set is given, one tab per list item. Each result of
 * prepareElement is passed to the parent's appendTab. prepareElement_in reads the parent's tabName
 * and style class to fill in the call's arguments.
 */
package cn.rensaza.common.web.tag.control;

import cn.rensaza.common.web.tag.util.BaseFieldTag;
import cn.rensaza.common.web.tag.util.ListItem;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * <p>
 * 标题:页面项标签
 * </p>
 */

public class GtabTag extends BaseFieldTag {
    private static final long serialVersionUID = 2005050501010102291L;

    /**
     * 缺省构造函数，将type属性设为tab
     */
    public GtabTag() {
        super();
        setType("tab"); //$NON-NLS-1$

    }

    /**
     * The caption serves as the tab title, so the title follows the setCaption calls made in
     * doEndTag's value-set loop.
     */
    public String getItemValue(int index) throws JspException {
        return getCaption();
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
        // The cast relies on doEndTag confirming the parent type before it calls prepareElement.
        GtabsTag tabTag = (GtabsTag) getParent();
        String tabName = tabTag.tabName;

        // Writes addSubTab('tabName', 'title', 'url', 'onclick', 'id', 'scrolling', 'styleClass',
        // 'icon', 'alt'); every argument is single-quoted, so absent values become empty strings,
        // except styleClass and icon, which default to N/A.
        result.append("addSubTab( '"); //$NON-NLS-1$
        result.append(tabName);
        result.append("', '"); //$NON-NLS-1$

        // title
        if (value != null)
            result.append(value.replace("\\", "\\\\").replace("'", "\\'"));

        // url
        result.append("', '"); //$NON-NLS-1$
        if (pageurl != null) {
            // URL and onclick text have single quotes swapped for backticks instead of escaped, so
            // they cannot end the quoted argument.
            result.append(pageurl.replace('\'', '`'));
        }

        // onclick
        result.append("', '"); //$NON-NLS-1$
        if (getOnclick() != null) {
            result.append(getOnclick().replace('\'', '`'));
        }

        // id
        result.append("', '"); //$NON-NLS-1$
        if (getValue() != null)
            result.append(getValue());

        // scrolling
        result.append("', '"); //$NON-NLS-1$
        if (scrolling != null)
            result.append(scrolling);

        // styleClass
        result.append("', '"); //$NON-NLS-1$
        // 注意：在gtab标签中标签值为N/A，即表示无class
        String tabStyleClass = tabTag.getStyleClass(); // tab设置动态类
        if (tabStyleClass != null && tabStyleClass.length() != 0)
            result.append(tabStyleClass);
        else
            result.append("N/A"); //$NON-NLS-1$
            // iconStyleClass
        result.append("', '"); //$NON-NLS-1$
        if (getIcon() == null)
            result.append("N/A"); //$NON-NLS-1$
        else
            result.append(getIcon()); // 为null返回N/A
            // showText
        result.append("', '"); //$NON-NLS-1$
        if (getAlt() != null)
            result.append(getAlt());

        result.append("');\n"); //$NON-NLS-1$
    }

    /**
     * 标签结束
     * 
     * @exception JspException
     *                if an error occurs
     */

    public int doEndTag() throws JspException {
        // 保证在tabs内部
        Tag tag = getParent();
        if (!(tag instanceof GtabsTag))
            throw new JspException("tab标签只能在tabs标签中使用"); //$NON-NLS-1$

        GtabsTag tabsTag = (GtabsTag) tag;

        // Each list item overwrites caption and value before its tab is built, so after the loop
        // they hold the last item's name and value; a null list adds no tab.
        if (getValueset() != null && getValueset().length() != 0) {
            ListItem[] list = getValueList(null);
            if (list != null)
                for (int i = 0; i < list.length; i++) {
                    this.setCaption(list[i].getName());
                    this.setValue(list[i].getValue());
                    tabsTag.appendTab(prepareElement(i, getItemValue(i)));
                }
        } else
            tabsTag.appendTab(prepareElement(0, getItemValue(0)));

        return (EVAL_PAGE);
    }

    public void release() {
        icon = null;
        pageurl = null;
        scrolling = null;
        super.release();
    }

    // -------------------------------------------------------------------------------
    // 印射文件提供的方法
    // -------------------------------------------------------------------------------
    //
    /**
     * @return Returns the icon.
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @param action
     *            The icon to set.
     */
    public void setIcon(String action) {
        this.icon = action;
    }

    /**
     * @return Returns the pageurl.
     */
    public String getPageurl() {
        return pageurl;
    }

    /**
     * @param action
     *            The pageurl to set.
     */
    public void setPageurl(String action) {
        this.pageurl = action;
    }

    /**
     * @return Returns the scrolling.
     */
    public String getScrolling() {
        return scrolling;
    }

    /**
     * @param scrolling
     *            The scrolling to set.
     */
    public void setScrolling(String scrolling) {
        this.scrolling = scrolling;
    }

    /** 图标 */
    private String icon = null;

    /** 页面地址 */
    private String pageurl = null;

    /** 滚动方式 */
    private String scrolling = null;
}
