/*
 * Reads raw class bytes for the Tomcat server type from the WEB-INF/classes directory under
 * Config's root path. The dotted class name is mapped to a .class file path. Any failure is
 * reported as ClassNotFoundException, and the stream is closed after reading.
 */
package cn.rensaza.common.component.classloader;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * <p>Title: Tomcat的类装载器</p>
 */
public class TomcatClassLoader extends TxnClassLoader{
	/**
	 * 构造函数
	 */
	public TomcatClassLoader(ClassLoader parent) {
		super(parent);
	}
	
	/**
	 * 装载指定名称的类
	 */
	protected  byte[] loadClassData(String clazzName) throws java.lang.ClassNotFoundException {
		//首先测试文件是否存在
		String pathName = clazzName.replace('.', '/'); 
		// For example, a.b.C becomes <root>/WEB-INF/classes/a/b/C.class.
		String clazzFilename = Config.getRootPath() + "/WEB-INF/classes/"  + pathName + ".class";
		
		InputStream is = null;
		// Any failure to open the file leaves is null, which becomes ClassNotFoundException below.
		try {
			is = new FileInputStream(clazzFilename);
		}catch(Exception e) {}
		if(is == null) {
			throw new java.lang.ClassNotFoundException("类文件["+clazzName + "]不存在");
		}
		log.info("加载类[" + clazzFilename + "]");
		// A read failure is wrapped with the class name. The finally block closes the stream on
		// both the success and the failure path.
		try {
			//读入文件的内容
			return FileUtil.readFile(is);
		}catch(TxnException e) {
			throw new java.lang.ClassNotFoundException("加载类[" + clazzName + "]时错误",e);
		}finally{
			FileUtil.closeInputStream(is);
		}
	}
}
