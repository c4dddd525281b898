package cn.rensaza.common.context.vo;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.VoBase;

/**
 * 控制节点的数据项定义。
 *
 */
public class VoCtrl extends VoBase
{
	private static final long serialVersionUID=200511110101002001L;
	/**
	 * 交易编号。变量标识：txn-code 。
	 */
	public static final String ITEM_TXN_CODE = "txn-code";
	/**
	 * 交易名称。变量标识：txn-name 。
	 */
	public static final String ITEM_TXN_NAME = "txn-name";
	/**
	 * 工作流编号。变量标识：flow-id 。
	 */
	public static final String ITEM_FLOWID = "flow-id";
	/**
	 * 客户端上传文件的信息列表节点标识。变量标识：upload-file 。
	 */
	public static final String ITEM_UPLOAD_NODE = "upload-file";
	/**
	 * 服务器下载文件的信息列表节点标识。变量标识：download-file 。
	 */
	public static final String ITEM_DOWNLOAD_NODE = "download-file";
	/**
	 * 上传或下载的原始文件名标识。变量标识：ori-filename 。
	 */
	public static final String ITEM_ORI_FILENAME = "ori-filename";
	/**
	 * 服务器文件名标识。变量标识：svr-filename 。
	 */
	public static final String ITEM_SVR_FILENAME = "svr-filename";
	/**
	 * 上传或下载文件的类型标识。变量标识：file-content-type 。
	 */
	public static final String ITEM_FILE_TYPE = "file-content-type";
	/**
	 * 上传文件在表单中的属性名称。变量标识：file-property-name 。
	 */
	public static final String ITEM_PROPERTY_NAME = "file-property-name";
	/**
	 * 下一个画面暂存区的节点名称。变量标识：freeze-next-page 。
	 */
	public static final String NEXTPAGE_NODE="freeze-next-page";
	/**
	 * 操作方法的类名称。变量标识：class-name 。
	 */
	public static final String TXN_CLASS_NAME="class-name";
	/**
	 * 操作方法的方法名称。变量标识：method-name 。
	 */
	public static final String TXN_METHOD_NAME="method-name";
	/**
	 * 代码类型标识。变量标识：codetype 。
	 */
	public static final String CODE_TYPE="codetype";
	/**
	 * 流水类型。变量标识：serial-name 。
	 */
	public static final String SERIAL_CODE_TYPE="serial-name";
	/**
	 * 流水结果值。变量标识：serial-code 。
	 */
	public static final String SERIAL_CODE_RESULT="serial-code";
	/**
	 * 流转命令。变量标识：flow-command 。
	 */
	public static final String FLOW_COMMAND="flow-command";
	/**
	 * 从数据总线构造指定数据用户值对象。
	 * @param value 数据总线的引用。
	 */
	public VoCtrl(DataBus value)
	{
		super( value);
	}
	/**
	 * 构造一个空数据用户值对象。
	 */
	public VoCtrl()
	{
	}
	/**
	 * 添加一个客户端上传文件信息。
	 * @param oriFileName 原始文件名。
	 * @param svrFileName 服务器文件名。
	 * @param propertyName 属性名称。
	 */
	public void addUploadFile(String oriFileName, String svrFileName, String propertyName)
	{
		Recordset list;
		try
		{
			// A missing upload list is created and stored on the first add, so later adds append
			// to the same list.
			list = this.getRecordset(ITEM_UPLOAD_NODE);
		}
		catch (TxnException e)
		{
			list = new Recordset();
			this.setValue(ITEM_UPLOAD_NODE, list);
		}
		DataBus file = new DataBus();
		file.setValue(ITEM_ORI_FILENAME, oriFileName);
		file.setValue(ITEM_SVR_FILENAME, svrFileName);
		file.setValue(ITEM_PROPERTY_NAME, propertyName);
		list.add(file);
	}
	/**
	 * 获取已经上传文件的列表信息。
	 * @return 文件列表，数据总线数组。
	 */
	public Recordset getUploadFiles()
	{
		try
		{
			return this.getRecordset(ITEM_UPLOAD_NODE);
		}
		catch (TxnException e)
		{
			// Returns null, not an empty list, when no upload list exists.
			return null;
		}
	}
	/**
	 * 获取已经上传文件的列表信息。
	 * @return 文件信息对象数组，空返回 null。
	 */
	public VoFileInfo[] getUploadFileList()
	{
		try
		{
			Recordset list = this.getRecordset(ITEM_UPLOAD_NODE);
			// An empty list also gives null, so callers must check for null but never for length
			// 0.
			if (list.size()==0)
				return null;
			VoFileInfo[] fileList = new VoFileInfo[list.size()];
			for (int ii=0; ii<list.size(); ii++)
				fileList[ii] = new VoFileInfo(list.get(ii));
			return fileList;
		}
		catch (TxnException e)
		{
			return null;
		}
	}
	/**
	 * 添加一个下载文件信息。文件在远程服务器上，客户端文件名取服务器文件名
	 * 最后一个 '/' 之后的部分。可多次调用添加下载文件列表。
	 * @param fileName 文件名称。
	 */
	public void addDownloadFile(String fileName)
	{
		this.addDownloadFile(null, fileName, null);
	}
	/**
	 * 添加一个下载文件信息。文件在远程服务器上，只需添加一次就可返回下载文件列表，
	 * 可多次调用添加下载文件列表。
	 * @param clientFileName 客户端文件名。
	 * @param svrFileName 服务器文件名。
	 */
	public void addDownloadFile(String clientFileName, String svrFileName)
	{
		this.addDownloadFile(clientFileName, svrFileName, null);
	}
	/**
	 * 添加一个下载文件信息。文件在远程服务器上，只需添加一次就可返回下载文件列表，
	 * 可多次调用添加下载文件列表。
	 * @param clientFileName 客户端文件名。
	 * @param svrFileName 服务器文件名。
	 * @param fileType 文件类型，HTTP 的指定 ContentType。
	 */
	public void addDownloadFile(String clientFileName, String svrFileName, String fileType)
	{
		if (clientFileName==null)
		{
			// Only the last '/' counts: "a/b/c.txt" gives "c.txt". svrFileName must not be null
			// when clientFileName is null.
			int ptr = svrFileName.lastIndexOf('/');
			// With ptr>0, a name starting with its only '/' such as "/c.txt" is kept whole.
			if (ptr>0)
				clientFileName=svrFileName.substring(ptr+1);
			else
				clientFileName=svrFileName;
		}
		Recordset list;
		try
		{
			list = this.getRecordset(ITEM_DOWNLOAD_NODE);
		}
		catch (TxnException e)
		{
			list = new Recordset();
			this.setValue(ITEM_DOWNLOAD_NODE, list);
		}
		DataBus file = new DataBus();
		file.setValue(ITEM_ORI_FILENAME, clientFileName);
		file.setValue(ITEM_SVR_FILENAME, svrFileName);
		// The type key is set only when non-empty, so VoFileInfo.getFileType returns null
		// otherwise.
		if (fileType!=null && fileType.length()!=0)
			file.setValue(ITEM_FILE_TYPE, fileType);
		list.add(file);
	}
	/**
	 * 获取需要下载文件的列表信息。
	 * @return 文件列表，数据总线列表。
	 */
	public Recordset getDownloadFiles()
	{
		try
		{
			return this.getRecordset(ITEM_DOWNLOAD_NODE);
		}
		catch (TxnException e)
		{
			// Returns null, not an empty list, when nothing was added.
			return null;
		}
	}
	/**
	 * 获取需要下载文件的列表信息。
	 * @return 文件信息对象数组，空返回 null。
	 */
	public VoFileInfo[] getDownloadFileList()
	{
		try
		{
			Recordset list = this.getRecordset(ITEM_DOWNLOAD_NODE);
			// An empty list also gives null.
			if (list.size()==0)
				return null;
			VoFileInfo[] fileList = new VoFileInfo[list.size()];
			for (int ii=0; ii<list.size(); ii++)
				fileList[ii] = new VoFileInfo(list.get(ii));
			return fileList;
		}
		catch (TxnException e)
		{
			return null;
		}
	}
	/**
	 * 读取交易编号。
	 * @return 交易编号。
	 */
	public String getTxnCode()
	{
		return this.getValue(ITEM_TXN_CODE);
	}
	/**
	 * 设置交易编号。
	 * @param txnCode 交易编号。
	 */
	public void setTxnCode(String txnCode)
	{
		this.setValue(ITEM_TXN_CODE, txnCode);
	}
	/**
	 * 读取交易名称。
	 * @return 交易名称。
	 */
	public String getTxnName()
	{
		return this.getValue(ITEM_TXN_NAME);
	}
	/**
	 * 设置交易名称。
	 * @param txnName 交易名称。
	 */
	public void setTxnName(String txnName)
	{
		this.setValue(ITEM_TXN_NAME, txnName);
	}
	/**
	 * 读取工作流编号。
	 * @return 工作流编号。
	 */
	public String getFlowid()
	{
		return this.getValue(ITEM_FLOWID);
	}
	/**
	 * 设置工作流编号。
	 * @param flowId 工作流编号。
	 */
	public void setFlowid(String flowId)
	{
		this.setValue(ITEM_FLOWID, flowId);
	}
	/**
	 * 读取操作方法的类名称。
	 * @return 操作类的引用名称。
	 */
	public String getCodeClassName()
	{
		return this.getValue(TXN_CLASS_NAME);
	}
	/**
	 * 设置操作方法的类名称。
	 * @param clazzName 操作类的类名称。
	 */
	public void setCodeClassName(String clazzName)
	{
		this.setValue(TXN_CLASS_NAME, clazzName);
	}
	/**
	 * 读取操作方法的方法名称。
	 * @return 操作方法的名称。
	 */
	public String getCodeMethodName()
	{
		return this.getValue(TXN_METHOD_NAME);
	}
	/**
	 * 设置操作方法的方法名称。
	 * @param methodName 方法名称。
	 */
	public void setCodeMethodName(String methodName)
	{
		this.setValue(TXN_METHOD_NAME, methodName);
	}
	/**
	 * 读取代码类型。
	 * @return 代码类型。
	 */
	public String getCodeType()
	{
		return this.getValue(CODE_TYPE);
	}
	/**
	 * 设置代码类型。
	 * @param codeType 代码类型。
	 */
	public void setCodeType(String codeType)
	{
		this.setValue(CODE_TYPE, codeType);
	}
	/**
	 * 读取流水类型。
	 * @return 流水类型。
	 */
	public String getSerialType()
	{
		return this.getValue(SERIAL_CODE_TYPE);
	}
	/**
	 * 设置流水类型。
	 * @param serialName 流水类型。
	 */
	public void setSerialType(String serialName)
	{
		this.setValue(SERIAL_CODE_TYPE, serialName);
	}
	/**
	 * 读取流水值。
	 * @return 流水值。
	 */
	public String getSerialValue()
	{
		return this.getValue(SERIAL_CODE_RESULT);
	}
	/**
	 * 设置流水值。
	 * @param serialValue 流水值。
	 */
	public void setSerialValue(String serialValue)
	{
		this.setValue(SERIAL_CODE_RESULT, serialValue);
	}
	/**
	 * 设置下一画面标识。
	 * @param nextPage 下一画面标识。
	 */
	public void setNextPage(String nextPage)
	{
		this.setValue(NEXTPAGE_NODE, nextPage);
	}
	/**
	 * 获取下一画面标识。
	 * @return 下一画面标识。以 '#' 前导的标识表示跳转的交易代码。
	 */
	public String getNextPage()
	{
		return this.getValue(NEXTPAGE_NODE);
	}
	/**
	 * 设置自由跳转的交易代码。
	 * @param txnCode 交易代码。
	 */
	public void setNavigateTxnCode(String txnCode)
	{
		// The '#' prefix marks the value as a transaction code rather than a page; getNextPage
		// returns it with the '#'.
		this.setValue(NEXTPAGE_NODE, "#" + txnCode);
	}
	/**
	 * 读取工作流的流转命令。流转命令需要遵循工作流规则。
	 * @return 流转命令。
	 */
	public String getFlowCommand()
	{
		return this.getValue(FLOW_COMMAND);
	}
	/**
	 * 设置工作流的流转命令。流转命令需要遵循工作流规则。
	 * @param cmd 流转命令。
	 */
	public void setFlowCommand(String cmd)
	{
		this.setValue(FLOW_COMMAND, cmd);
	}
}
