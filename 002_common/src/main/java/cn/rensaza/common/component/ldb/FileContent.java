/*
 * Holds a file's name, fixed at construction, and its bytes, which stay null until setData is
 * called.
 */
package cn.rensaza.common.component.ldb;

/**
 * 文件服务中保存的一个文件：名称和内容
 */
public class FileContent {
	private String fileName = null;

	private byte[] data = null;

	public FileContent(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
