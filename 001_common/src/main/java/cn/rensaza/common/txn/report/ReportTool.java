package cn.rensaza.common.txn.report;

import cn.rensaza.common.context.TxnContext;

/**
 * 自定义工具，接口用于向TXN传递TxnContext
 */
public abstract interface ReportTool {
	/**
     * 初始化上下文信息
	 * @param context 上下文信息
	 */
	public void setContext(TxnContext context);
    

}
