/*
 * Leaf name/value node of type 2; when a request body is built it passes itself to the processor's
 * attribute callback, using the owning element's qualified name as the prefix.
 */
package cn.rensaza.common.component.httpclient;

import cn.rensaza.common.component.exception.TxnException;

public class AttributeNode  extends HtmlNode{

    private static final long serialVersionUID = 200611110101002006L;
    
	public AttributeNode( String nodeName, String nodeValue )
	{
		this.nodeName = nodeName; 
		this.nodeValue = nodeValue;
	}

	// 属性节点类型
	public int getNodeType()
	{
		return 2;
	}
	
	protected void prepareRequestData(HtmlBodyProcess process, String prefix) throws TxnException
	{
		process.getAttributeContent(prefix,this);
	}
}
