/*
 * Root container for a request body tree. createDocument fills the top-level list from a DataBus,
 * and prepareRequestData hands each top-level node to the processor with a null prefix, so their
 * qualified names start without a prefix.
 */
package cn.rensaza.common.component.httpclient;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

import java.io.Serializable;

public class HtmlDocument implements Serializable
{

	private static final long serialVersionUID = 200611110101002003L;
	
	private HtmlNodeList elements;

    public HtmlDocument() {
        super();
        elements = new HtmlNodeList();
    }

	public HtmlNodeList getElements() {
		return elements;
	}

	public void setElements(HtmlNodeList items) {
		this.elements = items;
	}

	public ElementNode addElement(String itemName, String itemValue) {
		ElementNode item = new ElementNode(itemName, itemValue);
		this.elements.add(item);
		
		return item;
	}

	public ElementNode addElement(String itemName) {
		ElementNode item = new ElementNode(itemName);
		this.elements.add(item);
		
		return item;
	}
	
	public void createDocument(DataBus data)
	{
		// Appends to the existing list rather than replacing it, so calling this twice duplicates
		// the entries.
		this.elements.loadElement(data);
	}
	
	public void prepareRequestData(HtmlBodyProcess process) throws TxnException
	{
		for(int ii=0;ii<this.elements.size();ii++)
		{
			HtmlNode node = (HtmlNode)elements.get(ii);
			node.prepareRequestData(process,null);
		}
	}
}
