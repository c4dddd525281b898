package cn.rensaza.common.web.config;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

import java.io.Serializable;

/**
 * FormBean的属性类
 */

public class FormProperty implements Serializable {
	private static final long serialVersionUID = 200511110101008003L;
	public static final String NESTED_DELIM = ":";

	private String prefix = null;
	// 属性名称
	private String name = "";
	// 属性类型，包括long,int,double,float,string,object,file，默认为string
	private String type = null;
	// 是否是数组
	private boolean arrayFlag = false;
	// 属性的最大长度，如果为0表示不限制长度
	private long size = 0;
	// 是否可以为空
	private boolean cannull = true;
	// 数据格式化方法
	private String dataFormat = null;
	// 数据验证规则
	private String validRule = null;
	// 初始值
	private String initValue = null;
	// 输入类型
	private String inputType = null;
	// 参数名称
	private String paramName = null;
	// 字段含义
	private String description = null;

	/**
	 * 装载FormBean的属性
	 */
	public FormProperty(DataBus data) throws TxnException {
		// Attributes read from the DataBus that are absent stay null, but name is forced to ""
		// below because getFieldName and toString call name.length() without a null check.
		this.prefix = data.getValue("prefix");
		this.name = data.getValue("name");
		this.type = data.getValue("type");
		this.dataFormat = data.getValue("data-format");
		this.validRule = data.getValue("valid-rule");
		this.initValue = data.getValue("init-value");
		this.inputType = data.getValue("input-type");
		this.paramName = data.getValue("param-name");
		this.description = data.getValue("description");

		if (name == null) {
			name = "";
		}

		// A missing or unparsable size falls back to 0, which means no length limit. It is parsed
		// as an int, so a value beyond the int range such as "3000000000" also gives 0.
		String value = data.getValue("size");
		if (value == null) {
			this.size = 0;
		} else {
			try {
				this.size = Integer.parseInt(value);
			} catch (Exception e) {
				this.size = 0;
			}
		}

		// Only the exact lowercase string "false" makes the field mandatory. "FALSE", "no" or any
		// other value leaves it nullable.
		value = data.getValue("cannull");
		if (value != null && value.compareTo("false") == 0) {
			this.cannull = false;
		} else {
			this.cannull = true;
		}

		// Only the exact lowercase string "true" marks the property as an array. Anything else,
		// including null, gives a single value.
		value = data.getValue("array-flag");
		if (value != null && value.compareTo("true") == 0) {
			this.arrayFlag = true;
		} else {
			this.arrayFlag = false;
		}
	} // End of FormProperty(DataBus)

	/**
	 * 构造空的属性对象
	 */
	public FormProperty() {
	} // End of FormProperty()

	/**
	 * 初始化FormBean的属性
	 * 
	 * @param data
	 *            待初始化的属性
	 */
	public void initProperty(FormProperty data) {
		// This is a field-by-field shallow copy: the String references are shared with the source
		// object, and nothing is validated.
		this.prefix = data.prefix;
		this.name = data.name;
		this.type = data.type;
		this.arrayFlag = data.arrayFlag;
		this.size = data.size;
		this.cannull = data.cannull;
		this.dataFormat = data.dataFormat;
		this.validRule = data.validRule;
		this.initValue = data.initValue;
		this.inputType = data.inputType;
		this.paramName = data.paramName;
		this.description = data.description;
	} // End of initProperty(FormProperty)

	/**
	 * 取属性的前缀
	 * 
	 * @return 属性的前缀
	 */
	public String getPrefix() {
		return this.prefix;
	}

	/**
	 * 修改属性的前缀
	 * 
	 * @param prefix
	 *            新的属性前缀
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	} // End of setPrefix(String prefix)

	/**
	 * 取属性的名称，数据总线中的属性名称是前缀名称加本身的名称，用“:”隔开
	 * 
	 * @return 属性的名称
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 修改属性的名称
	 * 
	 * @param name
	 *            新的属性名称
	 */
	public void setName(String name) {
		this.name = name;
	} // End of setName(String name)

	/**
	 * 取属性的类型
	 * 
	 * @return 属性的类型
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * 修改属性的类型
	 * 
	 * @param type
	 *            新的属性类型
	 */
	public void setType(String type) {
		this.type = type;
	} // End of setType(String type)

	/**
	 * 取属性的是否数组标记
	 * 
	 * @return 属性是否数组标记
	 */
	public boolean getArrayFlag() {
		return this.arrayFlag;
	}

	/**
	 * 修改属性的数组标记
	 * 
	 * @param flag
	 *            新的数组标记
	 */
	public void setArrayFlag(boolean flag) {
		this.arrayFlag = flag;
	} // End of setArrayFlag(boolean flag)

	/**
	 * 取属性的size，如果为0表示没有限制
	 * 
	 * @return 属性的size
	 */
	public long getSize() {
		return this.size;
	}

	/**
	 * 修改属性的长度
	 * 
	 * @param size
	 *            新的size属性长度
	 */
	public void setSize(long size) {
		this.size = size;
	} // End of setSize(long size)

	/**
	 * 取属性的是否可以为空
	 * 
	 * @return 属性是否可以为空
	 */
	public boolean getCannull() {
		return this.cannull;
	}

	/**
	 * 修改属性的是否可以为空
	 * 
	 * @param cannull
	 *            新的是否可以为空属性
	 */
	public void setCannull(boolean cannull) {
		this.cannull = cannull;
	} // End of setCannull(boolean cannull)

	/**
	 * 取属性的数据格式化函数
	 * 
	 * @return 属性的数据格式化函数
	 */
	public String getDataFormat() {
		return this.dataFormat;
	}

	/**
	 * 修改属性的数据格式化函数
	 * 
	 * @param dataFormat
	 *            属性的数据格式化函数
	 */
	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	} // End of setDataFormat(String dataFormat)

	/**
	 * 取属性的数据验证规则
	 * 
	 * @return 属性的数据验证规则
	 */
	public String getValidRule() {
		return this.validRule;
	}

	/**
	 * 修改属性的数据验证规则
	 * 
	 * @param validRule
	 *            属性的数据验证规则
	 */
	public void setValidRule(String validRule) {
		this.validRule = validRule;
	} // End of setValidRule(String validRule)

	/**
	 * 取属性的初始值
	 * 
	 * @return 属性的默认值
	 */
	public String getInitValue() {
		return this.initValue;
	}

	/**
	 * 修改属性的初始值
	 * 
	 * @param initValue
	 *            新的属性初始值
	 */
	public void setInitValue(String initValue) {
		this.initValue = initValue;
	} // End of setInitValue(String initValue)

	/**
	 * 取属性的输入类型
	 * 
	 * @return 属性的输入类型
	 */
	public String getInputType() {
		return this.inputType;
	}

	/**
	 * 修改属性的输入类型
	 * 
	 * @param inputType
	 *            新的属性输入类型
	 */
	public void setInputType(String inputType) {
		this.inputType = inputType;
	} // End of setInputType(String inputType)

	/**
	 * 取属性的参数名称
	 * 
	 * @return 属性的参数名称
	 */
	public String getParamName() {
		return this.paramName;
	}

	/**
	 * 修改属性的参数名称
	 * 
	 * @param paramName
	 *            新的属性参数名称
	 */
	public void setParamName(String paramName) {
		this.paramName = paramName;
	} // End of setParamName(String paramName)

	/**
	 * 取属性的含义
	 * 
	 * @return 属性的含义
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * 修改属性的含义
	 * 
	 * @param description
	 *            新的属性含义
	 */
	public void setDescription(String description) {
		this.description = description;
	} // End of setDescription(String description)

	/**
	 * 取属性在数据总线中的名称
	 * 
	 * @return 如果属性的名称是空的，返回前缀或"";否则返回加前缀后的名称
	 */
	public String getFieldName() {
		// With an empty name, the prefix alone is the bus name. With no prefix, the result is
		// "prefix:name", for example "order:id".
		if (this.name.length() == 0) {
			if (this.prefix == null) {
				return "";
			} else {
				return this.prefix;
			}
		} else {
			if (this.prefix == null || this.prefix.length() == 0) {
				return this.name;
			} else {
				return new StringBuffer().append(this.prefix).append(NESTED_DELIM).append(this.name).toString();
			}
		}
	} // End of getFieldName()

	/**
	 * 检查并返回该属性的值
	 * 
	 * @param value
	 *            原始的数据
	 * @return 处理后的数据
	 * @exception TxnException
	 *                返回错误信息
	 */
	public String checkValidRule(String value) throws TxnException {
		// Steps run in a fixed order: init-value fallback, then the null check, then numeric
		// defaults, then the length check, then the numeric parse. Reordering them would change
		// which error is raised.
		String hintName;

		// The init value replaces only null or empty input, so a required field that has an init
		// value never fails the null check.
		if (initValue != null && initValue.length() != 0 && (value == null || value.length() == 0)) {
			value = initValue;
		}

		if (description != null && description.length() != 0) {
			hintName = new StringBuffer().append("输入项[").append(description).append("]").toString();
		} else {
			hintName = new StringBuffer().append("输入项[").append(getFieldName()).append("]").toString();
		}
		// Empty numeric input is replaced with "0" or "0.0" so that the parse below succeeds. For
		// "string" or a null type, the value is returned unchanged.
		if (value == null || value.length() == 0) {
			if (!cannull) {
				throw new TxnDataException("100401:数据项为空", new StringBuffer().append(hintName).append("不能为空").toString());
			}
			if (type != null) {
				if (type.compareTo("int") == 0) {
					value = "0";
				} else if (type.compareTo("long") == 0) {
					value = "0";
				} else if (type.compareTo("float") == 0) {
					value = "0.0";
				} else if (type.compareTo("double") == 0) {
					value = "0.0";
				}
			}
		}
		// The length is compared in chars against size. For example, size 4 with "12345" throws
		// 100402, and a size of 0 or less skips the check.
		if (size > 0) {
			if (value != null) {
				if (value.length() > size) {
					throw new TxnDataException("100402:数据项太长", new StringBuffer().append(hintName).append("长度太大").toString());
				}
			}
		}
		// The parse only validates; its result is discarded and the original string is returned.
		// Types other than the four numeric ones are not checked.
		try {
			if (type != null) {
				if (type.compareTo("int") == 0) {
					Integer.parseInt(value);
				} else if (type.compareTo("long") == 0) {
					Long.parseLong(value);
				} else if (type.compareTo("float") == 0) {
					Float.parseFloat(value);
				} else if (type.compareTo("double") == 0) {
					Double.parseDouble(value);
				}
			}
		} catch (NumberFormatException e) {
			throw new TxnDataException("100403:数据内容格式错误", new StringBuffer().append(hintName).append("格式错误").toString(), e);
		} catch (ClassCastException e) {
			throw new TxnDataException("100403:数据内容格式错误", new StringBuffer().append(hintName).append("类型错误").toString(), e);
		}
		return value;
	} // End of checkValidRule(String)

	/**
	 * 将属性输出成XML格式
	 * 
	 * @return 属性输出成XML格式后的数据
	 */
	public String toString() {
		// A nameless property produces no XML at all, even when it has a prefix.
		if (this.name.length() == 0) {
			return "";
		}

		StringBuffer buf = new StringBuffer("<form-property");
		if (this.prefix != null && this.prefix.length() != 0) {
			buf.append(" name=\"");
			buf.append(this.prefix);
			buf.append(FormProperty.NESTED_DELIM);
			buf.append(this.name);
			buf.append("\"");
		} else {
			buf.append(" name=\"");
			buf.append(this.name);
			buf.append("\"");
		}
		// Every type except "file" and "object" is written as String or String[]. A null type
		// writes no type attribute, so array-flag is ignored in that case.
		if (type != null) {
			if (type.compareTo("file") == 0) {
				buf.append(" type=\"java.io.File\"");
			} else if (type.compareTo("object") == 0) {
				buf.append(" type=\"java.lang.Object\"");
			} else if (this.arrayFlag) {
				buf.append(" type=\"java.lang.String[]\"");
			} else {
				buf.append(" type=\"java.lang.String\"");
			}
		}
		if (initValue != null && initValue.length() != 0) {
			buf.append(" initial=\"");
			buf.append(initValue);
			buf.append("\"");
		}
		buf.append("/>\n");
		return buf.toString();
	} // End of toString()
} // End of FormProperty
