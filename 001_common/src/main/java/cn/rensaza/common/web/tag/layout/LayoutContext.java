/*
 * Holder that layout tags and template tags share through the request attribute named by
 * LAYOUT_NODE. It carries the chosen LayoutTemplate and names, captured body content with head and
 * tail text, and a map from section names to page paths. SectionTag fills that map and
 * IncludeSectionTag reads it.
 */
package cn.rensaza.common.web.tag.layout;

import cn.rensaza.common.component.logger.TxnLogger;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 模板布局的上下文类。
 *
 */
public class LayoutContext implements Serializable {
  private static final long serialVersionUID = 200611110101008002L;
  protected static Logger log = TxnLogger.getLogger(LayoutContext.class.getName());
  /**
   * 布局标签和布局模板标签之间用于传送变量的共享属性名，这个变量放在Request的属性中。
   */
  public static String LAYOUT_NODE = "beacon-layout";
  
  private LayoutTemplate layout = null;
  private String layoutName = null;
  private String templateFileName = null;
  
  
  /**
   * Written out verbatim by IncludeSectionTag when it is asked for the section named "body".
   */
  private String bodyContent = null; 
  private String bodyHead = null;
  private String bodyTail = null;
  
  //对于布局标签，外部标签提供标签名，这里记录类似的页面变量。内部定义的页面名称。
  private HashMap section = new HashMap();

  /**
   * 取得参数 <b>layout</b> 的值。
   */
  public LayoutTemplate getLayout() {
    return layout;
  }

  /**
   * 设置参数 <b>layout</b> 的值。
   */
  public void setLayout(LayoutTemplate layout) {
    this.layout = layout;
  }

  /**
   * 取得参数 <b>layoutName</b> 的值。
   */
  public String getLayoutName() {
    return layoutName;
  }

  /**
   * 设置参数 <b>layoutName</b> 的值。
   */
  public void setLayoutName(String layoutName) {
    this.layoutName = layoutName;
  }

  /**
   * 取得参数 <b>templateFileName</b> 的值。
   */
  public String getTemplateFileName() {
    return templateFileName;
  }

  /**
   * 设置参数 <b>templateFileName</b> 的值。
   */
  public void setTemplateFileName(String templateFileName) {
    this.templateFileName = templateFileName;
  }
  
  /**
   * 取得参数 <b>bodyContent</b> 的值。
   */
  public String getBodyContent() {
    return bodyContent;
  }
  
  /**
   * 设置参数 <b>bodyContent</b> 的值。
   */
  public void setBodyContent(String bodyContent) {
    this.bodyContent = bodyContent;
  }
  
  public String getBodyHead() {
    return bodyHead;
  }
  
  /**
   * 设置参数 <b>bodyDefine</b> 的值。
   */
  public void setBodyHead(String bodyDefine) {
    this.bodyHead = bodyDefine;
  }
  
  /**
   * 取得参数 <b>bodyTail</b> 的值。
   */
  public String getBodyTail() {
    return bodyTail;
  }

  /**
   * 设置参数 <b>bodyTail</b> 的值。
   */
  public void setBodyTail(String bodyTail) {
    this.bodyTail = bodyTail;
  }
  
  /**
   * 取得参数 <b>section</b> 的值。
   */
  public HashMap getSection() {
    return section;
  }

  /**
   * 设置参数 <b>section</b> 的值。
   */
  public void setSection(HashMap section) {
    // Replaces the whole section map, so later calls to setSection(name, value) write into the
    // supplied map.
    this.section = section;
  }
  
  public void setSection(String name, String value) {
    // A later definition under the same name overwrites the earlier one.
    this.section.put(name, value);
  }
  
  public String getSection(String name) {
    // Returns null for an undefined name, which IncludeSectionTag treats as a missing section and
    // falls back to its default page.
    return (String)this.section.get(name);
  }
  
  
}
