/*
 * String constants shared by the transaction services: flow command words and node or attribute
 * names. The master-table services read each record's primary-key value under NODE_PRIMARYKEY, and
 * TxnMasterTable swaps the property named NODE_RECORD around detail calls.
 */
package cn.rensaza.common.txn;

public class Constants {
	
	/** 无流程标记 */
	public final static String FLOW_CMD_NOFLOW = "noflow";

	/** 流程初始化命令 */
	public final static String FLOW_CMD_INIT = "init";

	/** 流程从新提交命令 */
	public final static String FLOW_CMD_REDO = "redo";

	/** 流程撤单命令 */
	public final static String FLOW_CMD_UNDO = "undo";

	/** 流程拒单命令 */
	public final static String FLOW_CMD_REFUSE = "refuse";

	/** 流程返回命令 */
	public final static String FLOW_CMD_BACK = "back";

	/** 流程通过命令 */
	public final static String FLOW_CMD_PASS = "pass";

	/** 流程结束命令 */
	public final static String FLOW_CMD_FINISH = "finish";

	/** 主键属性 */
	public final static String NODE_PRIMARYKEY = "primary-key";

	/** 选择键值属性 */
	public final static String NODE_SELECTKEY = "select-key";
	
	/** 输出多条记录 */
	public final static String NODE_RECORD = "record";

}
