package cn.rensaza.common.component.module;

/**
 * <p>Description: 模块文件中取出的一个文件的内容</p>
 */
public class ModuleDataFile {
	/** 文件名称 */
	private String fileName;
	/** 文件内容 */
	private byte[] data;
	/** 内容的加载时间 */
	private long loadTime;

	/**
	 * 构造函数
	 * @param fileName 文件名称
	 * @param data 文件内容
	 * @param modifyFlag 模块是否修改过(不保存，没有使用者)
	 */
	public ModuleDataFile(String fileName, byte[] data, boolean modifyFlag) {
		this.fileName = fileName;
		// modifyFlag is ignored, and setData sets the load time to the construction time.
		setData(data);
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * 更新文件内容，同时刷新加载时间
	 */
	public void setData(byte[] data) {
		this.data = data;
		// Every content update counts as a new load.
		this.loadTime = System.currentTimeMillis();
	}

	public long getLoadTime() {
		return loadTime;
	}
}
