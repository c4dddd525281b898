/*
 * Parses one error table entry. The key is split at the first ENAME_DELIM into system and error
 * name, and the value at the first ECODE_DELIM into code and description. A missing delimiter
 * leaves the whole key as the error name with an empty system, or the whole value as the code with
 * an empty description.
 */
package cn.rensaza.common.component.exception;

/**
 * <p>Description: 错误代码表(error.properties)中的一项，格式为 系统名称.错误名称=错误代码:错误描述</p>
 */
public class TxnErrorItem {
	/** 系统名称 */
	private String sysName = "";
	/** 错误名称 */
	private String errName;
	/** 错误代码 */
	private String errCode;
	/** 错误描述 */
	private String errDesc = "";

	/**
	 * 构造函数
	 * @param name 内部错误名称，如O2O.0001
	 * @param value 错误代码及描述，如100003:描述
	 */
	public TxnErrorItem(String name, String value) {
		errName = name;
		int ptr = name.indexOf(TxnErrorConfig.ENAME_DELIM);
		if (ptr >= 0) {
			sysName = name.substring(0, ptr);
			errName = name.substring(ptr + 1);
		}
		errCode = value;
		ptr = value.indexOf(TxnErrorConfig.ECODE_DELIM);
		if (ptr >= 0) {
			errCode = value.substring(0, ptr);
			errDesc = value.substring(ptr + 1);
		}
	}

	public String getSysName() {
		return sysName;
	}

	public String getErrName() {
		return errName;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrDesc() {
		return errDesc;
	}
}
