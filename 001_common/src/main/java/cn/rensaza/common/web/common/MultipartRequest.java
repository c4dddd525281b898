/*
 * Abstract plugin that turns a multipart HTTP request into a map of results for a transaction
 * context. Calling register stores the registering object in a static field, and getInstance
 * returns that field. Until some subclass is registered, getInstance returns null. A later
 * registration replaces the earlier one.
 */
package cn.rensaza.common.web.common;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.context.TxnContext;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 文件上传处理的抽象类
 */

public abstract class MultipartRequest
  implements Plugin
{
  protected static Logger log = TxnLogger.getLogger(cn.rensaza.common.web.common.MultipartRequest.class.getName());
  private static MultipartRequest instance = null;

  public void register(String name, Class cls){
    log.info("注册插件[" + name + "] ==> [" + cls.getName());
    // The object being registered becomes the single shared instance, whatever name or class is
    // passed in.
    MultipartRequest.instance = this;
  }

  public static MultipartRequest getInstance(){
    return MultipartRequest.instance;
  }

  /**
   * 抽象方法，处理请求内容
   *
   * @param ctx 交易上下文数据
   * @param request 请求
   * @return 返回取得的处理内容
   * @throws TxnException
   */
  public abstract HashMap process(TxnContext ctx, HttpServletRequest request) throws TxnException;
}
