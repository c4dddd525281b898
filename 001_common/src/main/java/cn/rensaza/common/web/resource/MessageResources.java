/*
 * Base class for message lookup by locale. Subclasses implement the single-key getMessage, and the
 * formatting and presence checks here build on it, treating both null and a "???…???" marker as
 * not found.
 */
package cn.rensaza.common.web.resource;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;

/**
 * <p>Description: 消息资源，按地区取消息文本，{0}等参数由MessageFormat替换</p>
 */
public abstract class MessageResources implements Serializable
{
	private static final long serialVersionUID = 200511110101011503L;

	/** 创建本资源的工厂 */
	protected MessageResourcesFactory factory = null;

	/** 资源的配置参数(资源包的名称) */
	protected String config = null;

	/** 没有找到消息时是否返回null，否则返回"???地区.关键字???" */
	protected boolean returnNull = false;

	public MessageResources(MessageResourcesFactory factory, String config, boolean returnNull)
	{
		this.factory = factory;
		this.config = config;
		this.returnNull = returnNull;
	}

	public String getConfig()
	{
		return config;
	}

	public void setReturnNull(boolean returnNull)
	{
		this.returnNull = returnNull;
	}

	/**
	 * 取消息文本，没有时按returnNull返回null或"???地区.关键字???"
	 */
	public abstract String getMessage(Locale locale, String key);

	/**
	 * 取消息文本并用参数替换其中的{0}、{1}等
	 */
	public String getMessage(Locale locale, String key, Object[] args)
	{
		String format = getMessage(locale, key);
		// Missing results pass through unformatted, so null or a marker such as
		// "???zh_CN.title???" reaches the caller unchanged.
		if (format == null || isMissing(format)) {
			return format;
		}
		// Arguments fill {0}, {1} and so on in order; for example "共{0}条" with {5} gives "共5条".
		return new MessageFormat(format, locale).format(args);
	}

	/**
	 * 是否定义了该消息
	 */
	public boolean isPresent(Locale locale, String key)
	{
		String message = getMessage(locale, key);
		return message != null && !isMissing(message);
	}

	/** 没有找到消息时的返回值 */
	protected String missingMessage(Locale locale, String key)
	{
		// For example, locale zh_CN and key "title" give "???zh_CN.title???", and a null locale
		// prints as "null".
		return returnNull ? null : "???" + locale + "." + key + "???";
	}

	private static boolean isMissing(String message)
	{
		// Any text that both starts and ends with "???" counts as missing, even one that is really
		// defined in a bundle.
		return message.startsWith("???") && message.endsWith("???");
	}
}
