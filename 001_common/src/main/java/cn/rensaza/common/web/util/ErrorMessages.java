package cn.rensaza.common.web.util;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.StringUtil;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.web.WebConfig;
import cn.rensaza.common.web.resource.ActionMessage;
import cn.rensaza.common.web.resource.ActionMessages;
import cn.rensaza.common.web.resource.MessageResources;

import java.io.Serializable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

/**
 * <pre>
 * 交易错误消息生成
 * </pre>
 */
public class ErrorMessages implements Serializable{

	/**
	 * 为该类保持版本兼容，该ID要保持唯一
	 */
	private static final long serialVersionUID = 200703110101011501L;

	/** 公用日志组件 */
	protected static Logger log = TxnLogger.getLogger(ErrorMessages.class.getName());
	
	/**
	 * Request attribute key under which the messages are stored for the page that renders them.
	 */
	private static final String ERROR_KEY="cn.rensaza.common.web.util.ErrorMessages.ERROR";
	
	/**
	 * "000000" is the success code; isSuccess compares against it.
	 */
	private String errCode = "000000";
	private ActionMessages errorMessages = new ActionMessages();
	
	/**
	 * <pre>
	 * 从异常设置错误消息
	 * </pre>
	 * @param error
	 */
	public void setErrorMessages(TxnException error){
		if(error == null){
			return ;
		}
		
		String ecode = error.getErrCode();
		// Only the first non-success code is kept; see setErrCode.
		setErrCode(ecode);
		
		String errType = null;
		// Code "AUTH01" (Login's not-logged-in error) selects a separate message key for every
		// message of this exception.
		if("AUTH01".equals(ecode))
			errType="error.logon";
		else
			errType="error.default";
		
		Throwable exception = error;
		// Walks the cause chain while causes are TxnException; the first other cause stops the
		// walk, so its message is not shown.
		while(exception != null){
			if(!(exception instanceof TxnException))break;
			
			TxnException txnException = (TxnException)exception;
			String msg = txnException.getMessage();
			if(msg != null){
				ecode = txnException.getErrCode();
				// The code is prefixed only for level 5 exceptions and only in develop mode, so
				// users never see internal codes otherwise.
				if(ecode != null && txnException.getLevel() == 5){
					//只有在调试的时候，加上错误代码
					if(Config.getInstance().isDevelopMode()){
						msg = "错误代码[" + ecode + "] ==> " + msg;
					}
				}

				log.debug(msg);
				
				ActionMessage message = new ActionMessage(errType,msg);
				errorMessages.add(message);
			}

			// Detail messages follow the main message of each exception, in chain order.
			StringArray list = txnException.getDetailMessage();
			if(list != null){
				for(int ii = 0;ii < list.size();ii++){
					msg = list.get(ii);
					if(msg != null){
						log.debug(msg);
						
						errorMessages.add(new ActionMessage(errType,msg));
					}
				}
			}

			exception = exception.getCause();
		}
		
		return ;
	}
	
	/**
	 * <pre>
	 * 加入消息
	 * </pre>
	 * @param message
	 */
	public void addMessage(String message){
		if(message == null || message.length() == 0)return ;
		
		errorMessages.add(new ActionMessage("error.default",message));
	}

	/**
	 * <pre>
	 * 直接返回第一条错误信息
	 * </pre>
	 * @return
	 */
	public String getFirstErrorMessage(){
		if(errorMessages.isEmpty())
			return(null);
		
		// Messages store their text as the first value.
		String e[]=errorMessages.get(0).getValues();
		if (e==null)
			return(null);
		
		return(e[0]);
	}
	
	/**
	 * <pre>
	 * 返回所有的错误信息信息
	 * </pre>
	 * @return
	 */
	public String getErrorMessage(){
		if(errorMessages.isEmpty())
			return(null);
		
		String errDesc = null;
		for(int ii = 0;ii < errorMessages.size();ii++){
			ActionMessage report = errorMessages.get(ii);
			// Assumes every message has at least one value; StringUtil.replaceSlash is applied to
			// each one. Lines are joined with a literal backslash-n for use inside script strings.
			String message = report.getValues()[0];
			if(errDesc == null){
				errDesc = StringUtil.replaceSlash(message);
			}else{
				errDesc = errDesc + "\\n" + StringUtil.replaceSlash(message);
			}
		}
		return errDesc;
	}

	/**
	 * <pre>
	 * 取得错误代码
	 * </pre>
	 * @return
	 */
	public String getErrCode() {
		return errCode;
	}

	/**
	 * <pre>
	 * 保存错误代码
	 * </pre>
	 * @param errCode
	 */
	public void setErrCode(String errCode) {
		// null or "000000" resets to success; any other code is stored only while the current code
		// is success, so the first failure is kept.
		if(errCode == null || errCode.compareTo("000000") == 0){
			this.errCode="000000";
		}else if(this.errCode == null || this.errCode.compareTo("000000") == 0){
			this.errCode = errCode;
		}
	}
	
	/**
	 * <pre>
	 * 把消息按资源文件格式化输出
	 * </pre>
	 * @param request
	 * @param bundle
	 * @param locale
	 * @return
	 * @throws JspException
	 */
	public String message(
			HttpServletRequest request, 
			String bundle,
			String locale)
		throws JspException {
		MessageResources resources = WebConfig.getInstance().getMessageResources(bundle);
		if(resources == null){
			throw new JspException("没有找到资源文件：" + bundle);
		}

		// Look up our current Locale
		Locale userLocale = new RequestUtil(request).getUserLocale(locale);

		// Retrieve the message string we are looking for
    	boolean headerPresent = resources.isPresent(userLocale, "errors.header");
    	// Header and footer are optional resources and are added only when defined.
    	boolean footerPresent = resources.isPresent(userLocale, "errors.footer");
    	StringBuffer results = new StringBuffer();

        // Render the error messages appropriately
		if (headerPresent) {
			String str = message(resources, userLocale, "errors.header", null);
			results.append(str);
		}
		
		for(int ii = 0;ii < errorMessages.size();ii++){
			ActionMessage report = errorMessages.get(ii);
			String message = message(resources,userLocale,report.getKey(),report.getValues());
			if(message != null){
				results.append(message);
				// Each message is followed by "</br>"; messages with no resource text are skipped.
				results.append("</br>");
			}
		}	
		if (footerPresent) {
			String str = message(resources, userLocale, "errors.footer", null);
			results.append(str);
		}
		
		return results.toString();
	}

	public static String fatalMessage(HttpServletRequest request) {
		// The container's error message takes priority; otherwise the first saved message is used,
		// and "" when there is none.
		String msg = (String)request.getAttribute("javax.servlet.error.message");
		if(msg == null){
			ErrorMessages errors = loadErrorMessages(request);
			if(errors != null && errors.haveMessage()){
				msg = errors.getFirstErrorMessage();
			}else{
				msg = "";
			}
		}
		return msg;
	}
	
	public static String formatMessage(HttpServletRequest request,
			String bundle,
			String locale) {
		ErrorMessages errors = loadErrorMessages(request);
		if(errors != null &&  errors.haveMessage()){
			try{
				return errors.message(request, bundle, locale);
			}catch(Exception e){
				// Formatting failures, such as a missing bundle, yield an empty string so the page
				// still renders.
				return "";
			}
		}else{
			return "";
		}
	}
	
	public boolean haveMessage(){
		return !errorMessages.isEmpty();
	}
	
	/**
	 * <pre>
	 * 根据错误代码，判断交易是否成功
	 * </pre>
	 * @return 交易是否成功
	 */
	public boolean isSuccess(){
		if(errCode.compareTo("000000") == 0)return true;
		return false;
	}

	/**
	 * <pre>
	 * 保存交易的错误消息
	 * </pre>
	 * @param request
	 */
	public void saveErrorMessages(HttpServletRequest request){
		request.setAttribute(ERROR_KEY,this);
	}

	/**
	 * <pre>
	 * 取交易的错误消息
	 * </pre>
	 * @param request
	 */
	public static ErrorMessages loadErrorMessages(HttpServletRequest request){
		return (ErrorMessages)request.getAttribute(ERROR_KEY);
	}
	
	/**
	 * Process the specified message key, optionally with replacement
	 * values, and return the corresponding error message.
	 *
	 * @param resources The bundle of message resources for our current locale
	 * @param userLocale The Locale for which to report error messages
	 * @param key The message key to be looked up and returned
	 * @param args Replacement values, or <code>null</code> if none
	 *
	 * @exception JspException if a JSP exception has occurred
	 */
	private static String message(
			MessageResources resources,
			Locale userLocale,
			String key,
			String args[])
		throws JspException {
		
		// A null key means the text is used as is, escaped by XmlUtil.filter, rather than looked
		// up.
		if(key == null){
			if(args == null)return null;
			
			//直接返回消息的内容
			return XmlUtil.filter(args[0]);
		}
		
		// Retrieve the message string we are looking for
		String message = null;
		if (args == null) {
			message = resources.getMessage(userLocale, key);
		} else {
			// Arguments are escaped before substitution; the key's own text is not.
			String msgs[] = new String[args.length];
			for(int ii = 0;ii < args.length;ii++){
				msgs[ii] = XmlUtil.filter(args[ii]);
			}
			message = resources.getMessage(userLocale, key,msgs);
		}

		// A missing key is only printed and null returned; the caller then skips the message.
		if (message == null) {
			System.out.println("not found message ==> " + key);
		}
        
        return message;
	}
	
}
