package cn.rensaza.common.txn;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.impl.TableFactory;

/**
 * <p>Description: 签到服务：执行表tablename的一个函数读取操作员。口令签到执行funcname(按登录名和口令)；
 * 单点登录时(Login.ssoLogin1，令牌已经验证，请求数据中有证书别名certname)执行sso-funcname(只按登录名)</p>
 */
public class LoginService extends TxnService {
	private String tableName = null;
	private String funcName = null;

	protected void txnService(TxnContext context) throws TxnException {
		BaseTable table = TableFactory.getInstance().getTableObject(this, tableName);
		table.executeFunction(funcName, context, inputNode, outputNode);
	}

	protected void prepare(TxnContext context) throws TxnException {
		tableName = param.getParamValue("tablename");
		String certName = context.getValue("certname");
		funcName = param.getParamValue(certName == null || certName.length() == 0 ? "funcname" : "sso-funcname");
		if (tableName == null || tableName.length() == 0) {
			throw new TxnErrorException("PARA02:没有找到数据库操作函数", "没有输入数据表的名称");
		}
		if (funcName == null || funcName.length() == 0) {
			throw new TxnErrorException("PARA02:没有找到数据库操作函数", "没有输入数据库操作函数的名称");
		}
	}
}
