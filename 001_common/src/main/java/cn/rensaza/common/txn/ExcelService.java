/*
 * Exports the result of a table query as an .xls download. prepare reads the export settings from
 * the service parameters, fills in defaults and checks that a table and a function are named.
 * txnService runs the function into outputNode and writes the resulting records through
 * ExportToExcel. It then registers the saved file under the download name in the context's control
 * data.
 */
package cn.rensaza.common.txn;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.impl.TableFactory;

public class ExcelService extends TxnService {

	private String tableName = null;

	private String funcName = null;

	private String modelname = null;

	private String exceltitle = null;

	private String startline = null;

	private String startrow = null;

	private String excelname = null;

	private String excelsheetname = null;

	private String fieldlist = null;

	public void txnService(TxnContext context) throws TxnException {
		// 取出数据表
		BaseTable table = TableFactory.getInstance().getTableObject(this, tableName);
		// 取出数据
		table.executeFunction(funcName, context, inputNode, outputNode);
		// 初始化Excel
		ExportToExcel ete = new ExportToExcel(modelname, excelsheetname, startline, startrow);
		// 填充数据项
		Recordset records = context.getRecordset(outputNode);
		// Columns follow the comma-separated fieldlist order, and exceltitle is written only when
		// no template model is configured.
		ete.fillSheet(exceltitle, fieldlist, records);
		// 生成Excel文件
		String downFileName = ete.saveFile();
		// 增加下载文件名称
		VoCtrl ctrl = context.getConttrolData();
		// Pairs the display name settled in prepare with the generated file path returned by
		// saveFile.
		ctrl.addDownloadFile(excelname, downFileName);
	}

	protected void prepare(TxnContext context) throws TxnException {
		tableName = param.getParamValue("tablename");
		funcName = param.getParamValue("funcname");
		modelname = param.getParamValue("modelname");
		exceltitle = param.getParamValue("exceltitle");
		// startline and startrow stay strings here, and ExportToExcel parses them and falls back
		// to 0 on bad input.
		startline = param.getParamValue("startline", "0");
		startrow = param.getParamValue("startrow", "0");
		excelname = param.getParamValue("excelname", "excel.xls");
		excelsheetname = param.getParamValue("excelsheetname", "Rensaza");
		fieldlist = param.getParamValue("fieldlist");

		// For example, report becomes report.xls, while report.xls is kept as it is.
		if (!excelname.endsWith(".xls")) {
			excelname += ".xls";
		}
		// Names are re-decoded from their GBK bytes as GBK; if that throws,
		// fixed fallback names are used instead.
		try {
			excelname = new String(excelname.getBytes("GBK"), "GBK");
			excelsheetname = new String(excelsheetname.getBytes("GBK"), "GBK");
		} catch (Exception e) {
			excelname = "beacon.xls";
			excelsheetname = "beacon";
		}

		if (tableName == null || tableName.length() == 0) {
			throw new TxnErrorException("PARA02:没有找到数据库操作函数", "没有找到需要操作的数据表");
		}
		if (funcName == null || funcName.length() == 0) {
			throw new TxnErrorException("PARA02:没有找到数据库操作函数", "没有输入数据库操作函数的名称");
		}
	}
}
