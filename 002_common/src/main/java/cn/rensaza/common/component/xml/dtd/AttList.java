/*
 * Holds one attribute definition of a DTD element; only its name is kept.
 */
package cn.rensaza.common.component.xml.dtd;

/**
 * <p>Description: DTD元素的一个属性定义</p>
 */
public class AttList {
	/** 属性名称 */
	private String name = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
