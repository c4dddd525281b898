/*
 * Holds the system's error-code table as string constants, grouped by code ranges for each module,
 * such as 1001xx for the data bus and 1002xx for encryption and decryption, plus a FILE-prefixed
 * block for file handling. Most constants follow the header's format "code:message", with the code
 * before the first ':' and the text after it. That separator is the same character TxnErrorConfig
 * declares as ECODE_DELIM. ECODE_SUCCESS and ECODE_FILE_NOTFOUND carry only a bare code and no
 * message. The class only declares values; it has no methods and no state.
 */
package cn.rensaza.common.component.exception;

/**
 * 错误代码常量表
 * 系统基本错误代码的定义，系统预定义了各个模块或程序接口调用返回的错误信息
 * 格式：错误代码 ":" 错误信息
 */
public class ErrorConstant {
	
	// 成功
	public static final String ECODE_SUCCESS = "000000";
	/**
	 * This is a bare code with no message part. It equals the code portion of FILE_NOTEXIST:
	 * splitting "FILE01:文件不存在" at its first ':' gives "FILE01". Code that compares only codes can
	 * therefore test against this constant rather than against the full code-and-message string.
	 */
	public static final String ECODE_FILE_NOTFOUND = "FILE01";

	//////////////////////////////////////////////////////////////////////
	/** 1xxxx 接口错误 */
	// 下载列表时数据参数不对
	public static final String TXN_LOAD_PARAM_ERROR = "100003:下载列表参数时错误";
	// 未知的流程处理命令
	public static final String TASK_UNKNOW_CMD = "100006:未知的流程处理命令";
	// 流程执行时错误
	public static final String TXN_EXEC_ERROR = "100010:执行命令时错误";
	//////////////////////////////////////////////////////////////////////
	/** FILE 基础公共模块 */
	// 文件不存在
	public static final String FILE_NOTEXIST = "FILE01:文件不存在";

	// 读文件错误
	public static final String FILE_READERROR = "FILE02:读取文件错误";

	// 写文件错误
	public static final String FILE_WRITEERROR = "FILE03:写文件错误";

	// 文件名称为空
	public static final String FILE_ISNULL = "FILE04:文件名称是空";

	// 下载文件时错误
	public static final String FILE_DOWNLOAD_ERROR = "FILE05:下载文件错误";

	// 上传文件时错误
	public static final String FILE_UPLOAD_ERROR = "FILE06:取上传文件错误";

	// 删除本地文件时错误
	public static final String FILE_DELETE_ERROR = "FILE07:删除文件时错误";

	// 创建文件出错
	public static final String FILE_CREATE_ERROR = "FILE08:创建文件时错误";

	// 关闭文件出错
	public static final String FILE_CLOSE_ERROR = "FILE09:读取文件错误";

	// 文件已经存在
	public static final String FILE_ALREADY_EXIST = "FILE10:文件已经存在";

	//创建文件目录出错
	public static final String FILE_CREATEPATH_ERROR = "FILE11:创建目录时错误";

	//目录没有创建成功
	public static final String FILE_PATH_NOTFOUND = "FILE12:创建目录时错误";

	//修改文件名称时错误
	public static final String FILE_RENAME_ERROR = "FILE13:修改文件名称时错误";

	//生成EXCEL文档时错误
	public static final String FILE_CREATE_EXCEL_ERROR = "FILE14:生成EXCEL文档时错误";

	//计算文件的CRC时错误        
	public static final String FILE_CALC_CRC32_ERROR = "FILE15:计算文件的CRC时错误";

	////////////////////////////////////////////////////////////////////////////////////
	/** 1000xx 定义文件读取的错误信息 */
	// 加载系统配置文件时错误
	public static final String LOAD_CONFIGERROR = "100050:加载系统配置参数时错误";

	// 加载数据表的配置文件时错误
	public static final String LOAD_DBCONF_ERROR = "100051:加载数据表配置文件时错误";

	// 配置信息重复
	public static final String DAO_CONFIG_DUPLICATE = "100052:配置信息重复";

	// 没有找到FORM的定义信息
	public static final String FORM_NOTFOUND = "100053:没有找到FORM的定义信息";

	// FORM重复
	public static final String FORM_DUPLICATE = "100054:FORM重复";

	// 交易码重复
	public static final String ACTION_DUPLICATE = "100055:交易码重复";

	// 从文件加载代码时错误
	public static final String LIST_LOADFILE_ERROR = "100070:加载代码文件时错误";

	// 从模块文件加载代码时错误
	public static final String LIST_LOADMODULE_ERROR = "100071:从模块文件加载代码时错误";

	////////////////////////////////////////////////////////////////////////////////////
	/** 1001xx 数据总线错误 */
	// 数据总线没有初始化
	public static final String DATABUS_NOT_INIT = "100100:数据总线还没有初始化";

	// 数据项名称为空
	public static final String DATABUS_NAME_ISNULL = "100101:数据项名称为空";

	// 数据项内容为空
	public static final String DATABUS_VALUE_ISNULL = "100102:数据项内容为空";

	// 数据项不存在
	public static final String DATABUS_DATA_NOTFOUND = "100103:数据项不存在";

	// 关键字内容为空
	public static final String DATABUS_KEY_ISNULL = "100104:关键字内容为空";

	// 数据格式错误
	public static final String DATABUS_FORMAT_ERROR = "100105:数据格式错误";

	// 不支持的数据类型
	public static final String DATABUS_INVALID_DATATYPE = "100107:不支持的数据类型";

	// 没有明细数据
	public static final String DATABUS_NOT_DETAIL = "100108:没有明细数据";

	// 记录越界
	public static final String DATABUS_OUTOFBOUNDS = "100109:记录越界";

	// 属性不存在
	public static final String PROPERTY_NOTEXIST = "100111:属性不存在";

	//////////////////////////////////////////////////////////////////////
	/** 1002xx 加解密处理模块  */
	//不支持此编码类型
	public static final String CHARSET_ERROR = "100201:不支持此编码类型";

	//密钥数据错误
	public static final String KEY_DATA_ERROR = "100211:密钥数据错误";

	//数据块长度或填充信息错误
	public static final String KEY_PADDING_ERROR = "100212:数据块长度或填充信息错误";

	//不支持DES算法
	public static final String NO_DES_ALGORITHM = "100213:不支持DES算法";

	//不支持MD5算法
	public static final String NO_MD5_ALGORITHM = "100214:不支持MD5算法";

	//加密数据时错误
	public static final String ENCRYPT_ERROR = "100216:加密数据时错误";

	//解密数据时错误
	public static final String DECRYPT_ERROR = "100217:解密数据时错误";

	//生成签名时错误
	public static final String GET_SIGN_ERROR = "100218:生成签名时错误";

	//数据已经被修改
	public static final String CHECK_SIGN_ERROR = "100219:数据已经被修改";

	////////////////////////////////////////////////////////////////////////////////////
	/** 1004xx 数据验证 */
	// 数据项为空
	public static final String VALID_VALUE_ISNULL = "100401:数据项为空";

	// 数据项太长
	public static final String VALID_VALUE_TOLONG = "100402:数据项太长";

	// 数据内容格式错误
	public static final String VALID_FORMAT_ERROR = "100403:数据内容格式错误";

	//////////////////////////////////////////////////////////////////////
	/** 1005xx 配置信息 */
	// 配置信息没有找到
	public static final String CONF_NOT_FOUND = "100501:配置信息没有找到";

	// 菜单文件没有初始化
	public static final String MENU_NOT_INIT = "100502:菜单文件没有初始化";

	// 菜单代码没有指定
	public static final String MENU_NODE_NOT_FOUND = "100503:菜单代码没有指定";
	
	
	//////////////////////////////////////////////////////////////////////
	/** 1010xx 加载模块或远程调用模块错误 */
	// 加载交易代理时错误
	public static final String TXN_LOAD_PROXY_ERROR = "101000:加载交易代理时错误";

	// 找不到EJB容器
	public final static String EJB_NOTFOUND = "101001:找不到EJB容器";

	// 连接EJB容器时错误
	public final static String EJB_CONNECT_ERROR = "101002:连接EJB容器时错误";

	// 调用EJB服务时错误
	public final static String EJB_CALL_ERROR = "101003:调用EJB服务时错误";

	// 注册EJB服务时错误
	public final static String EJB_REGISTER_ERROR = "101004:注册EJB服务时错误";

	// 找不到业务组件模块
	public final static String BEAN_NOTFOUND = "101001:业务组件不存在";

	// 调用业务组件时错误
	public final static String BEAN_CALL_ERROR = "101003:调用业务组件时错误";

	// 加载业务组件时错误
	public final static String BEAN_LOAD_ERROR = "101004:加载业务组件时错误";

	// 业务组件类型错误
	public final static String BEAN_TYPE_ERROR = "101005:业务组件类型错误";

	// 注册监控信息时错误
	public final static String LOG_MONITOR_ERROR = "101007:注册监控信息时错误";

	// 加载服务模块时错误
	public static final String BEAN_LOADMODULE_ERROR = "101008:加载服务模块时错误";

	// 加载类时错误 
	public static final String BEAN_LOADCLASS_ERROR = "101009:加载类时错误";

	//////////////////////////////////////////////////////////////////////
	/**  1031xx 调用java处理模块错误 */
	// 类中没有找到该方法
	public static final String JAVA_METHOD_NOTFOUND = "103101:类中没有找到该方法";

	// 类没有定义
	public static final String JAVA_CLASS_NOTFOUND = "103102:类没有定义";

	// 类不能被实例化
	public static final String JAVA_CLASS_NOTINSTANCE = "103103:类不能被实例化";

	// 没有存取权限
	public static final String JAVA_ACCESS_LIMIT = "103104:没有存取权限";

	// 调用目标异常 
	public static final String JAVA_INVOCATE_EXCEPTION = "103105:调用目标异常";

	// JAVA线程被中断
	public static final String JAVA_THREAD_INTERRUPTED = "103110:JAVA线程被中断";

	// 调用JAVA服务时异常错误
	public static final String JAVA_OTHER_ERROR = "103111:调用JAVA服务时异常错误";

	//////////////////////////////////////////////////////////////////////
	/**  1032xx  动态编译处理模块错误 */
	// 编译组件时错误
	public static final String JAVA_COMPILE_EXCEPTION = "103201:编译组件时错误";

	// 解析JAVA源文件时错误
	public static final String JAVA_PARSER_ERROR = "103202:解析JAVA源文件时错误";

	//////////////////////////////////////////////////////////////////////
	/**  1041xx  序列号服务模块错误 */
	// 没有找到序列号的函数
	public static final String SERIAL_BEAN_NOTFOUND = "104101:没有找到序列号的函数";

	// 没有指定分类字段名称
	public static final String SERIAL_KEYCOLUMN_ISNULL = "104102:没有指定分类字段名称";

	//////////////////////////////////////////////////////////////////////
	/**  1050xx、1051xx  XML解析模块 */
	// 解析XML文档时错误
	public static final String XML_PARSER_ERROR = "105001:解析XML文档时错误";

	// 解析DTD文档时错误
	public static final String DTD_PARSER_ERROR = "105002:解析DTD文档时错误";

	// XML文件中节点不存在
	public static final String XML_ELEMENT_NOFOUND = "105101:XML文件中节点不存在";

	// 查找节点记录时，没有指定关键字字段
	public static final String XML_KEYNAME_NOFOUND = "105102:查找节点记录时，没有指定关键字字段";

	// 没有指定输出数据的节点
	public static final String XML_OUTPUT_NOFOUND = "105103:没有指定输出数据的节点";

	//////////////////////////////////////////////////////////////////////
	/** 999999 其他错误代码 */
	public static final String TXN_OTHER_ERROR = "999999:未知的错误";
}
