/*
 * Pairs one archive entry's name with its whole content; both fields are set only by the
 * constructor.
 */
package cn.rensaza.common.component.util.zip;

/**
 * 从压缩文件中读出的一个文件：条目名称和内容
 */
public class ZipInputItem
{
	private String fileName = null;

	private byte[] data = null;

	public ZipInputItem(String fileName, byte[] data)
	{
		this.fileName = fileName;
		this.data = data;
	}

	public String getFileName()
	{
		return fileName;
	}

	public byte[] getData()
	{
		return data;
	}
}
