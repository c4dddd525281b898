/*
 * Holds the frame names that the tag scripts use to load data and submit data.
 */
package cn.rensaza.common.web.tag;

public class TagConstants {
	public static final String	DATAFRAME	= "data";	//存放过滤下载数据JS的frame名称
	public static final String	ARRAYFRAME	= "array";	//存放下载数据JS的frame名称
	public static final String	NONEFRAME	= "none";	//存放提交数据的frame名称
}
