package cn.rensaza.common.proxy.config;

import java.io.Serializable;

/**
 * <p>
 * 标题: 后续事件配置参数
 * </p>
 * <p>
 * 功能描述: 提供交易配置文件中包含的后续事件
 * </p>
 */
public class NextStep implements Serializable {
	/**
	 * Part of the serialized form of StepDefine, which holds a NextStep array; changing it breaks
	 * reading previously serialized definitions.
	 */
	private static final long serialVersionUID = 200511110101008005L;
	/** 后续事件，触发条件中的事件参数 */
	private String errCode;
	/** 后续事件，通过index描述符取得 */
	private String nextIndex;
	/** 用于事件流程定义的参数，索引号所对应的实际函数对象 */
	private StepDefine step = null;

	/**
	 * 主要功能是提供创建对象的时候初始化函数对象的方法。
	 * 
	 * @param errCode
	 *            错误编码
	 * @param nextIndex
	 *            下次事件的索引号
	 */
	public NextStep(String errCode, String nextIndex) {
		this.errCode = errCode;
		this.nextIndex = nextIndex;
	}

	/**
	 * 主要功能是提供创建对象的时候初始化函数对象的方法。
	 */
	public NextStep() {
		// A null error code is treated by StepDefine.getNext as a catch-all, like "other".
		errCode = null;
		nextIndex = null;
	}

	/**
	 * 主要功能是提供后续事件对象的获得方法。
	 * 
	 * @return String errCode
	 */
	public String getErrCode() {
		return this.errCode;
	}

	/**
	 * 主要功能是提供后续事件对象的设置方法。
	 * 
	 * @param errCode
	 *            错误编码
	 */
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	/**
	 * 主要功能是提供后续事件通过index参数后续事件对象的获得方法。
	 * 
	 * @return String nextIndex
	 */
	public String getNextIndex() {
		return this.nextIndex;
	}

	/**
	 * 主要功能是提供后续事件通过index参数后续事件对象的设置方法。
	 * 
	 * @param nextIndex
	 *            后续事件
	 */
	public void setNextIndex(String nextIndex) {
		this.nextIndex = nextIndex;
	}

	/**
	 * 主要功能是提供后续事件对象的获得方法。
	 * 
	 * @return StepDefine
	 */
	public StepDefine getStep() {
		// Stays null until StepDefine.linkNextStep finds a step whose index equals nextIndex; an
		// unmatched index leaves it null.
		return this.step;
	}

	/**
	 * 主要功能是提供后续事件通过index参数后续事件对象的设置方法。
	 * 
	 * @param step
	 *            交易事件定义对象
	 */
	public void setStep(StepDefine step) {
		this.step = step;
	}

}
