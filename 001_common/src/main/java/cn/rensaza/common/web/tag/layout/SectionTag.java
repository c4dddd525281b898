/*
 * Records a page path under a section name in the request's LayoutContext, at the end tag. Outside
 * a layout, where the request carries no context, its body is skipped and nothing is recorded.
 */
package cn.rensaza.common.web.tag.layout;

import cn.rensaza.common.component.logger.TxnLogger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.log4j.Logger;

/**
 * 用于定义模版中某个区段对应的页面。
 */
public class SectionTag extends BodyTagSupport {
  private static final long serialVersionUID = 200611110101008003L;
  protected static Logger log = TxnLogger.getLogger(SectionTag.class.getName());
  private String name = null;
  private String value = null;
  
  /**
   * Carried from doStartTag to doEndTag; null means the tag is used outside a layout.
   */
  private LayoutContext layout = null;

  /**
   * 取得参数 <b>name</b> 的值。
   */
  public String getName() {
    return name;
  }
  
  /**
   * 设置参数 <b>name</b> 的值。
   */
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * 取得参数 <b>value</b> 的值。
   */
  public String getValue() {
    return value;
  }
  
  /**
   * 设置参数 <b>value</b> 的值。
   */
  public void setValue(String value) {
    this.value = value;
  }
  
  public void release() {
    super.release();
    name = null;
    value = null;
  }

  public int doStartTag() throws JspException {
      //首先在Request上取出上下文变量
      HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
      layout = (LayoutContext) request.getAttribute(LayoutContext.LAYOUT_NODE);
      //如果没有定义，跳过标签体
      if (layout == null){
        return SKIP_BODY;
      }
      //处理页面，进入到标签体，定义页面的合成。
      return EVAL_BODY_INCLUDE;
  }
  
  public int doEndTag() throws JspException {
    //记录该区段对应的页面
    if(layout != null)
      layout.setSection(name, value);
    // Because recording happens here, a later tag with the same name replaces an earlier one's
    // page.
    return EVAL_PAGE;
  }
}
