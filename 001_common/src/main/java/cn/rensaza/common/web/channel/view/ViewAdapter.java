/*
 * Keeps a process-wide registry of named view adapters that turn a request into a response. Each
 * subclass supplies a name, an init step and the request handling. register() runs init() and,
 * only if it succeeds, stores the adapter under that name. getInstance() later looks an adapter up
 * by name. The servlet context and config setters fill protected fields that subclasses can read.
 */
package cn.rensaza.common.web.channel.view;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.web.channel.plugin.HttpServletAware;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p><strong>描述：</strong></p>
 * <ul>
 *   <li>包：<code>cn.rensaza.common.web.channel.view</code>
 *   <li>名称：<code>ViewAdapter</code></p>
 *   <li>说明：对应配置项中的调用视图标签<view name="{配置名}" adapter="{项目名}"/></p>
 *   <p>即：调用视图后，即跟着调用已注册的视图</p>
 * </ul>
 */
public abstract class ViewAdapter implements Plugin,HttpServletAware {

	protected static Logger log = TxnLogger.getLogger(ViewAdapter.class.getName());

	/**
	 * Static, so one map is shared by every subclass; keys are getName() values, and registering a
	 * second adapter with the same name replaces the first.
	 */
	private static HashMap instance = new HashMap();
	protected ServletContext servletContext = null;
	protected ServletConfig servletConfig = null;
	
	/**
	 * <p><strong>描述：</strong>配置后触发的方法，注册实例到ViewAdapter池中</p>
	 * @param 	className
	 * @param 	clazz
	 */
	public void register(String className,Class clazz){
		try {
			// init() runs before the put, so an adapter whose init throws is only logged and never
			// stored; getInstance for its name then fails.
			init();
			log.info("注册用户视图["+getName()+"] ==> "+clazz.getName());
			instance.put(getName(),this);
		} catch (Exception e) {
			log.error("注册用户视图["+getName()+"] ==> ["+clazz.getName()+"]时错误",e);
		}
	}
	

	
	/**
	 * <p><strong>描述：</strong>返回ViewAdapter</p>
	 * @param 	viewName
	 * @return 	ViewAdapter
	 * @throws  TxnException
	 */
	public static ViewAdapter getInstance(String viewName) throws TxnException{
		// A name never registered, or one whose init failed, returns null here and is reported as
		// a TxnDataException instead.
		ViewAdapter va = (ViewAdapter)instance.get(viewName);
		if(va == null ){
			throw new TxnDataException("VIEW02:没有找到视图的处理接口","没有找到视图["+viewName+"]的处理接口");
		}
		return va;
	}
	
	public void setServletContext(ServletContext context) {
		this.servletContext = context;
	}

	public void setServletConfig(ServletConfig config) {
		this.servletConfig = config;
	}

	/**
	 * <p><strong>描述：</strong>返回ViewAdapter名称，配置页面中的视图名</p>
	 * @return  String
	 */
	public abstract String getName();

	/**
	 * <p><strong>描述：</strong>初始化，需实现的方法</p>
	 * @throws  ServletException
	 */
	public abstract void init() throws ServletException;
	
	
	/**
	 * <p><strong>描述：</strong>TxnChannel开始处理视图，需实现的方法</p> 
	 * @param 	req
	 * @param 	res
	 * @throws  ServletException
	 * @throws  IOException
	 */
	public abstract void doRequest(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException;
}
