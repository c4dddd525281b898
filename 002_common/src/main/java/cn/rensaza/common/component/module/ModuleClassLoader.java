/*
 * A class loader that defines module classes from in-memory bytes held by the ModuleConfig
 * singleton, not from the class path. loadAllClasses defines every listed class and records each
 * in loadedClass. checkInterface sorts those that implement Plugin or InitModule into their own
 * maps, which are then passed to a ModuleRegister. findClass serves the same byte map on demand,
 * so a module class that another module class needs is defined through this loader. release clears
 * static state and drops all three maps when a newer loader replaces this one.
 */
package cn.rensaza.common.component.module;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class ModuleClassLoader extends ClassLoader {
	protected static Logger log = TxnLogger.getLogger(ModuleClassLoader.class.getName());
	/**
	 * Every class this loader has defined, keyed by name; ModuleConfig.findClass reads it through
	 * getLoadedClass.
	 */
	private HashMap loadedClass = new HashMap();
	/**
	 * Subsets of loadedClass filled by checkInterface, keyed by class name: classes that implement
	 * Plugin, and classes that implement InitModule.
	 */
	private HashMap plugins = new HashMap();
	private HashMap initClasses = new HashMap();
	public ModuleClassLoader(ClassLoader parent)
	{
		super(parent);
	}
	/**
	 * After this call the maps are null, so the loader can no longer serve lookups or define
	 * classes.
	 */
	public void release()
	{
			releaseLoadedClazz(loadedClass);
			loadedClass = null;
			releaseLoadedClazz(plugins);
			plugins = null;
			releaseLoadedClazz(initClasses);
			initClasses = null;
	}
	private void releaseLoadedClazz(HashMap clazzMap)
	{
		Iterator keys = clazzMap.keySet().iterator();
		
		while(keys.hasNext())
			{
			String clazzName = (String)keys.next();
			Class clazz = (Class)clazzMap.get(clazzName);
			releaseStaticField(clazz);
			}
		
		clazzMap.clear();
	}
	/**
	 * Sets every static, non-final field declared by the class to null, and opens non-public ones
	 * first. Any failure is ignored, including the IllegalArgumentException raised for a primitive
	 * field such as a static int.
	 */
	private void releaseStaticField(Class clazz)
	{
		Field[] fields = clazz.getDeclaredFields();
		if (fields == null)
		{
			return;
		}
		for (int index = 0; index < fields.length; index++)
		{
			int mod = fields[index].getModifiers();
			if (Modifier.isStatic(mod) && !Modifier.isFinal(mod))
			{
				try
				{
					if (!Modifier.isPublic(mod))
					{
						fields[index].setAccessible(true);
					}
					fields[index].set(null, null);
				} catch (Throwable e)
				{
				}
			}
		}
	}
	public void loadAllClasses(ModuleRegister register)throws TxnException
	{
		// Iteration over the HashMap has no fixed order, so classes are not defined in any set
		// sequence.
		ModuleConfig config=ModuleConfig.getInstance();
		
		HashMap clazzList=config.getClazzList();
		Iterator keys=clazzList.keySet().iterator();
		while(keys.hasNext())
			{
				String clazzName=(String)keys.next();
				// A class may already have been defined through findClass while defining another
				// class that needs it. Defining the same name twice in one loader raises a
				// LinkageError, which resolveClass would wrap as a TxnErrorException.
				Class clazz=(Class)loadedClass.get(clazzName);
				if(clazz==null)
					{
						ModuleDataFile data=(ModuleDataFile)clazzList.get(clazzName);
						clazz=resolveClass(clazzName,data.getData());
					}
			}
		
		//注册插件
		keys=plugins.keySet().iterator();
		while(keys.hasNext())
			{
			String clazzName=(String)keys.next();
			Class clazz=(Class)plugins.get(clazzName);
			register.registerClass(clazzName,clazz);
			}
		//初启始化接口实现类
		keys=initClasses.keySet().iterator();
		while(keys.hasNext())
			{
			String clazzName=(String)keys.next();
			Class clazz=(Class)initClasses.get(clazzName);
			register.initModule(clazzName,clazz);
			}
	}

	/**
	 * Returns null without recording anything when a class it depends on cannot be found. Any
	 * other failure is rethrown as TxnErrorException with code 101009.
	 */
	private Class resolveClass(String className, byte[] raw)throws TxnException
	{
		Class clazz;
		try
		{
			clazz = defineClass(className, raw, 0, raw.length);
		}
		catch (NoClassDefFoundError e)
		{
			log.error("不能加载接口["	+ className + "]，模块可能不能正常运行",e);
			return null;
		}
		catch (Throwable e)
		{
			throw new TxnErrorException("101009:加载类时错误","加载类[" + className + "]时错误",e);
		}
		
		loadedClass.put(className, clazz);
		checkInterface(clazz);

		return clazz;
	}
	private static Class pluginClass=null;
	private static Class initModuleClass=null;
	/**
	 * Walks from the class up through its superclasses and looks only at the interfaces each one
	 * declares directly. The class goes into one map only: the first matching interface, in
	 * declaration order, decides which. Names are compared rather than Class objects, so an
	 * interface loaded by a different loader still matches.
	 */
	private void checkInterface(Class startClass)
		{
		Class clazz=startClass;
		while(true)
			{
			if(clazz==null)break;
			Class []iface=clazz.getInterfaces();
			if(iface==null){clazz=clazz.getSuperclass();continue;}
			for(int i=0;i<iface.length;i++)
				{
				String interfaceName=iface[i].getName();
				if(interfaceName.compareTo(cn.rensaza.common.component.plugin.Plugin.class.getName())==0)
					{
					plugins.put(startClass.getName(),startClass);
					return;
					}
				else if(interfaceName.compareTo(InitModule.class.getName())==0)
				{
					initClasses.put(startClass.getName(),startClass);
					return;
					}
				}
			clazz=clazz.getSuperclass();
			}
		}
	/**
	 * Called by loadClass after the parent loader fails to find the class. It returns a class
	 * already defined here, or defines one from the config's bytes. A TxnException or a null
	 * result both end as ClassNotFoundException.
	 */
	protected Class findClass(String className)throws ClassNotFoundException
		{
		Class clazz=(Class)loadedClass.get(className);
		if(clazz==null)
			{
			ModuleConfig config=ModuleConfig.getInstance();
			HashMap clazzList=config.getClazzList();
			ModuleDataFile data=(ModuleDataFile)clazzList.get(className);
			if(data!=null)
				{
					try
					{
						clazz=resolveClass(className, data.getData());
					} catch (TxnException e)
					{
						clazz=null;
					}
				}
			if(clazz==null)
				{
					throw new ClassNotFoundException("没有找到类："+className);
				}
			}
		return clazz;
		}
	/**
	 * @return Returns the loadedClass.
	 */
	public HashMap getLoadedClass()
	{
		return loadedClass;
	}
}
