/*
 * Base for services backed by one XML file. prepare takes the file name from the subclass, parses
 * the file through parserFile and keeps the parsed data in content, and cleanup asks the driver to
 * save it. A missing file (error code FILE01) is read as an empty DataBus; any other parse error
 * gets the file name added and is rethrown.
 */
package cn.rensaza.common.txn.xml;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.TxnService;

public abstract class XmlDocument extends TxnService {
	protected String xmlFile = null;
	protected String dtdFile = null;
	protected XmlDriver config = null;
	protected DataBus content = null;

	protected void prepare(TxnContext context) throws TxnException {
		xmlFile = this.getConfigFileName(context);
		// With no file name nothing is parsed, and config and content are not set by this call.
		if (xmlFile == null || xmlFile.length() == 0) { return; }
		log.info("XML文件名称:" + xmlFile);
		parserFile();
		content = config.getData();
	}

	protected void parserFile() throws TxnException {
		config = new XmlDriver();
		try {
			config.parser(xmlFile, dtdFile);
		} catch (TxnException txne) {
			// 文件不存在时使用空数据,其它错误继续抛出
			if (txne.getErrCode().compareTo("FILE01") != 0) {
				txne.addMessage("解析文件[" + xmlFile + "]时错误");
				throw txne;
			} else {
				config.setData(new DataBus());
			}
		}
	}

	protected void cleanup(TxnContext context) throws TxnException {
		if (config != null) {
			config.saveFile();
		}
	}

	public abstract String getConfigFileName(TxnContext context);
}
