/*
 * Base for services that load one master table and then its detail tables in the same context.
 * loadMasterTable must run first: it stores the table and picks masterSelectedRecord from the
 * output recordset. Each detail loader calls setForeignKey to copy that record's keys into the
 * input node and runs the detail query. It then restores the prior input in a finally block, so
 * several detail tables can be loaded in turn from the same input.
 */
package cn.rensaza.common.txn;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.Attribute;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.iface.DaoForeignKey;

/**
 * 主表类型服务，是可以包含明细表的服务类型，在一个服务中有一个主表和多个明细表
 */
public abstract class TxnMasterTable extends TxnService {
	protected BaseTable masterTable = null;

	/**
	 * Null when the master query returned no records, and the detail loaders then do nothing.
	 */
	protected DataBus masterSelectedRecord = null;

	/**
	 * 装载主表数据
	 * 
	 * @param masterTable
	 * @param funcName
	 * @param context
	 * @param inputNode
	 * @param outputNode
	 * @throws TxnException
	 */
	protected void loadMasterTable(BaseTable masterTable, String funcName, TxnContext context,
			String inputNode, String outputNode) throws TxnException {
		this.masterTable = masterTable;
		masterTable.executeFunction(funcName, context, inputNode, outputNode);
		try {
			// An empty master result is allowed: the detail loaders see the null and return
			// without querying.
			masterSelectedRecord = getSelectedRecord(context, outputNode);
		} catch (Exception e) {
			// 可以返回空的数据
			masterSelectedRecord = null;
		}
	}

	/**
	 * 装载明细表数据
	 * 
	 * @param txnCode
	 * @param context
	 * @param inputNode
	 * @param detailTable
	 * @throws TxnException
	 */
	protected void loadDetailTable(String txnCode, TxnContext context, String inputNode,
			String detailTable) throws TxnException {
		DataBus oriInputData = null;
		try {
			// setForeignKey throws when no master record is selected, and the detail load is then
			// skipped without an error.
			oriInputData = setForeignKey(context, inputNode, detailTable);
		} catch (Exception e) {
			return;
		}
		// 调用前屏流水处理程序
		try {
			// The detail transaction runs with the master's key values in inputNode, and the
			// finally block restores the input even if the transaction throws.
			callService(txnCode, context);
		} finally {
			// 恢复输入数据
			if (oriInputData != null) {
				context.setValue(inputNode, oriInputData);
			}
		}
	}

	/**
	 * 查询所有记录
	 * @param txnCode
	 * @param context
	 * @param inputNode
	 * @param detailTable
	 * @throws TxnException
	 */
	protected void loadDetailTableAllRecord(String txnCode, TxnContext context, String inputNode,
			String detailTable) throws TxnException {
		DataBus oriInputData = null;
		try {
			oriInputData = setForeignKey(context, inputNode, detailTable);
		} catch (Exception e) {
			return;
		}
		
		// 调用前屏流水处理程序
		try {
			// The current NODE_RECORD property is saved so that the detail call's record output
			// can be moved under the detail table's name and the original put back. Page row and
			// sort settings are set on both names before the call.
			Object data = context.getProperty(Constants.NODE_RECORD);
			Attribute.setPageRow(context, Constants.NODE_RECORD, -1);
			Attribute.setSortColumn(context, Constants.NODE_RECORD, null);
			Attribute.setPageRow(context, detailTable, -1);
			callService(txnCode, context);
			Object detail = context.getProperty(Constants.NODE_RECORD);
			// This is an identity comparison. If the call left NODE_RECORD as the same object,
			// nothing moves. If the call set it to null, only the saved value is put back.
			if (detail != data) {
				if (detail != null) {
					context.setProperty(detailTable, detail);
				}
				context.setProperty(Constants.NODE_RECORD, data);
			}
		} finally {
			// 恢复输入数据
			if (oriInputData != null) {
				context.setValue(inputNode, oriInputData);
			}
		}
	}
	
	protected void loadDetailTable(BaseTable detailTable, String funcName, TxnContext context,
			String inputNode, String outputNode) throws TxnException {
		DataBus oriInputData = null;
		try {
			String detailTableName = detailTable.getTable().getTableName();
			oriInputData = setForeignKey(context, inputNode, detailTableName);
		} catch (Exception e) {
			return;
		}

		try {
			detailTable.executeFunction(funcName, context, inputNode, outputNode);
		} finally {
			// 恢复输入数据
			if (oriInputData != null) {
				context.setValue(inputNode, oriInputData);
			}
		}
	}

	protected DataBus setForeignKey(TxnContext context, String inputNode, String detailTable)
			throws TxnException {
		// 主表选择记录不存在或主表不存在
		if (masterSelectedRecord == null || masterTable == null)
			throw new TxnDataException("TXN201:没有找到主表记录", "取明细表数据前必须先执行主表的查询");

		// 设置明细表关键字
		DaoForeignKey foreignKey = masterTable.getTable().getForeignKey(detailTable);

		// 没有关键字
		if (foreignKey == null)
			return null;

		DataBus inputData = context.getRecord(inputNode);
		// The clone is taken before the key values are written, so it holds the input as the
		// caller left it.
		DataBus data = (DataBus) inputData.clone();
		foreignKey.setKeyValue2InputNode(masterSelectedRecord, inputData);

		// Returns null when the detail table has no foreign key, and callers then skip the
		// restore.
		return data;
	}

	protected DataBus getSelectedRecord(TxnContext context, String nodeName) throws TxnException {
		Recordset records = context.getRecordset(nodeName);
		if (records.size() == 0) {
			throw new TxnDataException("TXN201:没有找到主表记录", "数据节点[" + nodeName + "]下没有明细数据");
		}
		DataBus selectedRecord = null;
		// With a single record, selected-key is not consulted: that record is chosen and its key
		// is stored.
		if (records.size() > 1) {
			// 判断是否选择过
			String keyValue = context.getAttribute(nodeName, "selected-key");
			if (keyValue != null && keyValue.length() != 0) {
				for (int ii = 0; ii < records.size(); ii++) {
					DataBus record = records.get(ii);
					String recordKeyValue = record.getValue(Constants.NODE_PRIMARYKEY);
					if (recordKeyValue != null && recordKeyValue.compareTo(keyValue) == 0) {
						selectedRecord = record;
						break;
					}
				}
			}
		}
		// 如果没有找到记录，则缺省选择第一笔记录
		if (selectedRecord == null) {
			selectedRecord = records.get(0);
			String recordKeyValue = selectedRecord.getValue(Constants.NODE_PRIMARYKEY);
			if (recordKeyValue != null) {
				context.setAttribute(nodeName, "selected-key", recordKeyValue);
			}
		}
		return selectedRecord;
	}

}
