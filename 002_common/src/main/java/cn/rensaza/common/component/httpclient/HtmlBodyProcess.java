/*
 * Callback interface driven by ElementNode and AttributeNode during prepareRequestData: one call
 * for each leaf element, a pre/post pair around each element that has children, and one call for
 * each attribute.
 */
package cn.rensaza.common.component.httpclient;

import cn.rensaza.common.component.exception.TxnException;

abstract public class HtmlBodyProcess {

	abstract public void getElementContent(String prefix, HtmlNode node) throws TxnException;

	abstract public void getPreElementContent(String prefix, HtmlNode node) throws TxnException;
	
	abstract public void getPostElementContent(String prefix, HtmlNode node) throws TxnException;
	
	abstract public void getAttributeContent(String qualifiedName, HtmlNode node) throws TxnException;

}
