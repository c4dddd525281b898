/*
 * Holds one element declaration from a DTD: its name, attribute list, child names, the matching
 * child Element objects, a map of occurrence markers per child and an EMPTY content flag.
 * linkChildren must run once the full element list is known, because it resolves the child names
 * into Element objects and decides leaf status. getChildren(String) and isLeafNode give meaningful
 * results only after that. The XML writer walks these objects to decide which elements get tags,
 * attributes and nested records.
 */
package cn.rensaza.common.component.xml.dtd;

import cn.rensaza.common.component.logger.TxnLogger;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * DTD文档结点信息
 */
public class Element {
	
	protected static Logger log = TxnLogger.getLogger(Element.class.getName());
	
	private String name = null;
	
	private AttList[] attributeList = null;
	
	/**
	 * Parallel to children: children[i] is the resolved element for childrenNames[i], filled by
	 * linkChildren.
	 */
	private String[] childrenNames = null;
	
	private Element[] children = null;
	
	/**
	 * Maps a child name to its occurrence marker held as a string.
	 */
	private HashMap singleFlag = new HashMap();
	
	private boolean hasEmptyContentSpec = false;
	
	private boolean leafNode = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AttList[] getAttributeList() {
		return attributeList;
	}

	public void setAttributeList(AttList[] attributeList) {
		this.attributeList = attributeList;
	}

	public String[] getChildrenNames() {
		return childrenNames;
	}

	public void setChildrenNames(String[] children) {
		this.childrenNames = children;
	}

	public Element[] getChildren() {
		return children;
	}

	public void setChildren(Element[] childrens) {
		this.children = childrens;
	}
	
	/**
	 * 通过名称取得子结点
	 * @param elementName 子结点名称
	 * @return
	 */
	public Element getChildren(String elementName) {
		// Finds the position in childrenNames and returns the entry at the same index in children,
		// so linkChildren must already have run; an unknown name is logged as an error and gives
		// null.
		if (childrenNames == null) {
			return null;
		}
		for (int ii = 0; ii < childrenNames.length; ii ++) {
			if (childrenNames[ii].compareTo(elementName) == 0) {
				return children[ii];
			}
		}
		
		// 输出错误日志
		log.error("没有找到节点：" + elementName);
		return null;
	}
	
	/**
	 * 判断是否是属性或者是子结点
	 * @param name
	 * @return
	 */
	public boolean isSubNode(String name)
	{
		// Child names are checked first and attribute names second; an exact match in either gives
		// true.
		if(childrenNames != null)
		{
			for(int ii = 0; ii < childrenNames.length; ii++)
			{
				if(childrenNames[ii].compareTo(name) == 0)
				{
					return true;
				}
			}
		}
		
		if(attributeList != null)
		{
			String attrName = null;
			for(int ii = 0; ii < attributeList.length; ii++)
			{
				attrName = attributeList[ii].getName();
				if(attrName.compareTo(name) == 0)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 取得单一类型标志队列
	 * @return
	 */
	public HashMap getSingleFlag() {
		return singleFlag;
	}

	/**
	 * 设置单一类型标志队列
	 * @param singleFlag
	 */
	public void setSingleFlag(HashMap singleFlag) {
		this.singleFlag = singleFlag;
	}
	
	/**
	 * 返回单一结点的标识信息
	 * @param elementName
	 * @return
	 */
	public boolean getSingleFlag(String elementName)
	{
		// Returns false for "*" or "+" and true for any other marker, for example "?"; the name
		// must have an entry in the map before this is called.
		String option = (String)singleFlag.get(elementName);
		if (option.compareTo("*") == 0
			|| option.compareTo("+") == 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * 是否是空结点
	 * @return
	 */
	public boolean isEmptyContentSpec() {
		return hasEmptyContentSpec;
	}

	/**
	 * 设置是否为空结点
	 * @param hasEmptyContentSpec
	 */
	public void setEmptyContentSpec(boolean hasEmptyContentSpec) {
		this.hasEmptyContentSpec = hasEmptyContentSpec;
	}

	/**
	 * 返回是否为叶结点
	 * @return
	 */
	public boolean isLeafNode() {
		return leafNode;
	}

	/**
	 * 链接子结点，设置叶结点属性
	 * @param elements 所有结点列表
	 */
	public void linkChildren(Element[] elements)
	{
		if (childrenNames != null) {
			// The array is allocated even when elements is null, leaving every slot null; a child
			// name with no matching element also leaves its slot null.
			children = new Element[childrenNames.length];
			if (elements != null) {
				for (int ii = 0; ii < childrenNames.length; ii ++) {
					children[ii] = getElement(elements, childrenNames[ii]);
				}
			}
			// 有子结点
			this.leafNode = false;
		} else {
			// An element is a leaf only when it has neither child names nor attributes, so one
			// with attributes but no children is not a leaf and the writer gives it an opening tag
			// carrying those attributes.
			if (this.attributeList != null) {
				// 有属性
				this.leafNode = false;
			} else {
				// 没有前两者，就是叶结点
				this.leafNode = true;	
			}
		}
	}

	/**
	 * 取得结点队列
	 * @param elements
	 * @param elementName
	 * @return
	 */
	private Element getElement(Element[] elements, String elementName) 
	{
		// Exact-name linear search in which the first match wins.
		for (int ii = 0; ii < elements.length; ii ++) {
			if (elements[ii].getName().compareTo(elementName) == 0) {
				return elements[ii];
			}
		}
		return null;
	}
	
}
