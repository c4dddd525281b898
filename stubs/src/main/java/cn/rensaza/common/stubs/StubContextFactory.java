package cn.rensaza.common.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * <p>Description: 替身，代替EJB容器/应用服务器的JNDI(本机没有运行应用服务器)：
 * 作为java.naming.factory.initial使用，交出的上下文只支持lookup：
 * UserTransaction的两个名字(WebLogic、WebSphere)给出StubUserTransaction，
 * 其他名字按类路径上META-INF/ejb-jar.xml的ejb-name给出EJB的Home(StubEjbHome)。
 * PROVIDER_URL的主机不是本机时拒绝连接。</p>
 */
public class StubContextFactory implements InitialContextFactory, InvocationHandler
{
	/** 应用服务器启动时设置的RMI-IIOP代理，PortableRemoteObject.narrow使用它 */
	static
	{
		if (System.getProperty("javax.rmi.CORBA.PortableRemoteObjectClass") == null)
		{
			System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", StubRemoteObject.class.getName());
		}
	}

	public Context getInitialContext(Hashtable env) throws CommunicationException
	{
		String url = (String) env.get(Context.PROVIDER_URL);
		if (url != null && !isThisMachine(url))
		{
			throw new CommunicationException("连接被拒绝：" + url);
		}
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class }, this);
	}

	/** 地址的主机是本机的一个地址 */
	private static boolean isThisMachine(String url)
	{
		try
		{
			String host = new URI(url).getHost();
			return host != null && NetworkInterface.getByInetAddress(InetAddress.getByName(host)) != null;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Exception
	{
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class)
		{
			return method.invoke(this, args);
		}
		if (name.equals("lookup"))
		{
			String jndiName = args[0].toString();
			if (jndiName.equals("javax.transaction.UserTransaction") || jndiName.equals("java:comp/UserTransaction"))
			{
				return StubUserTransaction.INSTANCE;
			}
			Object home = StubEjbHome.lookup(jndiName);
			if (home == null)
			{
				throw new NameNotFoundException(jndiName);
			}
			return home;
		}
		if (name.equals("close"))
		{
			return null;
		}
		// Any Context method other than lookup and close throws OperationNotSupportedException
		// here, whereas an application server's JNDI context also serves bind, list, rename and
		// the other methods.
		throw new OperationNotSupportedException(name);
	}
}
