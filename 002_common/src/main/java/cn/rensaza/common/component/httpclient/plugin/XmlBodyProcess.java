/*
 * Writes a request document as XML text while it is visited. Leaf elements become complete
 * elements. An element with children opens a start tag that stays open so attribute callbacks can
 * add to it, and the next child or the element's end closes that tag.
 */
package cn.rensaza.common.component.httpclient.plugin;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.httpclient.HtmlBodyProcess;
import cn.rensaza.common.component.httpclient.HtmlNode;
import cn.rensaza.common.component.xml.XmlUtil;

/**
 * <p>Description: 把请求文档转换成XML文本：元素节点是XML元素，属性节点是所属元素的属性。</p>
 */
public class XmlBodyProcess extends HtmlBodyProcess
{
	private StringBuffer text = new StringBuffer();

	// 开始标记还没有结束(等待属性)时保存元素的值
	private boolean open = false;

	private String value = null;

	public void getElementContent(String prefix, HtmlNode node) throws TxnException
	{
		closeTag();
		if (node.getNodeValue() == null || node.getNodeValue().length() == 0) {
			// A null or empty value gives a self-closing element.
			text.append('<').append(node.getNodeName()).append("/>\n");
		} else {
			XmlUtil.addElement(text, "", node.getNodeName(), node.getNodeValue());
		}
	}

	public void getPreElementContent(String prefix, HtmlNode node) throws TxnException
	{
		closeTag();
		text.append('<').append(node.getNodeName());
		open = true;
		// The element's own value is held until the start tag closes, because attributes must be
		// written first.
		value = node.getNodeValue();
	}

	public void getPostElementContent(String prefix, HtmlNode node) throws TxnException
	{
		// A still-open tag with no value means no child followed, so the element closes as
		// <name/>.
		if (open && value == null) {
			text.append("/>\n");
			open = false;
			return;
		}
		closeTag();
		text.append("</").append(node.getNodeName()).append(">\n");
	}

	public void getAttributeContent(String qualifiedName, HtmlNode node) throws TxnException
	{
		XmlUtil.addProperty(text, node.getNodeName(), node.getNodeValue());
	}

	private void closeTag()
	{
		if (open) {
			text.append('>');
			if (value != null) {
				// The held value is filtered before it becomes text content.
				text.append(XmlUtil.filter(value));
			}
			open = false;
		}
	}

	public String toString()
	{
		return text.toString();
	}
}
