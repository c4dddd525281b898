/*
 * Abstract factory that builds a MessageResources for a configuration string; createFactory
 * returns the properties-file implementation.
 */
package cn.rensaza.common.web.resource;

import java.io.Serializable;

/**
 * <p>Description: 消息资源工厂，按配置参数创建MessageResources</p>
 */
public abstract class MessageResourcesFactory implements Serializable
{
	private static final long serialVersionUID = 200511110101011505L;

	/** 新建的资源没有找到消息时是否返回null */
	protected boolean returnNull = false;

	/**
	 * 创建缺省的工厂：读取属性文件的PropertyMessageResourcesFactory
	 */
	public static MessageResourcesFactory createFactory()
	{
		// Each call returns a new factory instance.
		return new PropertyMessageResourcesFactory();
	}

	/**
	 * 创建一个新的MessageResources实例
	 * @param config 资源的配置参数
	 */
	public abstract MessageResources createResources(String config);
}
