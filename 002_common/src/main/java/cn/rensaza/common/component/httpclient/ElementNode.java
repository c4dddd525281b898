/*
 * Named node of type 1 that holds lazily created child lists of elements and attributes.
 * prepareRequestData walks the tree depth first: a node with no children goes to
 * getElementContent, while a node with children is bracketed by getPreElementContent and
 * getPostElementContent, with its attributes visited before its child elements.
 */
package cn.rensaza.common.component.httpclient;

import cn.rensaza.common.component.exception.TxnException;

public class ElementNode extends HtmlNode {

    private static final long serialVersionUID = 200611110101002005L;

    
    /**
     * Stays null until the first addElement call; prepareRequestData treats a null list as having
     * no children.
     */
    private HtmlNodeList elements = null;
    
    private HtmlNodeList attributes = null;
    

    public ElementNode(String nodeName) 
    {
    	this.nodeName = nodeName; 
		this.nodeValue = null;
    }

    public ElementNode( String nodeName, String nodeValue )
    {
    	this.nodeName = nodeName; 
		this.nodeValue = nodeValue;

    }

	// 元素节点类型
	public int getNodeType()
	{
		return 1;
	}
	
	public AttributeNode addAttribute(String attrName,String attrValue)
    {
        if (this.attributes == null)
        {
            this.attributes = new HtmlNodeList();
        }
        
        AttributeNode attr = new AttributeNode(attrName,attrValue);
        this.attributes.add(attr);
        return attr;
    }

	public ElementNode addElement(String itemName, String itemValue) 
	{
		if (this.elements == null) {
			this.elements = new HtmlNodeList();
		}
		
		ElementNode item = new ElementNode(itemName, itemValue);
		this.elements.add(item);
		
		return item;
	}

	public ElementNode addElement(String itemName) 
	{
		if (this.elements == null) {
			this.elements = new HtmlNodeList();
		}
		
		ElementNode item = new ElementNode(itemName);
		this.elements.add(item);
		
		return item;
	}

	public HtmlNodeList getAttributes() {
		return attributes;
	}

	public void setAttributes(HtmlNodeList attributes) {
		this.attributes = attributes;
	}

	public HtmlNodeList getElements() {
		return elements;
	}

	public void setElements(HtmlNodeList elements) {
		this.elements = elements;
	}

	protected void prepareRequestData(HtmlBodyProcess process, String prefix) throws TxnException
	{
		// A node counts as a leaf only when both lists are null. A list that was set but is empty
		// still takes the pre/post path.
		if (this.elements == null && this.attributes == null)
		{
			process.getElementContent(prefix,this);
		}
		else
		{
			process.getPreElementContent(prefix,this);
			
			// Children receive the extended prefix. For example, a top-level "a" (prefix null)
			// gives its children "a", and its child "b" gives its own children "a:b".
			String c = nodeName;
			if (prefix != null)
				c = prefix + ":" + c;
			if (this.attributes != null)
				for( int ii = 0; ii < this.attributes.size(); ii++ )
				{
					this.attributes.get(ii).prepareRequestData(process,c);
				}
				
			if (this.elements != null)
				for( int ii = 0; ii < this.elements.size(); ii++ )
				{
					this.elements.get(ii).prepareRequestData(process,c);
				}
				
			// The post callback receives the original prefix, matching the pre callback, not the
			// extended one passed to children.
			process.getPostElementContent(prefix,this);
		}
	}
}
