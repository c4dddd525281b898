/*
 * Sample file transactions: upload reports what the container already received, while download,
 * inline and send only register files on the control data for TxnServlet to send after the
 * transaction ends. The overridden prepare does nothing.
 */
package cn.rensaza.common.web.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.context.vo.VoFileInfo;

import java.io.File;

/**
 * <p>Description: 文件上传和下载的示例交易(600001-600004)，在servlet类型的交易容器中运行。
 * 下载的文件记入控制数据的下载文件列表，交易结束后由TxnServlet发送。</p>
 */
public class FileAction extends WebAction {

	protected void prepare(TxnContext context) throws TxnException {
	}

	/**
	 * 上传：每个上传文件的原文件名和大小写入应答节点
	 */
	public void upload(TxnContext context) throws TxnException {
		VoFileInfo[] files = context.getConttrolData().getUploadFileList();
		// With no uploaded files the response gets neither file_name nor file_size.
		if (files == null) {
			return;
		}
		String[] names = new String[files.length];
		String[] sizes = new String[files.length];
		for (int ii = 0; ii < files.length; ii++) {
			names[ii] = files[ii].getOriFileName();
			// Sizes come from the saved local copy, and File.length gives 0 for a missing file;
			// the two arrays are parallel, so file_name[i] and file_size[i] describe the same
			// upload.
			sizes[ii] = String.valueOf(new File(files[ii].getLocalFileName()).length());
		}
		context.put(outputNode, "file_name", names);
		context.put(outputNode, "file_size", sizes);
	}

	/**
	 * 下载：请求节点的每条记录(name, content, type)生成下载目录中的一个临时文件，发送后删除
	 */
	public void download(TxnContext context) throws TxnException {
		Recordset files = context.getRecordset(inputNode);
		VoCtrl ctrl = context.getConttrolData();
		for (int ii = 0; ii < files.size(); ii++) {
			DataBus file = files.get(ii);
			// A new server name is built for every record from the download path and
			// TxnConstants.getFlowNo() with a .tmp suffix; the record's name field is only the
			// name given to the client.
			String svrName = Config.getInstance().getDownloadFilePath() + TxnConstants.getFlowNo() + ".tmp";
			FileUtil.saveFile(svrName, file.getValue("content"));
			ctrl.addDownloadFile(file.getValue("name"), svrName, file.getValue("type"));
		}
	}

	/**
	 * 下载请求节点中content的内容，不生成文件
	 */
	public void inline(TxnContext context) throws TxnException {
		DataBus file = context.getRecord(inputNode);
		// The source is a reference to the content field of the input node instead of a server
		// path, e.g. "@record:content" when inputNode is "record".
		context.getConttrolData().addDownloadFile(file.getValue("name"), "@" + inputNode + ":content", file.getValue("type"));
	}

	/**
	 * 下载参数file指定的服务器文件
	 */
	public void send(TxnContext context) throws TxnException {
		// The path is taken as given from the file parameter.
		context.getConttrolData().addDownloadFile(getParam().getParamValue("file"));
	}
}
