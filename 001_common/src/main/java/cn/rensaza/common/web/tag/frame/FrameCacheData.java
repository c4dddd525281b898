/*
 * Holds one frame's rendering state: head text, one text buffer per data row, tail text, menu
 * items, row keys and a head-cell count. Fields are protected so frame tags in this package read
 * and write them directly.
 */
package cn.rensaza.common.web.tag.frame;

import java.io.Serializable;
import java.util.ArrayList;

/** 
 * 数据框架上下文数据
 */
public class FrameCacheData implements Serializable {

	private static final long serialVersionUID = 200505050101010118L;

	protected int cellNumber = 0;

	protected StringBuffer headBuffer = null;

	protected StringBuffer[] textBuffer = null;

	protected StringBuffer tailBuffer = null;

	protected ArrayList menuBuffer = null;

	/**
	 * 当前数据行和区段中全部数据行的行标识
	 */
	protected String[] rowKey = null;

	public FrameCacheData() {
		this.cellNumber = 0;
		this.headBuffer = null;
		this.textBuffer = null;
		this.tailBuffer = null;
		this.menuBuffer = null;
		this.rowKey = null;
	}

	/**
	 * 按行数初始化数据缓存和行标识
	 */
	public void initTextBuffer(int size) {
		this.textBuffer = new StringBuffer[size];
		this.rowKey = new String[size];
		for (int ii = 0; ii < size; ii++) {
			this.textBuffer[ii] = new StringBuffer();
		}
	}
}
