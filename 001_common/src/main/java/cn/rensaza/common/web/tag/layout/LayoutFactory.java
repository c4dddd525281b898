/*
 * Singleton that resolves layout names to LayoutTemplate objects. Each template built without
 * error is cached by name in a concurrent map and reused. A null name, or a name whose template
 * constructor throws, yields a shared default template. That default is created on first need from
 * the current request. Failed names are not cached, so each later lookup of them tries the
 * constructor again.
 */
package cn.rensaza.common.web.tag.layout;

import java.util.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 对应页面布局差异定义的工厂类。
 */
public class LayoutFactory implements Serializable {
  private static final long serialVersionUID = 200611110101008004L;
  protected static Logger log = TxnLogger.getLogger(LayoutFactory.class.getName());
  //单例，确保只有一个实例对象存在。
  private static LayoutFactory instance = new LayoutFactory();
  public static LayoutFactory getInstance() {
    return instance;
  }
  
  //这里使用一个ConcurrentHashMap缓存，所有的布局都只实例化一次。
  private ConcurrentHashMap layoutPool = new ConcurrentHashMap();
  private LayoutTemplate defaultTemplate = null;

  private LayoutFactory() {
  }

  /**
   * 试图加载指定名称的布局模板
   * 如果没有定义，或者布局模板的文件夹不存在，那么布局定义不起作用，使用默认布局。
   */
  public static LayoutTemplate loadTemplate(HttpServletRequest request, String layoutName) {

    return instance.lookup(request, layoutName);
  }
  
  /**
   * 查找对应的布局模板。
   */
  public LayoutTemplate lookup(HttpServletRequest request, String layoutName) {
    if(layoutName == null ){
      //使用默认值
      if(this.defaultTemplate == null){
        // The default template keeps the context path of the request that first created it; later
        // requests reuse that object.
        this.defaultTemplate = new LayoutTemplate(request);
      }
      return this.defaultTemplate;
    }
    Object layout = layoutPool.get(layoutName);
    if (layout != null) {
      return (LayoutTemplate)layout;
    } else {
      try{
        LayoutTemplate d = new LayoutTemplate(request, layoutName);
        // Only successfully constructed templates enter the pool.
        layoutPool.put(layoutName, d);
        return d; 
      }catch(TxnException e){
        //找不到，使用默认模板。
        log.error(e.getMessage());
        if(this.defaultTemplate == null){
          this.defaultTemplate = new LayoutTemplate(request);
        }
        return this.defaultTemplate;
      }
    }
  }

}
