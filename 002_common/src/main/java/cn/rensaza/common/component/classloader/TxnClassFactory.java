/*
 * A single shared factory that turns class names into Class objects and instances. findClass tries
 * ModuleConfig first, then a cache of TxnClassInfo keyed by class name, then a class loader chosen
 * from the caller's object, with an optional fallback class. Only classes loaded through the
 * factory's own loader are cached. When a cached class file has changed, init drops the whole
 * cache and builds a fresh loader, so classes that depend on it load again as well. getObjectEx
 * and getObject build instances through the no-argument constructor.
 */
package cn.rensaza.common.component.classloader;

import cn.rensaza.common.component.Config;
import java.util.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.module.ModuleConfig;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * <p>Title: 事务处理类的创建工厂</p>
 */
public class TxnClassFactory {
	
	protected static Logger log = TxnLogger.getLogger(TxnClassFactory.class.getName());
	
	//唯一的事务处理类创建工厂
	private static TxnClassFactory factory = new TxnClassFactory();
	
	//事务处理类的类装载器
	private TxnClassLoader classLoader = null;
	
	//事务处理类存储器
	private ConcurrentHashMap objects = null;
	
	/**
	 * 构造函数
	 */
	public TxnClassFactory() {
		// The static factory field runs this once when the class initialises, which creates the
		// cache and the first loader.
		init();
	}
	
	/**
	 * 初始化工厂
	 */
	protected synchronized void init() {
		// Static non-final fields of every class the factory's loader defined are cleared before
		// the cache is dropped, so the old class versions can be collected.
		if(objects != null) {
			//释放已有的对象
			String clazzName;
			TxnClassInfo clazz;
			// Each cached entry is visited before the map is cleared, so its static fields can be
			// nulled first.
			Iterator keys = objects.keySet().iterator();
			while(keys.hasNext()) {
				clazzName = (String)keys.next();
				clazz = (TxnClassInfo)objects.get(clazzName);
				// Classes the parent loaded are shared by the whole application and stay as they are.
				if(clazz.getClazz() != null && clazz.getClazz().getClassLoader() instanceof TxnClassLoader) {
					clazz.releaseStaticField();
				}
			}
			objects.clear();
			
			System.gc();
		}
		
		// A fresh map with room for 512 entries replaces the cache, and a new loader replaces the
		// old one, so later lookups cannot reach classes from the old loader.
		objects = new ConcurrentHashMap(512,0.75f);
		//服务器类型为0时使用Tomcat的类装载器
		if(Config.getAppServerType() == 0) {
			// Server type 0 selects the Tomcat file-based loader; any other value uses a plain
			// TxnClassLoader. In both cases the parent is this factory's own loader.
			classLoader = new TomcatClassLoader(this.getClass().getClassLoader());
		}else {
			classLoader = new TxnClassLoader(this.getClass().getClassLoader());
		}
	}
	
	/**
	 * 取得实例
	 */
	public static TxnClassFactory getInstance() {
		return factory;
	}
	
	/**
	 * 取得类型加载器
	 */
	public static TxnClassLoader getClassLoader() {
		return factory.classLoader;
	}
	
	/**
	 * 找到指定的类型
	 * 如果已经加载过该类，就直接返回
	 * 如果没有加载过
	 * 	1.如果在可执行包中，就从可执行包中装载，无论装载器为那个
	 * 	2.如果不可执行包，使用指定的类装载器，如果出现异常，表明没有找到
	 *  3.如果没有该类，试试是否有标准库，如果有，就使用标准库
	 * 	4.如果是使用自己的类装载器装载的，需要更新缓存
	 */
	public Class findClass(Object parent,String className,String defaultClass) throws TxnException {
		// Any Throwable from the module lookup, including not found, falls through to the cache
		// and loader path.
		try {
			//首先查找是否在可执行包中
			//如果在可执行包中，就直接返回
			return ModuleConfig.getInstance().findClass(className);
		}catch(java.lang.Throwable e) {}
		
			//从缓存中取出该类型
			java.lang.Class cls = null;
			TxnClassInfo info = (TxnClassInfo)objects.get(className);
			
			// When a change is detected, cls stays null, so the class is loaded again below,
			// through the fresh loader if init ran.
			if(info != null) {
				//检查该类是否已经发生改变
				if(!info.checkClassTime()) {
					//如果没有改变
					cls = info.getClazz();
				}else {
					//因为其它的类可能已经引用了该类，为了保证该类被更新后不影响其它的类
					//必须重新装载所有的类
					synchronized(this) {
						// The identity check under the lock makes threads that saw the same stale
						// entry reset only once. Once init has replaced the map, the entry no
						// longer matches and the reset is skipped.
						if(objects.get(className) == info)
							init();
					}
				}
			}else {
				// A name seen for the first time gets new tracking info. It is stored only if the
				// class is loaded by the factory's loader.
				info = new TxnClassInfo(className);
			}
			
			if(cls != null)
				return cls;
		
		//确定使用的类装载器
		ClassLoader loader = parent.getClass().getClassLoader();
		// Classes whose caller came from a TxnClassLoader load through that same loader. Otherwise
		// the factory's current loader is used.
		if(!(loader instanceof TxnClassLoader))
			loader = classLoader;
		
		try {
			cls = loader.loadClass(className);
		}catch(java.lang.ClassNotFoundException e) {
			//如果没有指定默认类,就出现异常
			if(defaultClass == null)
				throw new TxnErrorException("101001:业务组件不存在","类文件[" + className + "]没有找到",e);
			
			//装载默认类
			try {
				System.out.println("正常提示：没有找到类["+className+"],使用标准库代替");
				// The fallback class is tried with the same loader. If it is also missing, the
				// error carries the original exception.
				cls = loader.loadClass(defaultClass);
			}catch(java.lang.ClassNotFoundException de) {
				throw new TxnErrorException("101001:业务组件不存在","类文件[" + className + "]没有找到",e);
			}
		}
		
		//正常装载，就缓存该类
		if(loader.equals(classLoader)) {
			// setClazz records the load time and the file time that later change checks compare
			// against.
			info.setClazz(cls);
			objects.put(className,info);
		}
		
		return cls;
	}
	
	/**
	 * 生成指定名称的类的实例
	 */
	public Object getObjectEx(Object parent,String className, String defaultClass) throws TxnException {
		Class cls = findClass(parent,className,defaultClass);
		
		// Class.newInstance needs an accessible no-argument constructor. Any failure is wrapped
		// with code 101004.
		try {
			//生成类对应的实例，抛出异常
			return cls.newInstance();
		}catch(Exception e) {
			throw new TxnErrorException("101004:加载业务组件时错误","生成类["+className+"]的实例时错误",e);
		}
	}
	
	/**
	 * 生成指定名称的类的实例
	 */
	public Object getObject(Object parent,String className) throws TxnException {
		// Passes no fallback class, so a missing class raises TxnErrorException 101001.
		return getObjectEx(parent,className,null);
	}

}
