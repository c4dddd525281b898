/*
 * Static helpers that read and write values in the TxnContext stored on the request under
 * "freeze-databus". Each method first checks whether that context is present and returns "" or
 * null, rather than throwing, when it is missing or a lookup fails.
 */
package cn.rensaza.common.web.tag.util;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class DataForm {
	/** 设置指定变量的内容 */
	public static void setValue(HttpServletRequest request,String name,String value){
		TxnContext context = (TxnContext)request.getAttribute("freeze-databus");
		// Without a context the value is dropped silently; a put failure is only printed to
		// standard output.
		if(null==context){
			return ;
		}
		try{
			context.put(name,value);
		}catch(Exception e){
			System.out.println("设置变量["+name+"]的内容时错误");
		}
	}
	
	/** 取指定变量的内容 */
	public static String getValue(HttpServletRequest request,String name){
		// Returns "" both when the context is missing and when the lookup fails.
		TxnContext context = (TxnContext)request.getAttribute("freeze-databus");
		if(null==context){
			return "";
		}
		try{
			return context.getString(name);
		}catch(Exception e){
			System.out.println("取变量["+name+"]的内容时错误");
		}
		return "";
	}
	
	
	/**
	 * 取指定属性的内容
	 */
	public static String getPropertyValue(PageContext pageContext, String property) throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		TxnContext context = (TxnContext)request.getAttribute("freeze-databus");
		if(null==context){
			return null;
		}
		try{
			return context.getString(property);
		}catch(TxnException e){
			return null;
		}
	}
	
	/**
	 * For an index above 0 the property must be "node:field"; for example "items:price" with index
	 * 2 reads price from record 2 of recordset items. A property without ':' returns null, and
	 * index 0 or below reads the whole property string from the context.
	 */
	public static String getPropertyValue(PageContext pageContext, String property, int index) throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		TxnContext context = (TxnContext)request.getAttribute("freeze-databus");
		if(null==context){
			return null;
		}
		try{
			if (index>0) {
				int ptr = property.indexOf(':');
				if (ptr<0)
					return null;
				
				String nodeName = property.substring(0, ptr).trim();
				property = property.substring(ptr+1).trim();				
				DataBus data = context.getRecordset(nodeName).get(index);
				
				return data.getString(property);
			} else {
				return context.getString(property);
			}
		}catch(TxnException e){
			return null;
		}
	}
	
	public static TxnContext getContext(PageContext pageContext)
	{
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		return (TxnContext)request.getAttribute("freeze-databus");
	}
}
