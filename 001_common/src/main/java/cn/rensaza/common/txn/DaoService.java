/*
 * Runs one named data-access function on one named table as a transaction step. prepare reads
 * tablename and funcname from the service parameters and rejects empty values. txnService then
 * resolves the table through TableFactory and runs the function between the input and output
 * nodes.
 */
package cn.rensaza.common.txn;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.impl.TableFactory;

public class DaoService extends TxnService {
	/**
	 * Set only by prepare, so it stays null until prepare has run.
	 */
	private String tableName = null;
	protected String funcName = null;

	protected void txnService(TxnContext context) throws TxnException {
		BaseTable table = TableFactory.getInstance().getTableObject(this, tableName);
		table.executeFunction(funcName, context, inputNode, outputNode);
	}

	protected void prepare(TxnContext context) throws TxnException {
		tableName = param.getParamValue("tablename");
		funcName = param.getParamValue("funcname");
		if (tableName == null || tableName.length() == 0) {
			throw new TxnErrorException("PARA02:没有找到数据库操作函数", "没有输入数据表的名称");
		}
		if (funcName == null || funcName.length() == 0) {
			throw new TxnErrorException("PARA02:没有找到数据库操作函数", "没有输入数据库操作函数的名称");
		}
	}

}
