/*
 * Lets a JSP page call another transaction by its code, passing parameters gathered from nested
 * tags. doStartTag creates an empty parameter list, and enclosing ParameterTag instances add to it
 * through addParameter as the body is evaluated. doEndTag reads the transaction context stored
 * under the request attribute "freeze-databus", copies each parameter into it and then calls the
 * service for txncode. Without that context nothing is copied or called.
 */
package cn.rensaza.common.web.tag.logic;

import cn.rensaza.common.component.array.ParamArray;
import cn.rensaza.common.component.array.ParamValue;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.util.ActionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * <p>交易调用标签</p>
 * 
 * <p>用于动态调用其他交易. </p>
 * 
 * <p>标签属性</p>
 *  <li><b>txncode</b>: 被调用的交易码;</li>
 * 
 * <p>属性说明</p>
 * txncode 指定要调用的交易码;
 */
public class CallServiceTag extends TagSupport {
	/**
	 * 序列化标识.
	 */
	private static final long serialVersionUID = 2005050501010106131L;
	protected static Logger log = TxnLogger.getLogger(CallServiceTag.class.getName());
	/** 交易代码. */
	private String txncode = null;
	/** 交易参数. */
	private ParamArray parameters = null;
	
	/**
	 * 获得调用的交易码.
	 * 
	 * @return 被调用的交易代码
	 */
    public String getTxncode() {
		return txncode;
	}

    /**
     * 设置被调用的交易代码.
     * 
     * @param txncode 交易代码
     */
	public void setTxncode(String txncode) {
		this.txncode = txncode;
	}

    /**
     * 设置交易参数.
     * 
     * @param name 参数名称
     * @param value 参数值
     */
    public void addParameter(String name, String value) {
        // Must only be called between doStartTag and doEndTag, because parameters is created in
        // doStartTag.
        parameters.setParamValue(name, value);
    }

	public void release() {
		this.txncode = null;
	}

	/**
	 * 标签启动.
	 * 为内部属性赋初值.
	 */
	public int doStartTag() throws JspException {
        // A fresh list each time the tag starts, so parameters from an earlier use of this
        // instance are not carried over.
        this.parameters = new ParamArray();
	    return(Tag.EVAL_BODY_INCLUDE);
	}
	
	/**
	 * 标签结束处理.
	 * 初始化交易公共区域.
	 */
	public int doEndTag() throws JspException {
	    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
	    TxnContext context = (TxnContext)request.getAttribute("freeze-databus");
	    if(context != null) {
		    // 初始化交易公共区
	        for (int ii = 0; ii < this.parameters.size(); ii++) {
	            ParamValue param = this.parameters.get(ii);
	            String paraName = param.getName();
	            String paraValue = param.getValue();
	            setParaInfo(context, paraName, paraValue);
	        }
	        // 调用交易
	        try {
	            ActionDefine action = ActionUtil.getActionDefine(this.txncode);
	            // Runs after every parameter has been copied into the context, so the called
	            // service sees them.
	            ActionUtil.callService(action, request, context);
            } catch (TxnException e) {
                log.error("处理交易[" + this.txncode + "]时错误", e);
            }
	    }
	    // The rest of the page is rendered whether the call succeeded, failed, or was skipped.
	    return(Tag.EVAL_PAGE);
	}

    private void setParaInfo(TxnContext context, String paraName, String paraValue) {
        if(paraName.startsWith("control-node:")) {
            // "control-node:" is 13 characters long, so "control-node:flag" sets control value
            // "flag".
            String name = paraName.substring(13);
            VoCtrl ctrl = context.getConttrolData();
            ctrl.setValue(name, paraValue);
        } else if(paraName.startsWith("attribute-node:")) {
            // "attribute-node:" is 15 characters long, so the text after the prefix becomes the
            // attribute name.
            String name = paraName.substring(15);
    	    context.setAttribute(null, name, paraValue);
        } else {
            try {
                // If put fails, that parameter is skipped without logging.
                context.put(paraName, paraValue);
            } catch (TxnException e) {
            }
        }
    }
}
