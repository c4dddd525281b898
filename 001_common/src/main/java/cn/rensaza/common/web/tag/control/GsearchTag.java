/*
 * Renders a search panel as inline JavaScript that drives a client-side searchDefine object,
 * followed by HTML table rows for any results. doStartTag reads the request's "freeze-databus"
 * context. When the context's "result" recordset has a first record, the paging figures, result
 * list and saved query string are taken from it and showType becomes 1. Otherwise defaults are set
 * and showType is 0, so only the input area is rendered. doEndTag then writes the constructor and
 * start script, the result rows when showType is 1, and the matching stop script, in that order,
 * using the fields that doStartTag filled.
 */
package cn.rensaza.common.web.tag.control;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.tag.util.ListData;
import cn.rensaza.common.web.tag.util.ListItem;
import cn.rensaza.common.web.tag.util.TagHelp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * <p>
 * 标题:查询标签
 * </p>
 */

public class GsearchTag extends TagSupport {
    private static final long serialVersionUID = 2005050501010102211L;
    protected static Logger log = TxnLogger.getLogger(GsearchTag.class.getName());

    /** 数据取向 */
    private String name = null;

    /** 属性 */
    private String property = null;

    private String txnCode = null;

    private String scope = null;

    // width
    private String width = null;

    // height
    private String height = null;

    // bgcolor
    private String bgcolor = null;

    // color
    private String color = null;

    // node
    private String nodeicon = null;

    /**
     * Holds the icon markup built in doStartTag and placed before every result topic, or null when
     * no nodeicon is set.
     */
    private String imgString = null;

    // onclick
    private String onclick = null;

    public String getName() {
        return name;
    }

    public void setName(String string) {
        name = string;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String string) {
        property = string;
    }

    public String getTxnCode() {
        return txnCode;
    }

    public void setTxnCode(String string) {
        txnCode = string;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String string) {
        scope = string;
    }

    public String getWidth() {
        return width;
    }

    /**
     * @param width
     */
    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * @return the height
     */
    public String getHeight() {
        return height;
    }

    /**
     * @param height
     *            the height to set
     */
    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * @return the bgcolor
     */
    public String getBgcolor() {
        return bgcolor;
    }

    /**
     * @param bgcolor
     *            the bgcolor to set
     */
    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    /**
     * @return the color
     */
    public String getColor() {
        return color;
    }

    /**
     * @param color
     *            the color to set
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * @return the nodeicon
     */
    public String getNodeicon() {
        return nodeicon;
    }

    /**
     * @param iconpath
     *            the iconpath to set
     */
    public void setNodeicon(String iconpath) {
        this.nodeicon = iconpath;
    }

    public String getOnclick() {
        return onclick;
    }

    public void setOnclick(String string) {
        onclick = string;
    }

    /**
     * Resets the attribute fields so a pooled handler does not keep the previous page's
     * attributes; imgString and the paging fields are assigned again by every doStartTag.
     */
    public void release() {
        name = null;
        property = null;
        txnCode = null;
        scope = null;
        width = null;
        height = null;
        bgcolor = null;
        color = null;
        nodeicon = null;
        onclick = null;
        super.release();
    }

    /**
     * 开始，初始化各成员变量
     * 
     * @return int
     * @exception JspException
     *                if an error occurs
     */
    public int doStartTag() throws JspException {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        // A missing context is not checked here: the recordset lookup below then throws and lands
        // in the input-only branch, like any other lookup failure.
        TxnContext context = (TxnContext) request.getAttribute("freeze-databus"); //$NON-NLS-1$

        // 查询结果的前缀
        // 结果的标志，
        if (nodeicon != null && nodeicon.length() != 0) {
            // The icon path is appended directly after the context path with no slash inserted, so
            // it must start with one, e.g. "/img/n.gif" under "/app" gives "/app/img/n.gif".
            StringBuffer ss = new StringBuffer();
            ss.append("<img src='");
            ss.append(request.getContextPath());
            ss.append(nodeicon);
            ss.append("' border='0' vspace='0' hspace='0'>");
            ss.append("&nbsp;");
            imgString = ss.toString();
        } else
            imgString = null;
        // 对象名称
        if (name != null && name.length() != 0)
            objName = name;
        else
            objName = property;
        // The object name becomes a JavaScript variable name, so hyphens are turned into
        // underscores, e.g. "doc-search" becomes "doc_search".
        objName = objName.replace('-', '_');

        // 得到查询的结果
        DataBus rst = null;
        // Any failure to reach the first "result" record, whether the context, recordset or row is
        // absent, means no search has run; the defaults set in the catch drive input-only
        // rendering.
        try {
            rst = context.getRecordset("result").get(0); //$NON-NLS-1$
            showType = 1;
        } catch (Exception e) {
            list = null;
            startPage = 1;
            pageRow = 10;
            totalPage = 0;
            totalRow = 0;
            queryString = "";
            showType = 0;
            return (EVAL_BODY_INCLUDE);
        }

        // Each paging value is read in its own try and falls back to its own default when reading
        // it throws, so one bad field does not discard the others.
        try {
            list = rst.getRecordset("result"); //$NON-NLS-1$
        } catch (Exception e) {
            list = null;
        }
        // 取出start-page
        try {
            startPage = rst.getInt("start-page"); //$NON-NLS-1$
        } catch (Exception e) {
            startPage = 1;
        }
        // 取出每页行数
        try {
            pageRow = rst.getInt("page-row"); //$NON-NLS-1$
        } catch (Exception e) {
            pageRow = 10;
        }
        // 取出页数
        try {
            totalPage = rst.getInt("total-page"); //$NON-NLS-1$
        } catch (Exception e) {
            totalPage = 0;
        }
        // 取出总行数
        try {
            totalRow = rst.getInt("total-row"); //$NON-NLS-1$
        } catch (Exception e) {
            totalRow = 0;
        }
        // 领域键
        scopeKey = request.getParameter(property + ":scope-key1"); //$NON-NLS-1$
        // 保持其它名称=值
        queryString = rst.getValue("query-string"); //$NON-NLS-1$
        if (queryString == null)
            queryString = ""; //$NON-NLS-1$

        // 按照结果显示
        return (EVAL_BODY_INCLUDE);
    }

    /**
     * 标签结束
     * 
     * @return int
     * @exception JspException
     *                if an error occurs
     */
    public int doEndTag() throws JspException {
        // All output happens here, after the body has been included, so any body content comes
        // before these scripts in the page.
        TagHelp.write(pageContext, prapareStart());
        if (showType == 1)
            TagHelp.write(pageContext, prepareResult());
        TagHelp.write(pageContext, prepareTail());
        return (EVAL_PAGE);
    }

    /**
     * 准备查询条件输入区
     * 
     * @return
     */
    private String prapareStart() throws JspException {
        StringBuffer result = new StringBuffer("<script language='javascript'>\n"); //$NON-NLS-1$

        // 开始
        result.append("var "); //$NON-NLS-1$
        // Emits var name = new searchDefine(name, property, width, height, bgcolor, txnCode,
        // onclick, queryString, pageRow, firstRow, totalRow, scopeKey, scopeList); absent optional
        // strings become empty quoted strings.
        result.append(objName);
        result.append(" = new searchDefine('"); //$NON-NLS-1$
        result.append(objName);
        result.append("', '"); //$NON-NLS-1$
        result.append(property);
        result.append("', '"); //$NON-NLS-1$
        // width
        if (width != null)
            result.append(width);
        result.append("', '"); //$NON-NLS-1$
        // height
        if (height != null)
            result.append(height);
        result.append("', '"); //$NON-NLS-1$
        // bgcolor
        if (bgcolor != null)
            result.append(bgcolor);
        result.append("', '"); //$NON-NLS-1$
        result.append(txnCode);
        result.append("', '"); //$NON-NLS-1$
        if (onclick != null)
            result.append(onclick);
        result.append("', '"); //$NON-NLS-1$
        if (queryString != null)
            result.append(queryString);
        result.append("', "); //$NON-NLS-1$
        // 每页显示行数
        if (pageRow < 1)
            pageRow = 1;
        result.append(String.valueOf(pageRow));
        result.append(", "); //$NON-NLS-1$
        // 开始位置
        if (startPage < 1)
            startPage = 1;
        // Converts the page number to a 1-based first row, e.g. startPage 3 with pageRow 10 gives
        // (3-1)*10+1 = 21; in input-only mode the defaults give 1.
        result.append(String.valueOf((startPage - 1) * pageRow + 1));
        result.append(", "); //$NON-NLS-1$
        // 一共多少行
        result.append(String.valueOf(totalRow));
        result.append(", '"); //$NON-NLS-1$
        // scope-key，来自请求参数，需转义后写入脚本字符串
        if (scopeKey != null)
            result.append(escapeScript(scopeKey));
        result.append("', "); //$NON-NLS-1$
        // 范围定义
        result.append(prepareScopeList());
        result.append(");\n"); //$NON-NLS-1$

        // 准备查询的开始头部
        result.append(objName);
        // The start call chosen here must match the stop call in prepareTail, which branches on
        // the same showType.
        if (showType == 0)
            result.append(".prepareSearchInputStart();\n"); //$NON-NLS-1$
        else
            result.append(".prepareSearchStart();\n"); //$NON-NLS-1$

        result.append("</script>\n"); //$NON-NLS-1$

        return result.toString();
    }

    /**
     * 转义脚本单引号字符串中的特殊字符
     * 
     * @param value
     * @return
     */
    private static String escapeScript(String value) {
        // Puts a backslash before backslashes and both kinds of quote, writes '<' as \x3c so a
        // "</script>" inside the value does not end the script block, and encodes CR and LF, e.g.
        // a'b<c becomes a\'b\x3cc.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\\' || ch == '\'' || ch == '"')
                sb.append('\\').append(ch);
            else if (ch == '<')
                sb.append("\\x3c"); //$NON-NLS-1$
            else if (ch == '\n')
                sb.append("\\n"); //$NON-NLS-1$
            else if (ch == '\r')
                sb.append("\\r"); //$NON-NLS-1$
            else
                sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * 准备查询的收尾
     * 
     * @return
     */
    private String prepareTail() throws JspException {
        StringBuffer result = new StringBuffer();

        result.append("<script language='javascript'>\n"); //$NON-NLS-1$

        // In result mode the navigation bar is drawn before the search is closed.
        if (showType == 0) {
            result.append(objName);
            result.append(".prepareSearchInputStop();\n"); //$NON-NLS-1$
        } else {
            // 准备导航栏
            result.append(objName);
            result.append(".prepareNavigateBar();\n"); //$NON-NLS-1$
            result.append(objName);
            result.append(".prepareSearchStop();\n"); //$NON-NLS-1$
        }

        result.append("</script>\n"); //$NON-NLS-1$

        return result.toString();
    }

    /**
     * 准备查询的结果
     * 
     * @return
     */
    private String prepareResult() throws JspException {
        // A null or empty list writes nothing but a log line, so the page gets only the start and
        // tail scripts.
        if (list == null || list.size() == 0) {
            log.info("没有找到数据源，没有查询结果"); //$NON-NLS-1$
            return ""; //$NON-NLS-1$
        }

        StringBuffer result = new StringBuffer();
        // A 5px spacer row comes before the records, which are rendered in recordset order.
        result.append("<tr height='5px'><td width='100%'></td></tr>\n");

        for (int ii = 0; ii < list.size(); ii++) {
            DataBus record = list.get(ii);
            result.append(prepareRecord(record));
        }

        return result.toString();
    }

    /**
     * 准备查询记录
     * 
     * @param record
     * @return
     */
    private String prepareRecord(DataBus record) throws JspException {
        StringBuffer result = new StringBuffer();

        // 查询结果标题
        String topic = record.getValue("topic"); //$NON-NLS-1$
        // The clickable title appears only when topic is non-empty; clicking calls showResult with
        // the record's uid, or with an empty string when uid is missing. Topic, date and content
        // are inserted into the markup as given.
        if (topic != null && topic.length() != 0) {
            result.append("<tr><td><a");
            result.append(" style='font-family: 宋体; font-size: 12pt; color: #0000FF; text-decoration: underline; cursor: hand'");
            // 查看事件
            result.append(" onclick=\"");
            result.append(objName);
            result.append(".showResult('");
            String uid = record.getValue("uid"); //$NON-NLS-1$
            if (uid != null && uid.length() != 0)
                result.append(uid);
            result.append("');\">\n");

            // 导航图标
            if (imgString != null && imgString.length() != 0)
                result.append(imgString);
            // 热点
            result.append(topic);
            // 日期
            String date = record.getValue("date"); //$NON-NLS-1$
            if (date != null && date.length() != 0) {
                result.append("&nbsp;&nbsp;");
                result.append(date);
            }
            result.append("</a></td></tr>\n");
        }

        // 数据内容
        String content = record.getValue("content"); //$NON-NLS-1$
        // The content row is written independently of the title row, and the 7px spacer follows
        // every record even when both are empty.
        if (content != null && content.length() != 0) {
            result.append("<tr><td>\n");
            result.append(content);
            result.append("</td></tr>\n");
        }

        // 换行
        result.append("<tr height='7px'><td></td></tr>\n");

        return result.toString();
    }

    private String prepareScopeList() {
        ListItem[] list = getValueList();

        // With no scope items the constructor receives null rather than an empty array.
        if (list.length == 0)
            return "null"; //$NON-NLS-1$

        StringBuffer results = new StringBuffer();

        results.append("\n["); //$NON-NLS-1$
        // Each item becomes ['value', 'name', validFlag, 'sortName'], and the name falls back to
        // the value when it is empty, e.g. value "A" with an empty name gives ['A', 'A', flag,
        // 'sortName'].
        for (int i = 0; i < list.length; i++) {
            String name = list[i].getName();
            String value = list[i].getValue();
            if (name == null || name.length() == 0)
                name = value;
            if (i > 0)
                results.append(",\n"); //$NON-NLS-1$
            results.append("['"); //$NON-NLS-1$
            results.append(value);
            results.append("', '"); //$NON-NLS-1$
            results.append(name);
            results.append("', "); //$NON-NLS-1$
            results.append(String.valueOf(list[i].getValidFlag()));
            results.append(", '"); //$NON-NLS-1$
            results.append(list[i].getSortName());
            results.append("']"); //$NON-NLS-1$
        }
        results.append("]"); //$NON-NLS-1$

        return results.toString();
    }

    /**
     * 返回查询范围的列表
     * 
     * @return
     */
    public ListItem[] getValueList() {
        // Every failure path returns an empty array rather than null, so prepareScopeList can read
        // length directly.
        if (scope == null || scope.length() == 0)
            return new ListItem[0];

        // 从ListData取出列表
        ListData list = ListData.getInstance();
        if (list == null)
            return new ListItem[0];

        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        // scope names the list to fetch from the ListData instance, resolved against the current
        // request.
        ListItem[] rtn = list.getParamList(scope, request);

        if (rtn == null)
            rtn = new ListItem[0];
        return rtn;
    }

    /** 输出方式 */
    protected int showType = 0;

    /**
     * 查询结果
     */
    protected Recordset list = null;

    /**
     * 起始页号
     */
    protected int startPage = 0;

    /**
     * 每页行数
     */
    protected int pageRow = 0;

    /**
     * 总页数
     */
    protected int totalPage = 0;

    /**
     * 总行数
     */
    protected int totalRow = 0;

    /**
     * 查询支域键
     */
    protected String scopeKey = null;

    /**
     * 保持在其它状态下的名称=值对
     */
    protected String queryString = null;

    /**
     * The JavaScript variable name for this panel, derived in doStartTag from name or property and
     * used in every emitted script call.
     */
    private String objName = null;
}
