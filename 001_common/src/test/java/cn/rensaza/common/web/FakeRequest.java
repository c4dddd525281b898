/*
 * Provides an HttpServletRequest for tests without a servlet container. It uses a JDK dynamic
 * proxy whose handler answers the attribute and parameter calls from two maps. initWebConfig
 * registers the test transaction container and message resources that web code looks up under the
 * name test.
 */
package cn.rensaza.common.web;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.web.config.TxnContainers;
import cn.rensaza.common.web.resource.MessageResources;
import cn.rensaza.common.web.resource.MessageResourcesFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Description: 测试用的HttpServletRequest：属性和参数放在两个Map中，其他方法返回null</p>
 */
public class FakeRequest
{
	public static HttpServletRequest create(final Map<String, String[]> params)
	{
		// Attributes are kept per request. params is used by reference, so later changes by the
		// caller show through.
		final Map<String, Object> attrs = new HashMap<String, Object>();
		InvocationHandler handler = new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args)
			{
				// Dispatch is by method name only, so every overload with the same name takes the
				// same branch.
				String name = m.getName();
				if (name.equals("getAttribute")) return attrs.get(args[0]);
				if (name.equals("setAttribute")) return attrs.put((String)args[0], args[1]);
				if (name.equals("getParameterValues")) return params.get(args[0]);
				// Returns the first value of the parameter, or null when the name is absent.
				if (name.equals("getParameter")) return params.containsKey(args[0]) ? params.get(args[0])[0] : null;
				if (name.equals("getParameterNames")) return Collections.enumeration(params.keySet());
				// Every other method returns null. A method with a primitive return type would
				// therefore make the proxy throw NullPointerException when the result is unboxed.
				return null;
			}
		};
		return (HttpServletRequest)Proxy.newProxyInstance(FakeRequest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, handler);
	}

	/** 加入servlet类型的交易容器test和资源包test(web.messages)，不动系统缺省的配置 */
	public static void initWebConfig()
	{
		// The test container is added only if missing, so repeated calls do not add it twice.
		if (TxnContainers.getInstance().getContainer("test") == null) {
			DataBus container = new DataBus();
			container.setValue("name", "test");
			container.setValue("type", "servlet");
			TxnContainers.getInstance().addContainer(container);
		}
		// The resources are put under the key test on every call, replacing any earlier entry.
		MessageResources resources = MessageResourcesFactory.createFactory().createResources("web.messages");
		WebConfig.getInstance().getMessageResources().put("test", resources);
	}
}
