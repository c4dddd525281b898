package cn.rensaza.common.context.vo;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.VoBase;

/**
 * 文件信息结构的定义，上传和下载文件。
 *
 */
public class VoFileInfo extends VoBase
{
	private static final long serialVersionUID=200511110101002001L;
	/**
	 * 从数据总线构造指定数据用户值对象。
	 * @param value 数据总线的引用。
	 */
	public VoFileInfo(DataBus value)
	{
		// Built on one row of an upload or download list, so setters change that row in place.
		super( value);
	}
	/**
	 * 构造一个空数据用户值对象。
	 */
	public VoFileInfo()
	{
	}
	/**
	 * 获取本地文件名称。
	 * @return 本地文件名称。
	 */
	public String getLocalFileName()
	{
		// The local file name is stored under the server file name key, the same key addUploadFile
		// and addDownloadFile write.
		return this.getValue(VoCtrl.ITEM_SVR_FILENAME);
	}
	/**
	 * 设置本地文件名称。
	 * @param fileName 本地文件名称。
	 */
	public void setLocalFileName(String fileName)
	{
		this.setValue(VoCtrl.ITEM_SVR_FILENAME, fileName);
	}
	/**
	 * 获取原始文件名称。
	 * @return 原始文件名称。
	 */
	public String getOriFileName()
	{
		// For downloads this key holds the client file name chosen in VoCtrl.addDownloadFile.
		return this.getValue(VoCtrl.ITEM_ORI_FILENAME);
	}
	/**
	 * 设置原始文件名称。
	 * @param fileName 原始文件名称。
	 */
	public void setOriFileName(String fileName)
	{
		this.setValue(VoCtrl.ITEM_ORI_FILENAME, fileName);
	}
	/**
	 * 获取文件类型。
	 * @return 文件类型。
	 */
	public String getFileType()
	{
		// Null when the download was added without a type.
		return this.getValue(VoCtrl.ITEM_FILE_TYPE);
	}
	/**
	 * 设置文件类型。
	 * @param fileType 文件类型。
	 */
	public void setFileType(String fileType)
	{
		this.setValue(VoCtrl.ITEM_FILE_TYPE, fileType);
	}
	/**
	 * 获取属性名称。
	 * @return 属性名称。
	 */
	public String getPropertyName()
	{
		return this.getValue(VoCtrl.ITEM_PROPERTY_NAME);
	}
	/**
	 * 设置属性名称。
	 * @param propertyName 属性名称。
	 */
	public void setPropertyName(String propertyName)
	{
		this.setValue(VoCtrl.ITEM_PROPERTY_NAME, propertyName);
	}
}
