/*
 * Builds an .xls workbook with Apache POI HSSF, either from a template under the configured
 * resource path or as a new empty workbook. A constructor calls init, which fixes the first data
 * row and column and opens the workbook. fillSheet then writes one row per item downward from
 * startLine, each row starting at column startCol. saveFile writes the workbook to a file under
 * the download path, named by the current flow number, so it must come after the fill calls.
 */
package cn.rensaza.common.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * <p>
 * 从模板文件中输出Excel文件，这里要注意sheet名可能会不一样，没有找到读取到指定名称Shhet的途径
 */
public class ExportToExcel {
	private String extName = ".xls";

	// 模板文件名称
	private String modelFile = null;

	private String sheetName = null;

	// 启始行
	private int startLine = 0;

	// 起始列
	private int startCol = 0;

	// EXCEL文件
	private HSSFWorkbook workBook = null;

	// EXCEL表格
	private HSSFSheet sheet = null;

	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public String getModelFile() {
		return modelFile;
	}

	public void setModelFile(String modelFile) {
		this.modelFile = modelFile;
	}

	public HSSFSheet getSheet() {
		return sheet;
	}

	public void setSheet(HSSFSheet sheet) {
		this.sheet = sheet;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public int getStartCol() {
		return startCol;
	}

	public void setStartCol(int startCol) {
		this.startCol = startCol;
	}

	public int getStartLine() {
		return startLine;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public HSSFWorkbook getWorkBook() {
		return workBook;
	}

	public void setWorkBook(HSSFWorkbook workBook) {
		this.workBook = workBook;
	}

	public ExportToExcel(String modelFile, String sheetName, int startLine, int startCol)
			throws TxnException {
		init(modelFile, sheetName, startLine, startCol);
	}

	/**
	 * Text positions that are null or not integers become 0, so "abc" and "3" give rows 0 and 3.
	 */
	public ExportToExcel(String modelFile, String sheetName, String startLine, String startCol)
			throws TxnException {
		int row = 0;
		int col = 0;
		try {
			row = Integer.parseInt(startLine);
		} catch (Exception e) {
		}
		try {
			col = Integer.parseInt(startCol);
		} catch (Exception e) {
		}
		init(modelFile, sheetName, row, col);
	}

	private void init(String modelFile, String sheetName, int startLine, int startCol)
			throws TxnException {
		if (startLine < 0)
			startLine = 0;
		if (startCol < 0)
			startCol = 0;
		if (modelFile != null && modelFile.length() != 0) {
			// With a template, data starts one row lower so that template row is kept: startline 0
			// writes the first record at row 1. Negative positions were already clamped to 0
			// above.
			startLine++;
			modelFile = Config.getInstance().getResourcePath() + modelFile;
		}
		if (sheetName == null || sheetName.length() == 0)
			sheetName = "beacon";
		this.modelFile = modelFile;
		this.sheetName = sheetName;
		this.startLine = startLine;
		this.startCol = startCol;

		try {
			if (modelFile != null && modelFile.length() != 0) {
				// 初始读模板
				POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(FileUtil.getFullName(modelFile)));
				workBook = new HSSFWorkbook(fs);
				// The template's first sheet is renamed and used, whatever name it had.
				workBook.setSheetName(0, sheetName);
				sheet = workBook.getSheetAt(0);
			} else {
				// 初始空对象
				workBook = new HSSFWorkbook();
				sheet = workBook.createSheet(sheetName);
			}
		} catch (Exception e) {
			// Any failure opening or parsing the template, such as a missing file, surfaces as
			// FILE14.
			throw new TxnDataException("FILE14:生成EXCEL文档时错误", "创建excel文档时错误", e);
		}
	}

	/**
	 * 填充标题和对象
	 * 
	 * @param title
	 *            标题
	 * @param fieldlist
	 *            以逗号分隔的字段列表
	 * @param records
	 *            对象列表
	 * @throws TxnException
	 */
	public void fillSheet(String title, String fieldlist, Recordset records)
			throws TxnException {
		// Without a template, a non-empty title takes row startLine and the records follow below
		// it. With a template, the title is ignored.
		int index = startLine;
		// 填标题
		if (modelFile == null || modelFile.length() == 0) {
			if (title != null && title.length() != 0) {
				insertRow(index, title);
				index++;
			}
		}
		// 填数据
		String[] itemList = fieldlist.split(",");
		for (int j = 0; j < records.size(); j++) {
			DataBus row = records.get(j);
			insertRow(index, itemList, row);
			index++;
		}
	}
	
	/**
	 * Writes one row per string from startLine, splitting each string on semicolons into cells. No
	 * title row is added.
	 */
	public void fillSheet(StringArray record)
		throws TxnException {
		int index = startLine;
		// 填数据
		for (int j = 0; j < record.size(); j++) {
			String row = record.get(j);
			insertRow(index, row);
			index++;
		}
	}

	/**
	 * 插入一行
	 * 
	 * @param rowId
	 *            行号
	 * @param record
	 *            以分号分隔的纪录
	 * @throws TxnException
	 */
	private void insertRow(int rowId, String record) throws TxnException {
		try {
			// split drops trailing empty fields, so "a;b;;" fills only two cells.
			String[] items = record.split(";");
			HSSFRow row = sheet.createRow(rowId);
			for (int i = 0; i < items.length; i++) {
				// The column index is cast to short for this HSSF call, so startCol plus the item
				// count must stay within short range.
				HSSFCell cell = row.createCell((short) (i + startCol));
				// The encoding is set before the value so that non-ASCII text is stored as UTF-16.
				cell.setEncoding(HSSFCell.ENCODING_UTF_16);
				cell.setCellValue(items[i]);
			}
		} catch (Exception e) {
			throw new TxnDataException("FILE14:生成EXCEL文档时错误", "创建excel文档时错误，插入列时错误", e);
		}

	}

	private void insertRow(int rowId, String[] itemList, DataBus record) throws TxnException {
		try {
			HSSFRow row = sheet.createRow(rowId);
			for (int i = 0; i < itemList.length; i++) {
				String value = record.getValue(itemList[i]);
				// Fields that are absent or null are written as empty cells, which keeps later
				// columns aligned.
				if (value == null)
					value = "";
				HSSFCell cell = row.createCell((short) (i + startCol));
				cell.setEncoding(HSSFCell.ENCODING_UTF_16);
				cell.setCellValue(value);
			}
		} catch (Exception e) {
			throw new TxnDataException("FILE14:生成EXCEL文档时错误", "创建excel文档时错误，插入列时错误", e);
		}
	}

	/**
	 * Writes to the full path that FileUtil gives for fileName. A path that can't be opened maps
	 * to FILE01, and other write failures map to FILE03.
	 */
	public void saveFile(String fileName) throws TxnException {
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(FileUtil.getFullName(fileName));
			workBook.write(fileOut);
		} catch (FileNotFoundException e) {
			throw new TxnDataException("FILE01:文件不存在", "生成文件[" + fileName + "]时错误", e);
		} catch (IOException e) {
			throw new TxnDataException("FILE03:写文件错误", "写文件[" + fileName + "]时错误", e);
		} catch (Exception e) {
			throw new TxnDataException("FILE03:写文件错误", "写文件[" + fileName + "]时产生未知错误", e);
		} finally {
			// The stream is closed even after a write failure, and a close error replaces any
			// earlier exception with FILE09.
			try {
				if (fileOut != null)
					fileOut.close();
			} catch (IOException e) {
				throw new TxnDataException("FILE09:读取文件错误", "关闭文件[" + fileName + "]时产生未知错误",
						e);
			}
		}
	}

	/**
	 * 存储文件
	 * 
	 * @return 生成的文件名称
	 * @throws TxnException
	 */
	public String saveFile() throws TxnException {
		// 文件名称
		String fileName = Config.getInstance().getDownloadFilePath() + TxnConstants.getFlowNo()
				+ extName;
		// 生成文件
		this.saveFile(fileName);
		// 返回文件名称
		return fileName;
	}
}
