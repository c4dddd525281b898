/*
 * Registers three DemoHandler instances when the module starts. Two go to FreezeMain, named
 * demo-public and demo-private, and one goes to LogService, named demo-log.
 */
package cn.rensaza.demo;

import cn.rensaza.common.component.module.InitModule;
import cn.rensaza.common.web.channel.FreezeMain;
import cn.rensaza.common.web.console.trace.LogService;

/**
 * <p>Description: 测试模块的初始化：注册用户处理函数</p>
 */
public class DemoInit implements InitModule
{
	public void initModule()
	{
		FreezeMain.registerServlet(new DemoHandler("demo-public", true));
		FreezeMain.registerServlet(new DemoHandler("demo-private", false));
		LogService.registerServlet(new DemoHandler("demo-log", true));
	}
}
