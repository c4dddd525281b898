/*
 * Holds one step's parameters in a ParamArray keyed by name. The step's input and output node are
 * stored in that same array under two reserved keys, next to the configured init values. A
 * configured parameter whose name equals one of those keys therefore refers to the same entry.
 */
package cn.rensaza.common.proxy.config;

import cn.rensaza.common.component.array.ParamArray;
import cn.rensaza.common.context.DataBus;

/**
 * <p>
 * 标题: 参数数组
 * </p>
 * <p>
 * 功能描述: 参数数组结构，它并非直接属于交易上下文，而是隶属于函数对象.
 * </p>
 */
public class ParamValues extends ParamArray {
	private static final long serialVersionUID = 200511110101002003L;
	/** 配置类保留参数：输出节点 */
	public static final String PARAM_OUTPUT_NODE = "prarm-output-node";
	/** 配置类保留参数：输入节点 */
	public static final String PARAM_INPUT_NODE = "prarm-input-node";

	/**
	 * 主要功能是为某个参数赋值。
	 * 
	 * @param data
	 *            DataBus 传入的类对象
	 */
	public void setParamValue(DataBus data) {
		// One config record gives one parameter: its "property" entry is the key and its "value"
		// entry is the stored value.
		String name = data.getValue("property");
		String value = data.getValue("value");
		this.setParamValue(name, value);
	}

	/**
	 * 主要功能是返回输入节点。
	 * 
	 * @return String
	 */
	public String getInputNode() {
		return this.getParamValue(ParamValues.PARAM_INPUT_NODE);
	}

	/**
	 * 主要功能是设置输入节点。
	 * 
	 * @param node
	 *            对应输入的节点
	 */
	public void setInputNode(String node) {
		this.setParamValue(ParamValues.PARAM_INPUT_NODE, node);
	}

	/**
	 * Mirrors the input node pair but uses the output key, so both nodes travel with the parameter
	 * array.
	 */
	public String getOutputNode() {
		return this.getParamValue(ParamValues.PARAM_OUTPUT_NODE);
	}

	public void setOutputNode(String node) {
		this.setParamValue(ParamValues.PARAM_OUTPUT_NODE, node);
	}
}
