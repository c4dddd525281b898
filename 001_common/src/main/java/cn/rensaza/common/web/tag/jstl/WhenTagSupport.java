/*
 * Base for conditional tags that must sit directly inside a ChooseTag. Each one asks the parent
 * for permission and evaluates condition(). On success it tells the parent and includes its body;
 * otherwise it skips the body.
 */
package cn.rensaza.common.web.tag.jstl;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public abstract class WhenTagSupport extends ConditionalTagSupport {
  public int doStartTag() throws JspException {
    //父标签应该是ChooseTag
    Tag parent = getParent();
    if (!(parent instanceof ChooseTag)){
      throw new JspException("标签只能在<freeze:choose>中使用");
    }
    ChooseTag c = (ChooseTag)parent;
    //问父标签是否许可继续执行新的标签体内容。
    if(!c.gainPermission()){
      return SKIP_BODY;
    }      
    if (condition()) {
      //如果条件表达式的条件成立的话，那么通知父标签处理成功。
      c.subtagSucceeded();
      return EVAL_BODY_INCLUDE;
    } else {
      return SKIP_BODY;
    }
  }
}
