/*
 * Sets a value either as a scoped attribute named by var or as a property of a target object.
 * doStartTag evaluates the value, target and property expressions into fields and asks the
 * container to buffer the body. doEndTag then picks the value: the evaluated value attribute, else
 * null when a value attribute was given, else the trimmed body text. A Recordset target is written
 * through its first row, and a DataBus or Map directly. Any other target is treated as a JavaBean
 * and its setter is found by introspection.
 */
package cn.rensaza.common.web.tag.jstl;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.el.ELException;

/**
 * <code>SetTag</code>是JSP标准标签库中"set"标签的实现类，
 * 它提供了为 <strong>范围(scope)</strong> 中的变量设置值或者为对象的 <strong>属性(property)</strong> 设置值的功能。
 */
public class SetTag extends ElBodyTagSupport {
  private static final long serialVersionUID = 2005050501010106132L;
  private String valueExpr = null;
  private Object value = null;
  /**
   * Separates "value attribute given but evaluated to null" from "no value attribute"; only the
   * latter makes doEndTag use the body text.
   */
  private boolean valueSpecified = false;
  private String targetExpr = null;
  
  protected Object target = null;
  private String propertyExpr = null;
  protected String property = null;
  
  //var和property两个是两种方式的设置，只有一个方式有效。下面的var属性的值如果存在，就执行这个表达式的逻辑。
  private String var = null;
  /**
   * Stays -1 until setScope is called, and is passed unchanged to setAttribute and removeAttribute
   * in doEndTag.
   */
  private int scope = -1;
  
  
  /**
   * 设置 <b>value</b> 值。
   */
  public void setValue(String valueExpr) {
    this.valueExpr = valueExpr;
    //标记value属性已显式指定，此时不再使用标签体内容。
    valueSpecified = true;
  }
  
  /**
   * 设置 <b>target</b> 值。
   */
  public void setTarget(String targetExpr) {
    this.targetExpr = targetExpr;
  }
  
  /**
   * 设置 <b>property</b> 值。
   */
  public void setProperty(String propertyExpr) {
    this.propertyExpr = propertyExpr;
  }
  
  /**
   * 设置 <b>var</b> 值。
   */
  public void setVar(String var) {
    this.var = var;
  }
  
  /**
   * 设置 <b>scope</b> 范围值。
   */
  public void setScope(String scope) {
    this.scope = getScope(scope);
  }
  
  /**
   * Resets every field to its initial value, so a pooled tag instance carries no attributes or
   * results into its next use.
   */
  public void release() {
    super.release();
    valueExpr = null;
    value = null;
    valueSpecified = false;
    targetExpr = null;
    target = null;
    propertyExpr = null;
    property = null;
    var = null;
    scope = -1;
  }
  
  public int doStartTag() throws JspException {
    //正确的解析所有的属性
    evaluateExpressions();
    // Buffering makes the container fill bodyContent, which doEndTag reads when no value attribute
    // was given.
    return EVAL_BODY_BUFFERED;
  }
  
  public int doEndTag() throws JspException {
    Object result = null;
    
    // Example: value="${x}" with x null gives result null, so the var attribute is removed; with
    // no value attribute and body " abc ", result is "abc".
    if (value != null) {
      result = value;
    } else if (valueSpecified) { //这种情况下必须要有一个显式的属性Value，而不是隐式的使用标签体内容。
      result = null;
    } else { 
      if (bodyContent != null && bodyContent.getString() != null){
        result = bodyContent.getString().trim();
      }else{
        result = "";
      }
    }
    // When var is set it wins, and target and property are not consulted; the attribute always
    // receives the string form of result.
    if (var != null) {
      if (result != null) {
        setAttribute(scope, var, result.toString());
      } else {
        removeAttribute(scope, var);
      }
    } else {
      // Without var, both target and property must have resolved to non-null in
      // evaluateExpressions.
      if (target == null || property == null){
        throw new JspException("标签的属性内容不全");
      }
      // For a Recordset only the row at index 0 is changed.
      if (target instanceof Recordset) {
        DataBus r = ((Recordset) target).get(0);
        if (result == null) {
          r.remove(property);
        } else {
          r.setValue(property, result.toString());
        }
      } else if (target instanceof DataBus) {
        DataBus r = (DataBus) target;
        if (result == null) {
          r.remove(property);
        } else {
          r.setValue(property, result.toString());
        }
      } else if (target instanceof Map) {
        if (result == null) {
          ((Map) target).remove(property);
        } else {
          ((Map) target).put(property, result);
        }
      } else {
        //当做javabean进行处理
        try {
          //循环找到对应的Method，
          PropertyDescriptor[] pd = Introspector.getBeanInfo(target.getClass()).getPropertyDescriptors();          
          boolean succeeded = false;
          for (int i = 0; i < pd.length; i++) {
            if (pd[i].getName().equals(property)) {//比较名字
              Method m = pd[i].getWriteMethod();
              if (m == null){
                throw new JspException("没有指定方法["+property+"]");
              }
              if (result != null) {
                //这里需要使用它的初始化方法进行一次转换。
                try {
                  // The result is converted to the setter's first parameter type before the call,
                  // so a string body can fill, for example, a numeric property.
                  m.invoke(target, new Object[] { convertToExpectedType(result, m.getParameterTypes()[0]) });
                } catch (ELException ex) {
                  throw new JspException("调用方法["+property+"]时错误", ex);
                }
              } else {
                m.invoke(target, new Object[] { null });
              }
              succeeded = true;
              break;
            }
          }
          if (!succeeded) {
            throw new JspException("未知的方法："+property);
          }
        } catch (IllegalAccessException ex) {
          throw new JspException("调用方法["+property+"]时错误", ex);
        } catch (IntrospectionException ex) {
          throw new JspException("调用方法["+property+"]时错误", ex);
        } catch (InvocationTargetException ex) {
          throw new JspException("调用方法["+property+"]时错误", ex);
        }
      }
    }
    return EVAL_PAGE;
  }
  
  /**
   * 负责调用所有的标签的属性，完成一次初始化。
   */
  private void evaluateExpressions() throws JspException {
    try {
      // Any evaluation error leaves value null; doEndTag then removes or clears the target
      // whenever the value attribute was given.
      value = evaluate(valueExpr, Object.class);
    } catch (Exception ex) {
      value = null;
    }
    target = createObject(targetExpr);
    //评估property，只是放入一个临时变量，在结束标签里面在设置。
    try {
      // A failed or missing property evaluation leaves property null, which makes doEndTag throw
      // when var is not set.
      property = (String) evaluate(propertyExpr, String.class);
    } catch (Exception ex) {
      property = null;
    }
  }

}
