/*
 * Holds one step of a configured flow. init fills it from a config record, including its init
 * parameters and a list of (result code, next index) pairs. linkNextStep then turns each next
 * index into a direct reference to a step in the flow's step array. getNext uses those references
 * to pick the step that follows a given result code. getNext only returns non-null steps after
 * linkNextStep has run with the full step list, so init, then linking, then lookup is the order
 * the code needs.
 */
package cn.rensaza.common.proxy.config;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.io.Serializable;

/**
 * <p>
 * 标题: 交易事件配置参数
 * </p>
 * <p>
 * 功能描述: 提供交易配置文件中包含的事件流程定义
 * </p>
 */
public class StepDefine implements Serializable {
	private static final long serialVersionUID = 200511110101008011L;
	/** 用于事件流程定义的参数，函数对象的唯一子函数对象编码 */
	protected String index = null;
	/** 函数对象名称，通过配置方式取得 */
	protected String beanName = null;
	/** 函数对象的方法名称，在后续构建过程中使用 */
	protected String funcName = null;
	/** 本函数对象对应的新数据总线对象 */
	protected String voBean = null;
	/** 对本事件流程的文字说明 */
	protected String description = null;
	/** 函数对象的初始化参数列表，以键值对的方式出现 */
	protected ParamValues initValues = new ParamValues();
	/** 后续事件列表，通过触发条件字段指明是否为触发事件 */
	protected NextStep nextStep[] = null;

	/**
	 * 主要功能是提供创建对象的时候初始化函数对象的方法。
	 * 
	 * @param data
	 *            传入的DataBus类对象
	 */
	public void init(DataBus data) {
		this.index = data.getValue("index");
		this.beanName = data.getValue("bean-name");
		this.funcName = data.getValue("func-name");
		this.voBean = data.getValue("vo-bean");
		this.description = data.getValue("description");
		// A TxnException while reading the init-value list is swallowed. Parameters already copied
		// stay, and the rest of init still runs.
		try {
			Recordset list = data.getRecordset("init-value");
			for (int i = 0; i < list.size(); i++) {
				this.initValues.setParamValue(list.get(i));
			}
		} catch (TxnException e) {
		}

		// These run after the init-value loop, so for the two reserved keys these calls are the
		// last writes.
		this.initValues.setInputNode(data.getValue("input-node"));
		this.initValues.setOutputNode(data.getValue("output-node"));

		// Cleared first so that, if reading "next-step" fails, the step is left with no
		// successors. linkNextStep and getNext both treat null as "nothing to follow".
		this.nextStep = null;
		try {
			Recordset list = data.getRecordset("next-step");
			// An empty list gives a zero-length array, which makes getNext return null for every
			// code.
			this.nextStep = new NextStep[list.size()];
			for (int i = 0; i < list.size(); i++) {
				DataBus next = list.get(i);
				String errCode = next.getValue("error-code");
				String nextIndex = next.getValue("next-index");
				this.nextStep[i] = new NextStep(errCode, nextIndex);
			}
		} catch (TxnException e) {
		}
	}

	/**
	 * 主要功能是提供与事件流程相关的函数对象子编码的获得方法。
	 * 
	 * @return String index
	 */
	public String getIndex() {
		return this.index;
	}

	/**
	 * 主要功能是提供与事件流程相关的函数对象子编码的设置方法。
	 * 
	 * @param index
	 *            本事件的索引号
	 */
	public void setIndex(String index) {
		this.index = index;
	}

	/**
	 * 主要功能是提供与事件流程相关的函数对象子名称的获得方法。
	 * 
	 * @return String beanName
	 */
	public String getBeanName() {
		return this.beanName;
	}

	/**
	 * 主要功能是提供与事件流程相关的函数对象子名称的设置方法。
	 * 
	 * @param beanName
	 *            Bean名称
	 */
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	/**
	 * 主要功能是提供与事件流程相关的函数对象子名称的获得方法。
	 * 
	 * @return String funcName
	 */
	public String getFuncName() {
		return this.funcName;
	}

	/**
	 * 主要功能是提供与事件流程相关的函数对象子名称的设置方法。
	 * 
	 * @param funcName
	 *            函数名称
	 */
	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	/**
	 * 主要功能是提供与事件流程相关的函数对象子名称的获得方法。
	 * 
	 * @return String voBean
	 */
	public String getVoBean() {
		return this.voBean;
	}

	/**
	 * 主要功能是提供与事件流程相关的函数对象子名称的设置方法。
	 * 
	 * @param voBean
	 *            VO对象名称
	 */
	public void setVoBean(String voBean) {
		this.voBean = voBean;
	}

	/**
	 * 主要功能是获取函数对象的描述信息。
	 * 
	 * @return String description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * 主要功能是设置函数对象的描述信息。
	 * 
	 * @param description
	 *            描述信息
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 主要功能是提供与事件流程相关的函数对象初始化的参数列表的获得方法。
	 * 
	 * @return ParamValues initValues
	 */
	public ParamValues getInitValues() {
		return this.initValues;
	}

	/**
	 * 主要功能是提供与事件流程相关的函数对象初始化的参数列表的设置方法。
	 * 
	 * @param initValues
	 *            ParamValues 参数值
	 */
	public void setInitValues(ParamValues initValues) {
		this.initValues = initValues;
	}

	/**
	 * 主要功能是提供获得与事件流程相关的后续事件数组对象的方法。
	 * 
	 * @return NextStep[]
	 */
	public NextStep[] getNextStep() {
		return this.nextStep;
	}

	/**
	 * 主要功能是提供设置与事件流程相关的后续事件数组对象的方法。
	 * 
	 * @param nextStep
	 *            后续事件数组
	 */
	public void setNextStep(NextStep[] nextStep) {
		this.nextStep = nextStep;
	}

	/**
	 * 连接本事件中定义的后续事件的对象引用，以加速事件流程的处理速度。
	 * 
	 * @param list
	 *            StepDefine[]
	 */
	public void linkNextStep(StepDefine[] list) {
		if (list == null || this.nextStep == null) {
			return;
		}
		for (int ii = 0; ii < this.nextStep.length; ii++) {
			// Linear search in list order, and the first step with an equal index wins. A next
			// index with no matching step leaves that entry's step null.
			String stepId = this.nextStep[ii].getNextIndex();
			for (int jj = 0; jj < list.length; jj++) {
				if (list[jj].getIndex().compareTo(stepId) == 0) {
					this.nextStep[ii].setStep(list[jj]);
					break;
				}
			}
		}
	}

	/**
	 * 根据事件结果编码取得下一个需要执行的事件定义。
	 * 
	 * @param errCode
	 *            错误编码
	 * @return StepDefine
	 */
	public StepDefine getNext(String errCode) {
		if (this.nextStep == null) {
			return null;
		}
		// A null or empty result code is handled as the code "000000".
		if (errCode == null || errCode.length() == 0) {
			errCode = "000000";
		}
		// Entries are tried in array order. An entry with a null or "other" code matches any code,
		// so entries after it are never reached. Example: [("000000","2"), ("other","9")] with
		// code "" becomes "000000" and returns step 2. With code "E1" it falls through to "other"
		// and returns step 9.
		for (int i = 0; i < this.nextStep.length; i++) {
			String code = this.nextStep[i].getErrCode();
			if (code == null || code.compareTo("other") == 0) {
				return this.nextStep[i].getStep();
			} else if (errCode.compareTo(code) == 0) {
				return this.nextStep[i].getStep();
			}
		}
		// No entry matched the code and there was no catch-all entry.
		return null;
	}

}
