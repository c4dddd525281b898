/*
 * Default transaction plugin: execute runs the action's service through ActionUtil and turns the
 * outcome into a TxnForward. Failures go to getActionForward, a public method that subclasses can
 * override to pick their own page.
 */
package cn.rensaza.common.web.channel.plugin;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.channel.FreezeRose;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.util.ActionUtil;
import cn.rensaza.common.web.util.TxnForward;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Description: 缺省的交易处理插件，调用交易后按交易定义中的forward选择下一个页面</p>
 */
public class FreezeRoseImpl extends FreezeRose {

	/**
	 * 调用交易，成功时按参数freeze-next-page或交易定义中成功的forward导航；
	 * 交易给出了下载文件时返回null，由TxnServlet下载文件
	 */
	public TxnForward execute(ActionDefine action, TxnContext context,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			ActionUtil.callService(action, request, context);
		} catch (TxnException e) {
			log.error("调用交易[" + action.getTxnCode() + "]时错误", e);
			return getActionForward(action, request, context, e);
		}
		// A non-null download list means the response is the file itself, so no page is forwarded.
		if (context.getConttrolData().getDownloadFiles() != null) {
			return null;
		}
		// The page comes from the freeze-next-page parameter and may be null; the null exception
		// marks this as the success forward.
		return new TxnForward(action, request.getParameter("freeze-next-page"), null);
	}

	/**
	 * 交易异常时按错误代码选择forward，没有配置时转到错误页面
	 */
	public TxnForward getActionForward(ActionDefine action,
			HttpServletRequest request, TxnContext context, TxnException e) {
		// Uses the same page parameter as the success path but carries the exception into the
		// forward.
		return new TxnForward(action, request.getParameter("freeze-next-page"), e);
	}
}
