/*
 * Keeps one class-wide registry of function extensions, shared by every subclass. register stores
 * the receiving instance, and size and get walk the entries in registration order. Each concrete
 * class keeps at most one entry. Subclasses build DaoConfigFunction objects for a table through
 * newDaoFunction.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.context.DataBus;

import org.apache.log4j.Logger;

/**
 * 数据库扩展处理的配置定义
 *
 */
public abstract class FunctionExtension implements Plugin
{
	/** 日志对象 */
	protected static final Logger log = TxnLogger.getLogger(FunctionExtension.class.getName());
	
    /**
	 * 函数扩展数组的初始容量及每次扩容的增量
	 */
	private static final int CAPACITY = 20;
	
	/**
	 * 当前已经保存的函数扩展个数
	 */
	private static int size = 0;
	
	/**
	 * 实际保存函数扩展的地方
	 */
	private static FunctionExtension[] extension = new FunctionExtension[CAPACITY];
	
	/**
	 * 取得已经保持的函数扩展个数
	 *
	 * @return int
	 */
	public static int size()
	{
		return size;
	}
	
	/**
	 * 取指定位置的函数扩展
	 *
	 * @param index int
	 * @return FunctionExtension
	 */
	public static FunctionExtension get(int index)
	{
		// The index is checked against the array, not against size: slots from size up to the
		// capacity return null.
		return extension[index];
	}

	/**
	 * 增加一个函数扩展
	 *
	 * @param item FunctionExtension
	 */
	private void add(FunctionExtension item)
	{
		String n1;
		String n2;

		// 处理重名的函数扩展
        n1 = item.getClass().getName();
		// Classes are matched by fully qualified name; a match replaces that slot in place, so
		// size and order stay unchanged.
		for(int ii = 0; ii < size; ii++)
		{
	        n2 = extension[ii].getClass().getName();
			if(n2.compareTo(n1) == 0)
			{
				extension[ii] = item;
				return;
			}
		}

		int minCapacity = size + 1;
		int oldCapacity = extension.length;
		// Storing a 21st extension in the initial 20 slots creates a 40-slot array.
		if(minCapacity > oldCapacity)
		{
			Object oldData[] = extension;
			int newCapacity = (oldCapacity + CAPACITY);
			if(newCapacity < minCapacity)
			{
				newCapacity = minCapacity;
			}

			extension = new FunctionExtension[newCapacity];
			System.arraycopy(oldData, 0, extension, 0, size);
		}
		extension[size++] = item;
	}

    /**
     * 设置一个函数扩展
     *
     * @param name String
     * @param clazz Class
     */
	public void register(String name, Class clazz)
	{
		// The name and class arguments are ignored; the instance stores itself.
		this.add(this);
	}
	
	/**
	 * 增加一个扩展函数
	 *
	 * @param table DaoTable
	 * @param data DataBus
	 * @return DaoConfigFunction[]
	 * @throws TxnException
	 */
	public abstract DaoConfigFunction[] newDaoFunction(DaoTable table, DataBus data) throws TxnException;
}
