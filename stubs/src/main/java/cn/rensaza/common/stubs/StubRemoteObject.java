package cn.rensaza.common.stubs;

import java.rmi.Remote;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

/**
 * <p>Description: 替身，代替应用服务器的RMI-IIOP实现(本机没有ORB)：StubContextFactory把它设为
 * javax.rmi.PortableRemoteObject的代理。替身交出的对象都在本进程内，narrow只检查类型，不生成存根。</p>
 */
public class StubRemoteObject implements PortableRemoteObjectDelegate
{
	public Object narrow(Object obj, Class narrowTo)
	{
		if (!narrowTo.isInstance(obj))
		{
			throw new ClassCastException(obj + "不是" + narrowTo.getName());
		}
		return obj;
	}

	public void exportObject(Remote obj)
	{
	}

	/**
	 * Returns the object itself; RMI-IIOP returns a generated stub.
	 */
	public Remote toStub(Remote obj)
	{
		return obj;
	}

	public void unexportObject(Remote obj)
	{
	}

	public void connect(Remote target, Remote source)
	{
	}
}
