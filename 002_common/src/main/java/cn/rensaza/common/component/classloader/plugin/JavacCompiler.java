/*
 * Compiles business classes at runtime with the JDK system compiler. A class name is mapped to its
 * .java file under the configured source path and compiled into WEB-INF/classes, with that
 * directory first on the class path. The class files produced for a class can then be listed.
 * compileRuntimeClass wraps compileJavaBean so that callers loading classes receive a
 * ClassNotFoundException, and compiler messages are captured in memory and placed in the thrown
 * exception text.
 */
package cn.rensaza.common.component.classloader.plugin;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.classloader.Compiler;
import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * <p>Description: 编译器插件，用JDK的javax.tools编译业务类</p>
 * 源文件在源程序目录(Config.getSourcePath)下，类文件输出到WEB-INF/classes，TxnClassFactory从那里加载
 */
public class JavacCompiler extends Compiler {

	public String getSourceFileName(String className) {
		// Returns null when no source path is configured. The path is joined directly, so it must
		// end with a separator. Example: a.b.C$D maps to path + a/b/C.java.
		String path = Config.getInstance().getSourcePath();
		if (path == null) {
			return null;
		}
		// 内部类在外部类的源文件中
		int ptr = className.indexOf('$');
		if (ptr > 0) {
			className = className.substring(0, ptr);
		}
		return path + className.replace('.', '/') + ".java";
	}

	public void compileRuntimeClass(String className) throws ClassNotFoundException {
		try {
			compileJavaBean(className);
		} catch (TxnException e) {
			// Keeps the compile failure as the cause so class-loading callers can still see why it
			// failed.
			throw new ClassNotFoundException("编译类[" + className + "]时错误", e);
		}
	}

	public void compileJavaBean(String className) throws TxnException {
		String sourceFile = getSourceFileName(className);
		// A missing source path and a missing file both end here; in the first case the message
		// shows null as the file name.
		if (sourceFile == null || !new File(sourceFile).isFile()) {
			throw new TxnErrorException(ErrorConstant.FILE_NOTEXIST, "类[" + className + "]的源文件[" + sourceFile + "]不存在");
		}
		String classPath = getClassPath();
		// The output directory is created before compiling so the -d target exists.
		FileUtil.createPath(classPath);
		String libPath = Config.getLibPath();
		if (libPath == null) {
			// Without a configured lib path, the JVM's own class path is used. It gets a leading
			// path separator so that classPath + libPath below forms a valid path list.
			libPath = File.pathSeparator + System.getProperty("java.class.path");
		}
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// getSystemJavaCompiler returns null on a runtime without the compiler tools, hence this
		// check.
		if (javac == null) {
			throw new TxnErrorException(ErrorConstant.JAVA_COMPILE_EXCEPTION, "运行环境中没有JAVA编译器");
		}
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		log.info("编译类[" + className + "]：" + sourceFile);
		// Normal and error output share one buffer. The output directory leads the class path so
		// classes already compiled there resolve, and -sourcepath lets javac find other sources
		// the file refers to.
		int ret = javac.run(null, err, err, "-nowarn", "-encoding", TxnConstants.CHARSET_NAME,
				"-d", classPath, "-classpath", classPath + libPath,
				"-sourcepath", Config.getInstance().getSourcePath(), sourceFile);
		// A nonzero return code means the compile failed; the captured compiler messages become
		// part of the exception text.
		if (ret != 0) {
			throw new TxnErrorException(ErrorConstant.JAVA_COMPILE_EXCEPTION, "编译类[" + className + "]时错误:" + err.toString());
		}
	}

	/**
	 * 类和它的内部类的类文件
	 */
	public String[] getDepandClassFile(String className) {
		// Returns null when the classes directory is unknown or the package directory cannot be
		// listed.
		String classPath;
		try {
			classPath = getClassPath();
		} catch (TxnException e) {
			return null;
		}
		String pathName = classPath + className.replace('.', '/');
		int ptr = pathName.lastIndexOf('/');
		// Example: a.b.C gives the directory classes/a/b and the name C. The filter then accepts
		// C.class, C$1.class and C$Inner.class, but not CX.class.
		final String name = pathName.substring(ptr + 1);
		File dir = new File(pathName.substring(0, ptr));
		String[] list = dir.list(new FilenameFilter() {
			public boolean accept(File path, String fileName) {
				return fileName.equals(name + ".class") || fileName.startsWith(name + "$") && fileName.endsWith(".class");
			}
		});
		if (list == null) {
			return null;
		}
		for (int ii = 0; ii < list.length; ii++) {
			// Each bare file name becomes a full path joined with a slash.
			list[ii] = dir.getPath() + "/" + list[ii];
		}
		return list;
	}

	/**
	 * 类文件目录：WEB-INF/classes，TomcatClassLoader和TxnClassInfo都从这里取类文件
	 */
	private String getClassPath() throws TxnException {
		String path = FileUtil.getFullName("/WEB-INF/classes/");
		if (path == null) {
			throw new TxnErrorException(ErrorConstant.FILE_PATH_NOTFOUND, "没有WEB-INF/classes目录");
		}
		return path;
	}
}
