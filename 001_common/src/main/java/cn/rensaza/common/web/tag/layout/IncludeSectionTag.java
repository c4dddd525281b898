/*
 * Outputs the page assigned to a named section inside a layout template. doStartTag fetches the
 * LayoutContext from the request attribute named by LayoutContext.LAYOUT_NODE and fails if none is
 * present. In doEndTag the name "body" writes the context's stored body content directly. Any
 * other name is looked up in the context's section map, falls back to defaultPage, and the
 * resulting page is included.
 */
package cn.rensaza.common.web.tag.layout;

import cn.rensaza.common.web.tag.util.TagHelp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 用于在模版中包含一个页面。
 */
public class IncludeSectionTag extends TagSupport {
  private static final long serialVersionUID = 200611110101008003L;
  private String name = null;
  private String defaultPage = null;
  
  /**
   * Set in doStartTag and read in doEndTag; release does not clear it, but the next doStartTag
   * overwrites it.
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
   * 取得参数 <b>defaultPage</b> 的值。
   */
  public String getDefaultPage() {
    return defaultPage;
  }
  
  /**
   * 设置参数 <b>defaultPage</b> 的值。
   */
  public void setDefaultPage(String defaultPage) {
    this.defaultPage = defaultPage;
  }
  
  public void release() {
    super.release();
    name = null;
    defaultPage = null;
  }

  public int doStartTag() throws JspException {
      //首先在Request上取出上下文变量
      HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
      layout = (LayoutContext) request.getAttribute(LayoutContext.LAYOUT_NODE);
      //如果没有定义，报错
      if (layout == null){
        throw new JspException("没有设置页面的内容");
      }
      //处理页面，进入到标签体，定义页面的合成。
      return EVAL_BODY_INCLUDE;
  }
  
  public int doEndTag() throws JspException {
    if(name.compareTo("body") == 0){
      TagHelp.write(pageContext, layout.getBodyContent());
    }else{
      String pageName = layout.getSection(name);
      //如果页面未定义，首先检查是否定义了默认页面，然后使用默认页面，否则就报错。
      if (pageName == null){
        // Example: with no "menu" section defined and defaultPage="/menu.jsp", that page is
        // included; with neither set, a JspException names the section.
        pageName = this.defaultPage;
        if (pageName == null){
          throw new JspException("没有设置页面["+name+"]的内容");
        }
      }
      try{
        TagHelp.includePage(pageContext, pageName);
      }catch(Exception e){
        throw new JspException("处理页面["+pageName+"]时错误", e);
      }
    }
    return EVAL_PAGE;
  }
  
}
