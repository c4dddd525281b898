/*
 * Collects a SQL text's parameters as two parallel lists, binders and values, and binds them onto
 * a new PreparedStatement in prepare. The values are kept after binding, so the same statement can
 * be prepared more than once, as the rowset does for its count query and its page query.
 */
package cn.rensaza.common.dao.mysql;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.DaoErrorConstants;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoWhereColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * <p>Description: 带参数的SQL语句：语句中的?依次对应参数，每个参数由其字段或条件设置</p>
 */
public class MysqlStatement extends SqlStatement
{
	/**
	 * binders[i] and values[i] describe parameter i+1, so the order of addParam calls must match
	 * the order of the ? marks.
	 */
	private ArrayList binders = new ArrayList();
	private ArrayList values = new ArrayList();

	/**
	 * 增加一个参数，binder是DaoColumn或DaoWhereColumn，为null时按字符串设置
	 */
	public void addParam(Object binder, String value)
	{
		binders.add(binder);
		values.add(value);
	}

	/**
	 * 生成语句并设置全部参数，调用者负责关闭
	 */
	public PreparedStatement prepare(DBController conn, String sql) throws TxnException
	{
		PreparedStatement ps = conn.getPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			for (int ii = 0; ii < values.size(); ii++) {
				String value = (String) values.get(ii);
				// JDBC parameter indexes are 1-based, hence ii + 1.
				if (binders.get(ii) instanceof DaoColumn)
					((DaoColumn) binders.get(ii)).setColumnValue(ps, ii + 1, value);
				else if (binders.get(ii) instanceof DaoWhereColumn)
					((DaoWhereColumn) binders.get(ii)).setColumnValue(ps, ii + 1, value);
				else
					ps.setString(ii + 1, value);
			}
		}
		catch (TxnException e) {
			// The statement is closed on failure because the caller never receives it.
			conn.closeStatement(ps);
			throw e;
		}
		catch (SQLException e) {
			conn.closeStatement(ps);
			throw new TxnDataException(DaoErrorConstants.SQL_SETVALUE_ERROR, "设置SQL语句的参数时错误", e);
		}
		return ps;
	}
}
