/*
 * Runs a function on a master table, then copies the key of one chosen master record into the
 * input node for the named detail table. txnService calls getSelectedRecord, which looks for the
 * record whose primary-key matches the output node's selected-key attribute. If none matches, it
 * picks the first record and stores that record's key back into the attribute.
 */
package cn.rensaza.common.txn;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.iface.DaoForeignKey;
import cn.rensaza.common.dao.impl.TableFactory;

public class MasterTableService extends TxnService {
	private String tableName = null;
	private String funcName = null;
	private String detailTable = null;

	public void txnService(TxnContext context) throws TxnException {
		BaseTable table = TableFactory.getInstance().getTableObject(this, tableName);
		table.executeFunction(funcName, context, inputNode, outputNode);
		try {
			DataBus selectedRecord = getSelectedRecord(context, outputNode);
			// Only a detail table declared as a foreign key of the master table gets key values
			// copied. Otherwise the input node is left untouched.
			DaoForeignKey foreignKey = table.getTable().getForeignKey(detailTable);
			if (foreignKey != null) {
				foreignKey.setKeyValue2InputNode(selectedRecord, context.getRecord(inputNode));
			}
		} catch (TxnException e) {
			// Any TxnException from selection or key copying, such as an empty result, clears
			// selected-key instead of failing the transaction.
			context.setAttribute(outputNode, "selected-key", "");
		}
	}

	protected void prepare(TxnContext context) throws TxnException {
		tableName = param.getParamValue("tablename");
		funcName = param.getParamValue("funcname");
		detailTable = param.getParamValue("detail-table");
		if (tableName == null || tableName.length() == 0) {
			throw new TxnErrorException("PARA02:没有找到数据库操作函数", "没有找到需要操作的数据表");
		}
		if (funcName == null || funcName.length() == 0) {
			throw new TxnErrorException("PARA02:没有找到数据库操作函数", "没有输入数据库操作函数的名称");
		}
		if (detailTable == null || detailTable.length() == 0) {
			throw new TxnErrorException("PARA02:没有找到数据库操作函数", "没有找到明细数据表的名称");
		}
	}

	/**
	 * Returns the single record under nodeName, whereas getSelectedRecord picks one record from
	 * the recordset.
	 */
	protected DataBus getMasterRecord(TxnContext context, String nodeName) throws TxnException {
		return context.getRecord(nodeName);
	}

	protected DataBus getSelectedRecord(TxnContext context, String nodeName) throws TxnException {
		Recordset records = context.getRecordset(nodeName);
		if (records.size() == 0) {
			throw new TxnDataException("100103:数据项不存在", "数据节点[" + nodeName + "]下没有明细数据");
		}
		String recordKeyValue = null;
		DataBus selectedRecord = null;
		// 判断是否选择过
		String keyValue = context.getAttribute(nodeName, "selected-key");
		if (keyValue != null && keyValue.length() != 0) {
			for (int ii = 0; ii < records.size(); ii++) {
				DataBus record = records.get(ii);
				recordKeyValue = record.getValue(Constants.NODE_PRIMARYKEY);
				// Keys are compared as exact strings, so 7 and 07 don't match.
				if (recordKeyValue != null && recordKeyValue.compareTo(keyValue) == 0) {
					selectedRecord = record;
					break;
				}
			}
		}
		// 如果没有找到记录，则缺省选择第一笔记录
		if (selectedRecord == null) {
			selectedRecord = records.get(0);
			recordKeyValue = selectedRecord.getValue(Constants.NODE_PRIMARYKEY);
			// If the first record has no primary-key value, it is still returned, but selected-key
			// keeps whatever value it had.
			if (recordKeyValue != null) {
				context.setAttribute(nodeName, "selected-key", recordKeyValue);
			}
		}
		return selectedRecord;
	}
}
