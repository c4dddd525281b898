/*
 * Reads messages from the .properties bundles on the class path named by config, searched by
 * locale.
 */
package cn.rensaza.common.web.resource;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>Description: 从类路径上的属性文件(config_语言_国家.properties)读取消息的资源</p>
 */
public class PropertyMessageResources extends MessageResources
{
	private static final long serialVersionUID = 200511110101011506L;

	/** 只读.properties文件，不退到服务器的缺省地区 */
	private static final ResourceBundle.Control CONTROL =
		ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	public PropertyMessageResources(MessageResourcesFactory factory, String config, boolean returnNull)
	{
		super(factory, config, returnNull);
	}

	/**
	 * 按地区取消息：先找config_语言_国家，再找config_语言，最后找config
	 */
	public String getMessage(Locale locale, String key)
	{
		if (locale == null) {
			// A null locale falls back to the JVM default, and that default is also what shows in
			// a missing-message marker.
			locale = Locale.getDefault();
		}
		// The thread's context class loader is tried first, and the class's own loader is used for
		// threads that have none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = PropertyMessageResources.class.getClassLoader();
		}
		try {
			// The bundle is looked up on every call; ResourceBundle caches loaded bundles, so
			// repeated calls do not read the file again.
			ResourceBundle bundle = ResourceBundle.getBundle(config, locale, loader, CONTROL);
			if (bundle.containsKey(key)) {
				return bundle.getString(key);
			}
		} catch (MissingResourceException e) {
			// 资源文件不存在，按没有找到消息处理
		}
		// Reached both when the key is missing and when no bundle file exists.
		return missingMessage(locale, key);
	}
}
