/*
 * XmlDriver specialised for documents whose records repeat under one node name. The fields
 * nodeName and nodeElement are kept in step. Setting either one derives the other, and after a
 * file or string is loaded the element is looked up again in the DTD. If no name was set, the
 * first non-leaf child of the DTD root is chosen. The helpers then query the loaded DataBus by
 * that node name.
 */
package cn.rensaza.common.component.xml;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.dtd.DtdDocument;
import cn.rensaza.common.component.xml.dtd.Element;
import cn.rensaza.common.context.DataBusUtil;
import cn.rensaza.common.context.Recordset;

/**
 * XmlTreeDriver类用于处理树型XML文档，例如<br>
 * &lt;group&gt;<br>
 *   &lt;item id=&quot;no1&quot; name=&quot;t1&gt;&lt;/item&gt;<br>
 *   &lt;item id=&quot;no1&quot; name=&quot;t2&gt;&lt;/item&gt;<br>
 *   &lt;item id=&quot;no1&quot; name=&quot;t3&gt;&lt;/item&gt;<br>
 * &lt;/group&gt;<br>
 * 类中的nodeName为&lt;item&gt;节点<br>
 * 提供了一些针对树型结构的编码人员常用函数，例如：取最大值<br>
 *
 */

public class XmlTreeDriver extends XmlDriver {

    /**
     * Element of the repeated record node; it stays null when no DTD is loaded or no non-leaf
     * child exists.
     */
    private Element nodeElement = null;
    protected String nodeName = null;

    public XmlTreeDriver() {
    }

    public String getNodeName() {

        return nodeName;
    }

    public void setNodeName(String nname) {
        nodeName = nname;
        DtdDocument doc = getDocType();
        if(doc != null) {
            // Without a DTD only the name is stored; lookupNodeElement resolves the element after
            // the next load.
            nodeElement = doc.getElement(nodeName);
        }
    }

    public Element getNodeElement() {
        return nodeElement;
    }

    public void setNodeElement(Element node) {
        nodeElement = node;
        if(nodeElement != null) {
            nodeName = nodeElement.getName();
        } else {
            nodeName = null;
        }
    }
    
    // 在setNodeName()方法没被调用的情况下，根据DTD查找节点元素
    public void setXmlFile(String filename) throws TxnException {
        // The node element comes from the DTD alone, so it is found even when the file is missing.
        try {
            super.setXmlFile(filename);
        } finally {
            lookupNodeElement();
        }
    }

    public void parserString(String doc, String docTypeFile)
    throws TxnException {
        super.parserString(doc, docTypeFile);
        // Runs after the parent has loaded the string, so that the DTD given here is the one
        // searched.
        lookupNodeElement();
    }
    
    // 在setNodeName()方法没被调用的情况下，取根节点下第一个非叶子子节点
    protected void lookupNodeElement() {
		DtdDocument doc = getDocType();
		if(doc != null) {
			if(nodeName != null) {
				nodeElement = doc.getElement(nodeName);
				return;
			}
			// Children are scanned in DTD order and the first non-leaf one wins. If every child is
			// a leaf, both fields stay null.
			Element el[] = doc.getRoot().getChildren();
			for (int ii = 0; ii < el.length; ii++) {
				if(!el[ii].isLeafNode()) {
					nodeElement = el[ii];
					nodeName =  nodeElement.getName();
				return;
				}
			}
		};
    }

    public String getMaxValue(String field, String lastChar) {
        if(nodeName == null || nodeName.length() == 0)
            return "0";
        String value = null;
        try {
            DataBusUtil util = new DataBusUtil(data);
            value = util.getMaxValue(nodeName, field, lastChar);
            // The prefix is stripped by length only, e.g. lastChar "NO" and max "NO15" give "15".
            // A result no longer than the prefix, a null result or any exception gives "0".
            if(value.length() > lastChar.length()) {
                value = value.substring(lastChar.length()).trim();
            } else {
                value = "0";
            }
        } catch(Exception err) {
            value = "0";
        }
        return value;
    }

    public Recordset lookupRecord(String field, String value) throws TxnException {
        DataBusUtil util = new DataBusUtil(data);
        // nodeName is passed as is, even when it is null.
        return util.lookupRecord(nodeName, field, value);
    }

}
