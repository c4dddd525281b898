package cn.rensaza.common.proxy.config;

import cn.rensaza.common.component.logger.TxnLogger;

import org.apache.log4j.Logger;

/**
 * <p>
 * 标题: 交易定义
 * </p>
 * <p>
 * 功能描述: 提供实现交易定义的类
 * </p>
 */
public class TxnDefine {

	/** 程序日志记录器 */
	protected static Logger log = TxnLogger.getLogger(TxnDefine.class
			.getName());
	/** 交易编码 */
	protected String txnCode = null;
	/** 是否需要日志管理 */
	protected boolean logFlag = true;
	/** 是否需要事务服务 */
	protected int txnType = 0;
	/** 采用的逻辑流程ID */
	protected String flowId = null;
	/** 交易的文字说明 */
	protected String description = null;
	/** 交易信息的分类 */
	protected String sortName = null;
	/** 交易信息的菜单 */
	protected String menuName = null;
	/** 采用流程的元素列表 */
	protected StepDefine stepList[] = null;

	/**
	 * 获取交易编码
	 * 
	 * @return String
	 */
	public String getTxnCode() {
		return this.txnCode;
	}

	/**
	 * 设置交易编码
	 * 
	 * @param txnCode
	 *            交易编码
	 */
	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}

	/**
	 * 获取交易类型
	 * 
	 * @return int
	 */
	public int getTxnType() {
		return this.txnType;
	}

	/**
	 * 设置交易类型
	 * 
	 * @param txnType
	 */
	public void setTxnType(int txnType) {
		this.txnType = txnType;
	}

	/**
	 * @return Returns the logFlag.
	 */
	public boolean isLogFlag() {
		return logFlag;
	}

	/**
	 * @param logFlag
	 *            The logFlag to set.
	 */
	public void setLogFlag(boolean logFlag) {
		this.logFlag = logFlag;
	}

	/**
	 * 获取流程ID
	 * 
	 * @return String
	 */
	public String getFlowId() {
		return this.flowId;
	}

	/**
	 * 设置流程ID
	 * 
	 * @param flowId
	 */
	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	/**
	 * 获取描述
	 * 
	 * @return String
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 设置描述
	 * 
	 * @param description
	 *            描述信息
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 获取分类名称
	 * 
	 * @return String
	 */
	public String getSortName() {
		return sortName;
	}

	/**
	 * 设置分类名称
	 * 
	 * @param sortName
	 *            名称
	 */
	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	/**
	 * 获取菜单名称
	 * 
	 * @return String
	 */
	public String getMenuName() {
		return menuName;
	}

	/**
	 * 设置菜单名称
	 * 
	 * @param menuName
	 *            菜单名称
	 */
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	/**
	 * 获取采用的流程列表
	 * 
	 * @return StepDefine[]
	 */
	public StepDefine[] getStepList() {
		// The array itself is returned and shared with the caller.
		return stepList;
	}

	/**
	 * 设置采用的流程列表
	 * 
	 * @param stepList
	 *            StepDefine[] 采用的流程列表
	 */
	public void setStepList(StepDefine[] stepList) {
		// Stored as given with no copy; the caller must still call linkNextStep on each step to
		// resolve next-step references.
		this.stepList = stepList;
	}

}
