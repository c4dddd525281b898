package cn.rensaza.common.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>Description: 替身，代替EJB容器(本机没有运行EJB容器)：按线程类加载器上的META-INF/ejb-jar.xml，
 * 为ejb-name相同的session给出Home。Home的create生成ejb-class的实例并调用它的ejbCreate，
 * 交出的远程对象把远程接口的方法按名字和参数类型转给这个实例。
 * 调用都在本进程内，参数和结果按引用传递，不复制。</p>
 */
public class StubEjbHome implements InvocationHandler
{
	private Class beanClass = null;

	private StubEjbHome(Class beanClass)
	{
		this.beanClass = beanClass;
	}

	/**
	 * 没有描述文件或者没有这个ejb-name时返回null
	 */
	public static Object lookup(String ejbName) throws Exception
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader.getResource("META-INF/ejb-jar.xml");
		if (url == null)
		{
			return null;
		}
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(url.toString()).getElementsByTagName("session");
		for (int ii = 0; ii < list.getLength(); ii++)
		{
			Element session = (Element) list.item(ii);
			if (ejbName.equals(text(session, "ejb-name")))
			{
				StubEjbHome home = new StubEjbHome(loader.loadClass(text(session, "ejb-class")));
				return Proxy.newProxyInstance(loader, new Class[] { loader.loadClass(text(session, "home")) }, home);
			}
		}
		return null;
	}

	private static String text(Element parent, String tag)
	{
		return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/**
	 * Home只支持create，它的返回类型就是远程接口
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		if (method.getDeclaringClass() == Object.class)
		{
			return method.invoke(this, args);
		}
		if (!method.getName().equals("create"))
		{
			// Home methods other than create, such as remove or getEJBMetaData, throw here,
			// whereas an EJB container serves every EJBHome method.
			throw new RemoteException("替身不支持" + method.getName());
		}
		Object bean = beanClass.getConstructor().newInstance();
		call(bean, "ejbCreate", method.getParameterTypes(), args);
		Class remote = method.getReturnType();
		return Proxy.newProxyInstance(remote.getClassLoader(), new Class[] { remote }, new BeanObject(bean));
	}

	/**
	 * 调用Bean的公共方法，抛出方法本身的异常
	 */
	private static Object call(Object bean, String name, Class[] types, Object[] args) throws Throwable
	{
		try
		{
			return bean.getClass().getMethod(name, types).invoke(bean, args);
		}
		catch (InvocationTargetException ex)
		{
			throw ex.getCause();
		}
	}

	/**
	 * 远程对象：EJBObject的remove调用ejbRemove，EJBObject的其他方法不支持，业务方法转给Bean
	 */
	private static class BeanObject implements InvocationHandler
	{
		private Object bean = null;

		BeanObject(Object bean)
		{
			this.bean = bean;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			String owner = method.getDeclaringClass().getName();
			if (owner.equals("java.lang.Object"))
			{
				return method.invoke(this, args);
			}
			if (owner.equals("javax.ejb.EJBObject"))
			{
				if (method.getName().equals("remove"))
				{
					return call(bean, "ejbRemove", new Class[0], null);
				}
				// Of the EJBObject methods only remove is served; a container also answers
				// getEJBHome, getPrimaryKey, getHandle and isIdentical.
				throw new RemoteException("替身不支持" + method.getName());
			}
			return call(bean, method.getName(), method.getParameterTypes(), args);
		}
	}
}
