/*
 * Turns a Recordset of rows into an XML menu tree in which each row becomes one <menu-item>
 * holding its parent id, id, text, icons, memo and folder flag. Callers first set the field names
 * through the setters and then call prepareNodes, which hands each row in order to prepareNode and
 * createTreeNode. The text and memo names may be templates in which {field} is replaced by the
 * row's escaped value and the rest is copied as written. setTextname and setMemoname parse each
 * template once into a list that prepareText and prepareMemo replay for every row. Rows without an
 * id get a temporary id from a counter shared by all instances.
 */
package cn.rensaza.common.web.tag.util;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import org.apache.log4j.Logger;

/**
 * 树型结构的XML构造器
 */
public class TreeBuilder {

    protected static Logger log = TxnLogger
	    .getLogger(TreeBuilder.class.getName());

    private static int id = 100000001;

    private String nodename = null; /* 所有节点的名称 */

    private String pidname = null; /* 父节点ID的内部名 */

    private String idname = null; /* ID的内部名 */

    private String iconname = null; /* 图标闭合状态的内部名 */

    private String openname = null; /* 图标展开状态的内部名 */

    private String textname = null; /* 文字展示内容的内部名 */

    /**
     * Parsed form of textname: entries starting with a space are literal text, and the space is a
     * marker stripped on output; every other entry is a field name looked up in each row.
     */
    private String[] textNameList = null; /* 用于拼凑文字的标签列表 */

    private String memoname = null; /* 文字信息内部名 */

    private String[] memoNameList = null; /* 用于拼凑文字的标签列表 */

    /**
     * Name of the row field whose value must be exactly "true" for <floder> to be true; unlike
     * most other setters, an empty string is kept here, but createTreeNode treats it the same as
     * null.
     */
    private String flodername = null; /* 是否为末节点的内部名称 */

    /**
     * @return Returns the nodename.
     */
    public String getNodename() {
        return nodename;
    }

    /**
     * @param nodename
     *            The nodename to set.
     */
    public void setNodename(String nodename) {
        // An empty name is stored as null, so later code only has to test for null to know the
        // field is unset.
        if (nodename != null && nodename.length() == 0)
            nodename = null;
        this.nodename = nodename;
    }

    /**
     * @return Returns the pidname.
     */
    public String getPidname() {
        return pidname;
    }

    /**
     * @param pidname
     *            The pidname to set.
     */
    public void setPidname(String pidname) {
        if (pidname != null && pidname.length() == 0)
            pidname = null;
        this.pidname = pidname;
    }

    /**
     * @return Returns the idname.
     */
    public String getIdname() {
        return idname;
    }

    /**
     * @param idname
     *            The idname to set.
     */
    public void setIdname(String idname) {
        if (idname != null && idname.length() == 0)
            idname = null;
        this.idname = idname;
    }

    /**
     * @return Returns the textname.
     */
    public String getTextname() {
        return textname;
    }

    /**
     * @param textname
     *            The textname to set.
     */
    public void setTextname(String textname) {
        // textname keeps the raw template while textNameList holds its parsed form; a null or
        // empty template clears the list, so prepareText writes nothing.
        this.textname = textname;
        if (textname == null || textname.length() == 0) {
            this.textNameList = null;
            return;
        }

        // Without a "{" the whole string is one field name, taken as it is and not trimmed.
        if (textname.indexOf("{") < 0) {
            this.textNameList = new String[1];
            this.textNameList[0] = textname;
            return;
        }

        // flag tells whether the scan is inside braces: outside, it looks for the next "{" and the
        // piece is literal text; inside, it looks for "}" and the piece is a field name. Example:
        // "{code}-{name}" yields "" (dropped), "code", " -", "name" and "" (dropped), giving
        // [code, " -", name].
        boolean flag = false;
        int ptrStart = 0;
        StringArray names = new StringArray();

        while (ptrStart >= 0) {
            int ptrStop = -1;
            if (flag) {
                ptrStop = textname.indexOf("}", ptrStart); /*
						 * 找下一个字符串开始位置的开始位置
						 */
            }
            else {
                ptrStop = textname.indexOf("{", ptrStart); /*
						 * 找字符串结束位置的开始位置
						 */
            }
            String name;
            if (ptrStop >= 0) {
                name = textname.substring(ptrStart, ptrStop);
                ptrStart = ptrStop + 1;
            }
            else {
                // With no further delimiter the remainder is the last piece, so an unclosed "{"
                // turns the rest of the template into one field name.
                name = textname.substring(ptrStart);
                ptrStart = -1;
            }
            if (flag) { /* 是变量名称 */
                name = name.trim();
            }
            else { /* 是正文 */
                if (name.length() > 0) {
                    // The leading space marks literal text; field names were trimmed just above,
                    // so they can never start with a space and the marker stays unambiguous.
                    name = new StringBuffer().append(" ").append(name).toString();
                }
            }
            // Empty pieces, which come from adjacent braces or from a template that starts or ends
            // with a brace, are skipped so they cause no row lookup.
            if (name.length() > 0) {
                log.debug(new StringBuffer().append("content name=").append(name).toString());
                names.add(name);
            }
            flag = !flag;
        }
        this.textNameList = new String[names.size()];
        names.toArray(this.textNameList);
    }

    /**
     * @return Returns the iconname.
     */
    public String getIconname() {
        return iconname;
    }

    /**
     * @param iconname
     *            The iconname to set.
     */
    public void setIconname(String iconname) {
        if (iconname != null && iconname.length() == 0)
            iconname = null;
        this.iconname = iconname;
    }

    /**
     * @return Returns the openname.
     */
    public String getOpenname() {
        return openname;
    }

    /**
     * @param openname
     *            The openname to set.
     */
    public void setOpenname(String openname) {
        if (openname != null && openname.length() == 0)
            openname = null;
        this.openname = openname;
    }

    /**
     * @return Returns the memoname.
     */
    public String getMemoname() {
        return memoname;
    }

    /**
     * @param memoname
     *            The memoname to set.
     */
    public void setMemoname(String memoname) {
        // Same parsing as setTextname, producing memoNameList for prepareMemo; the only difference
        // is that no debug line is logged.
        this.memoname = memoname;
        if (memoname == null || memoname.length() == 0) {
            this.memoNameList = null;
            return;
        }

        if (memoname.indexOf("{") < 0) {
            this.memoNameList = new String[1];
            this.memoNameList[0] = memoname;
            return;
        }

        boolean flag = false;
        int ptrStart = 0;
        StringArray names = new StringArray();

        while (ptrStart >= 0) {
            int ptrStop = -1;
            if (flag) {
                ptrStop = memoname.indexOf("}", ptrStart); /*
						 * 找下一个字符串开始位置的开始位置
						 */
            }
            else {
                ptrStop = memoname.indexOf("{", ptrStart); /*
						 * 找字符串结束位置的开始位置
						 */
            }
            String name;
            if (ptrStop >= 0) {
                name = memoname.substring(ptrStart, ptrStop);
                ptrStart = ptrStop + 1;
            }
            else {
                name = memoname.substring(ptrStart);
                ptrStart = -1;
            }
            if (flag) { /* 是变量名称 */
                name = name.trim();
            }
            else { /* 是正文 */
                if (name.length() > 0) {
                    name = new StringBuffer().append(" ").append(name).toString();
                }
            }
            if (name.length() > 0) {
                names.add(name);
            }
            flag = !flag;
        }
        this.memoNameList = new String[names.size()];
        names.toArray(this.memoNameList);
    }

    /**
     * @return Returns the flodername.
     */
    public String getFlodername() {
        return flodername;
    }

    /**
     * @param flodername
     *            The flodername to set.
     */
    public void setFlodername(String flodername) {
        this.flodername = flodername;
    }

    /**
     * 将结果集拼凑为树节点的XML <br>
     * 
     * @param parentId
     *            --第一层节点的ID
     * @param nodes
     *            --查询结果
     * @return 拼凑完毕的结果
     */
    public String prepareNodes(String parentId, Recordset nodes) {
        // Builds a complete document: header, <context>, a fixed <error-code> of 000000, one
        // <menu-item> per row in recordset order, then </context>. With an empty recordset the
        // result holds only the header, the context element and the error code.
        StringBuffer buffer = new StringBuffer(512);
        // The header is written through XmlUtil with GBK passed as the encoding.
        XmlUtil.prepareXmlHead(buffer, "GBK");
        buffer.append("<context>\n");
        buffer.append("<error-code>000000</error-code>\n");

        for (int ii = 0; ii < nodes.size(); ii++) {
            DataBus node = nodes.get(ii);
            // Every row receives the same parentId as a fallback; a row names its real parent
            // through the pidname field.
            prepareNode(buffer, parentId, node);

        }
        buffer.append("</context>\n");
        return buffer.toString();
    }

    /**
     * 产生一个节点的内容 <br>
     * 
     * @param buffer
     *            --拼凑内容输出的Buffer
     * @param parentId
     *            --第一层节点的ID
     * @param node
     *            --当前数据
     */
    private void prepareNode(StringBuffer buffer, String parentId, DataBus node) {
        // A row whose parent field is empty is attached to parentId, the id of the first level; if
        // parentId is also null, createTreeNode writes no <parent-id> element.
        String pid = node.getValue(pidname); /* 本节点的父节点 */
        if (pid == null || pid.length() == 0) { /* 本节点的父节点不在结果中 */
            pid = parentId;
        }
        String menuid = null;
        if (idname != null)
            menuid = node.getValue(idname);

        /* 没有ID时生成一个临时ID */
        if (menuid == null || menuid.length() == 0) {
            // When no id field is configured or the row's id is empty, a generated id such as
            // @temp:100000002 is used, so every <id> element is filled.
            id++;
            menuid = new StringBuffer().append("@temp:").append(String.valueOf(id)).toString();
        }

        createTreeNode(buffer, pid, menuid, node);
    }

    /**
     * 产生一个节点的内容
     * 
     * @param result
     *            --记录结果的StringBuffer
     * @param parentId
     *            --父节点数值
     * @param menuid
     *            --当前节点的标识
     * @param node
     *            --当前节点的内容，通过该内值进行拼凑
     */
    private void createTreeNode(StringBuffer result, String parentId, String menuid, DataBus node) {
        // The element order is fixed: parent-id, id, text, icon, open-icon, memo, floder. Values
        // read from the row are escaped, and text and memo may come out as empty elements.
        result.append("<menu-item>");
        if (parentId != null) {
            result.append("<parent-id>");
            result.append(escapeXml(parentId));
            result.append("</parent-id>");
        }

        result.append("<id>");
        result.append(escapeXml(menuid));
        result.append("</id>");

        result.append("<text>");
        prepareText(result, node);
        result.append("</text>");

        // An icon element is written only when its field is configured and the row has a non-null
        // value for it; the same holds for open-icon below.
        if (iconname != null) {
            String icon = node.getValue(iconname);
            if (icon != null) {
                result.append("<icon>");
                result.append(escapeXml(icon));
                result.append("</icon>");
            }
        }

        if (openname != null) {
            String openicon = node.getValue(openname);
            if (openicon != null) {
                result.append("<open-icon>");
                result.append(escapeXml(openicon));
                result.append("</open-icon>");
            }
        }

        result.append("<memo>");
        prepareMemo(result, node);
        result.append("</memo>");

        result.append("<floder>");
        if (flodername == null || flodername.length() == 0) {
            result.append("false");
        }
        else {
            String v = node.getValue(flodername);
            // This is a case-sensitive exact match, so values such as "TRUE" or "1" give false.
            if (v != null && v.compareTo("true") == 0) {
                result.append("true");
            }
            else {
                result.append("false");
            }
        }
        result.append("</floder>");

        result.append("</menu-item>\n");
    }

    /**
     * 处理文字输出展示内容 <br>
     * 
     * @param buffer
     *            --产生的XML输出内容
     * @param node
     *            --拼凑的数据
     */
    protected void prepareText(StringBuffer buffer, DataBus node) {
        // Replays the parsed template: literal entries are appended without their marker space and
        // without escaping, field entries are replaced by the row's escaped value, and a null
        // value adds nothing. Example: [code, " -", name] with code=01 and name=A&B gives
        // 01-A&amp;B.
        if (this.textNameList != null) {
            String text = null;
            for (int ii = 0; ii < this.textNameList.length; ii++) {
                if (textNameList[ii].startsWith(" ")) {
                    text = this.textNameList[ii].substring(1);
                }
                else {
                    text = escapeXml(node.getValue(textNameList[ii]));
                }
                if (text != null) {
                    buffer.append(text);
                }
            }
        }
    }

    /**
     * 处理文字输出详细信息内容 <br>
     * 
     * @param buffer
     *            --产生的XML输出内容
     * @param node
     *            --拼凑的数据
     */
    protected void prepareMemo(StringBuffer buffer, DataBus node) {
        // Works the same way as prepareText, but reads memoNameList.
        if (this.memoNameList != null) {
            String text = null;
            for (int ii = 0; ii < this.memoNameList.length; ii++) {
                if (memoNameList[ii].startsWith(" ")) {
                    text = this.memoNameList[ii].substring(1);
                }
                else {
                    text = escapeXml(node.getValue(memoNameList[ii]));
                }
                if (text != null) {
                    buffer.append(text);
                }
            }
        }
    }

    /**
     * 转换XML中的特殊字符 <br>
     * 
     * @param value
     *            --原始内容
     * @return 转换后的内容
     */
    private static String escapeXml(String value) {
        // A null value passes through so callers can skip missing fields; each of & < > " '
        // becomes an entity, for example a<b becomes a&lt;b.
        if (value == null) {
            return null;
        }
        // The extra 16 characters leave room for a few entities before the buffer has to grow.
        StringBuffer sb = new StringBuffer(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
