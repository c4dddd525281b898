/*
 * Tracks one cached class and the timestamps used to notice when its .class file changes on disk.
 * The constructor builds a file path only for names under the application's own package prefix but
 * outside its common package, and only when a root path is set. A class without a path is never
 * reported as changed once loaded. setClazz stamps the load and file times, checkClassTime
 * compares them at most once per configured period, and releaseStaticField nulls static state when
 * the factory resets.
 */
package cn.rensaza.common.component.classloader;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.logger.TxnLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * <p>Title: 事务处理中使用的类的注册信息</p>
 */
public class TxnClassInfo {
	
	protected static Logger log = TxnLogger.getLogger(TxnClassInfo.class.getName());
	
	//类的名称
	private String className = null;
	
	//类文件的位置
	private String classFile = null;
	
	//类文件的装载时间和修改时间
	private long loadTime = 0;
	private long classTime = 0;
	
	//类的实例
	private Class clazz = null;
	
	/**
	 * 构造函数
	 */
	public TxnClassInfo(String className) {
		this.className = className;

		String rootPath = Config.getRootPath();
		
		//目前只支持cn.rensaza.名称的包
		if(className.startsWith("cn.rensaza") && !className.startsWith("cn.rensaza.common") && rootPath != null && rootPath.length() != 0) {
			//将类型的名称换成路径
			String pathName = className.replace('.', '/'); 
			classFile = rootPath + "/WEB-INF/classes/"  + pathName + ".class";
		}else {
			classFile = null;
		}
	}
	
	/**
	 * 检查类文件是否发生变化
	 */
	public boolean checkClassTime() {		
		//如果没有加载类，则认为已经改变
		if(clazz == null) {
			// A class that is not yet loaded counts as changed, so the caller loads it.
			loadTime = 0;
			classTime = 0;
			return true;
		}
		
		if(classFile == null)
			return false;
		
		//因为修改文件的次数无法严格要求，为了提高检查效率，允许间隔检查
		Calendar cal = Calendar.getInstance();
		long curTime = cal.getTimeInMillis();
		// With a period of 5000 ms, a check 3000 ms after the last load or check returns false
		// without touching the disk.
		if(curTime - loadTime < Config.getCheckModifyPeriod()) {
			return false;
		}
		
		//文件存在的前提下，比较文件的修改时间和装载时间
		//如果修改时间大于装载时间，表明该类已经修改过
		File cFile = new File(classFile);
		// A missing file counts as unchanged. On a change, the class reference is cleared as well,
		// so later calls keep returning true until setClazz runs again.
		if(cFile.exists() && cFile.lastModified() > classTime) {
			log.info("重新加载文件["+classFile+"]");
			loadTime = 0;
			classTime = 0;
			clazz = null;
			return true;
		}else {
			// An unchanged result moves the window forward, so the next disk check waits another
			// full period.
			loadTime = curTime;
			return false;
		}
	}

	
	
	public String getClassFile() {
		return classFile;
	}
	public void setClassFile(String classFile) {
		this.classFile = classFile;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public long getClassTime() {
		return classTime;
	}
	public void setClassTime(long classTime) {
		this.classTime = classTime;
	}
	public Class getClazz() {
		return clazz;
	}
	public void setClazz(Class clazz) {
		this.clazz = clazz;
		if(clazz == null) return;
		
		//用系统的时间来作为类的装载时间
		Calendar cal = Calendar.getInstance();
		loadTime = cal.getTimeInMillis();

		if(classFile == null) {
			// Without a file, the file time simply mirrors the load time, because checkClassTime
			// returns false before it compares times.
			classTime = loadTime;
		}else {
			File cFile = new File(classFile);
			if(cFile.exists()) {
				classTime = cFile.lastModified();
			}else {
				// If the file is missing, a time of 0 means any file that appears later with a
				// positive modified time triggers a reload.
				classTime = 0;
			}
		}
	}

	public long getLoadTime() {
		return loadTime;
	}

	public void setLoadTime(long loadTime) {
		this.loadTime = loadTime;
	}
	
	/**
	 * 释放类中的使用资源
	 */
	protected void releaseStaticField() {
		if(clazz == null) return;
		
		// getDeclaredFields returns only this class's own fields, so inherited static fields are
		// left alone.
		Field[] fields = clazz.getDeclaredFields();
		if(fields == null) return;
		
		for(int ii=0; ii < fields.length; ii++) {
			//只处理static类型的字段
			int mod = fields[ii].getModifiers();
			// Only static fields that are not final are cleared. Setting a primitive field to null
			// throws, and that exception is ignored.
			if(Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
				//只处理非final类型的字段
				try {
					//如果不是公有字段，必须设置可访问掩码
					if(!Modifier.isPublic(mod))
						fields[ii].setAccessible(true);

					//给字段赋予null值，回收占用的内存
					fields[ii].set(null,null);
				}catch(Throwable e) {
					//有的字段无法清除，例如基础数据类，忽略异常，继续释放其它的字段
				}
			}
		}
	}

}
