package cn.rensaza.common.web.util;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.channel.FreezeForm;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsConfig;
import cn.rensaza.common.web.proxy.TxnClient;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * <pre>
 * 结构框架中与请求URI相关的实现
 * </pre>
 */
public class ActionUtil {

	private static Logger log = TxnLogger.getLogger(
			ActionUtil.class.getName());

	
	/**
	 * 根据请求的路径，得到交易代码，
	 * @param action 请求的路径
	 * @return 交易代码
	 */	
	public static String getTxnCode(String action) {
		// A null path is logged and returned as null, which getFormAction treats as "no
		// transaction code".
		if(action == null){
			log.error("没有输入请求路径，不能匹配到交易码");
			return action;
		}
		
		// The query string is dropped first so a "/txn" or ".do" inside parameters cannot affect
		// the match; a leading "?" (ptr 0) is left in place.
		int ptr = action.indexOf("?");
		if(ptr > 0){
			action = action.substring(0,ptr);
		}
		
		// The last "/txn" wins, so "/a/txnX/txnQuery.do?id=1" gives "Query".
		int ptr1 = action.lastIndexOf("/txn");
		// With no "/txn" segment the whole path comes back as the code rather than null.
		if(ptr1 < 0){
			log.error("请求路径[" + action + "]没有匹配到交易码");
			return action;
		}
		
		// The 4 skips "/txn" and the 3 strips ".do": "/app/txnSave.do" becomes "Save".
		if(action.endsWith(".do")){
			action = action.substring(ptr1+4,action.length()-3);
		}else{
			action = action.substring(ptr1+4);
		}
		return action;
	}
	
	/**
	 * 根据请求的路径，得到交易对应的ActionForm定义，
	 * @param action 请求的路径
	 * @return 交易的ActionForm定义
	 */	
	public static ActionDefine getFormAction(String action) {
		String txnCode = ActionUtil.getTxnCode(action);
		if(txnCode == null){
			log.error("没有输入交易码");
			return null;
		}
		
		StrutsConfig conf = StrutsConfig.getInstance();
		if(conf == null){
			log.error("没有初始化交易配置信息");
			return null;
		}
		return conf.getActionDefine(txnCode);
	}
	
	/**
	 * <pre>
	 * 根据交易码，找到相关的配置信息
	 * </pre>
	 * 
	 * @param txnCode 交易码
	 * @return 交易配置信息
	 * @throws TxnException
	 */
	public static ActionDefine getActionDefine(String txnCode)
			throws TxnException{
		
		StrutsConfig conf = StrutsConfig.getInstance();
		if(conf == null){
			//没有初始化交易配置信息
			throw new TxnDataException("CONF02:系统参数没有初始化","没有初始化交易配置信息");
		}
		
		ActionDefine actionDefine = conf.getActionDefine(txnCode);
		if(actionDefine == null){
			//没有找到交易码[XXXXXXXXXX]的配置信息
			throw new TxnDataException("CONF01:请求信息中没有包含交易码","没有找到交易码[" + txnCode + "]的配置信息");
		}
		return actionDefine;
	}
	
	/**
	 * <pre>
	 * 根据交易码执行
	 * </pre>
	 * 
	 * @param txnCode 交易码
	 * @param request 交易提交的请求
	 * @return 返回交易的结果
	 * @throws TxnException
	 */
	public static TxnContext callService(String txnCode,
			HttpServletRequest request)
		throws TxnException{
		//读取交易的配置
		ActionDefine action = getActionDefine(txnCode);

        // The form builds the transaction context from the request fields as described by the
        // action definition; the same context object carries the results back.
        FreezeForm theForm = new FreezeForm();

        theForm.createDataForm(action,request);
        TxnContext txnContext = theForm.getContext();
        
		callService(action,request,txnContext);
		
		return txnContext;
	}
	
	/**
	 * <pre>
	 * 发送请求，结果放在请求内容中
	 * </pre>
	 * 
	 * @param action 交易配置
	 * @param txnContext 请求内容
	 * @throws TxnException
	 */
	public static void callService(ActionDefine action,TxnContext txnContext)
		throws TxnException{
		// Passes no request, for calls made outside an HTTP request.
		TxnClient.getInstance().callService(action,null,txnContext);
	}
	
	/**
	 * <pre>
	 * 发送请求，结果放在请求内容中
	 * </pre>
	 * 
	 * @param action 交易配置
	 * @param request 请求
	 * @param txnContext 请求内容
	 * @throws TxnException
	 */
	public static void callService(ActionDefine action,
			HttpServletRequest request,
			TxnContext txnContext)
		throws TxnException{
		TxnClient.getInstance().callService(action,request,txnContext);
	}
	
}
