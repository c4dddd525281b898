/*
 * An empty DTD document class in the test module.
 */
package cn.rensaza.demo;

import cn.rensaza.common.component.xml.dtd.DtdDocument;

/**
 * <p>Description: 测试模块的DTD插件，plugin.xml中的插件应当替换它</p>
 */
public class DemoDtd extends DtdDocument
{
	/**
	 * Does nothing, so no DTD is read.
	 */
	public void parserFile()
	{
	}
}
