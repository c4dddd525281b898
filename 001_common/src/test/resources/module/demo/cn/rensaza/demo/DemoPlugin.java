/*
 * A plugin that ignores the name it is given and registers the passed class in the shared
 * PluginCollection under the key demo.plugin.
 */
package cn.rensaza.demo;

import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;

/**
 * <p>Description: 测试模块的插件，注册在demo.plugin下</p>
 */
public class DemoPlugin implements Plugin
{
	public void register(String name, Class cls)
	{
		PluginCollection.getInstance().register("demo.plugin", cls);
	}
}
