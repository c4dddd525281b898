/*
 * Switches DaoService's login function to sso-funcname during prepare when the request carries a
 * certname.
 */
package cn.rensaza.common.txn;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

/**
 * <p>Description: 签到服务：执行表tablename的一个函数读取操作员。口令签到执行funcname(按登录名和口令)；
 * 单点登录时(Login.ssoLogin1，令牌已经验证，请求数据中有证书别名certname)执行sso-funcname(只按登录名)</p>
 */
public class LoginService extends DaoService {
	/**
	 * super.prepare runs first, so for a non-empty certname the sso-funcname value is what stays
	 * in funcName; a null or empty certname keeps the password-login function, and a missing
	 * sso-funcname aborts with PARA02.
	 */
	protected void prepare(TxnContext context) throws TxnException {
		super.prepare(context);
		String certName = context.getValue("certname");
		if (certName != null && certName.length() != 0) {
			funcName = param.getParamValue("sso-funcname");
			if (funcName == null || funcName.length() == 0) {
				throw new TxnErrorException("PARA02:没有找到数据库操作函数", "没有输入数据库操作函数的名称");
			}
		}
	}
}
