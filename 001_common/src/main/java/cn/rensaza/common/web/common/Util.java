/*
 * Parses a menu configuration XML file, given by name or as a stream, into a DataBus. Both
 * overloads validate against the same menu DTD resource path.
 */
package cn.rensaza.common.web.common;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;

import java.io.InputStream;

/**
 * 菜单配置文件的解析工具。
 */

public class Util{
  public static final String DTD_RENSAZA_MENU = "/cn/rensaza/common/resource/rensaza-menu.dtd";

  public static DataBus parserMenuFile(String file) throws TxnException{
    return XmlParser.parserXmlFile(file, "/cn/rensaza/common/resource/rensaza-menu.dtd");
  }

  public static DataBus parserMenuFile(InputStream is) throws TxnException{
    return XmlParser.parserXmlFile(is, "/cn/rensaza/common/resource/rensaza-menu.dtd");
  }
}
