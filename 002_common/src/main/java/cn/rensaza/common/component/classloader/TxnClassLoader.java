package cn.rensaza.common.component.classloader;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * 加载定制类的类加载器
 * 通过loadClass加载，如果名称以cn.gwssi开始且不以cn.rensaza.common开始，首先加载自己的Class，并且不使用委托<br/>
 * 其他的名称通过委托加载<br/>
 * 
 */
public class TxnClassLoader extends ClassLoader {
    protected static Logger log = TxnLogger.getLogger(TxnClassLoader.class.getName());

    public TxnClassLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * @see java.lang.ClassLoader#loadClass(java.lang.String, boolean)
     */
    @Override
    public Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class clazz = null;

        //1.如果类名不是以cn.gwssi开始，或以cn.rensaza.common开始，
        //先在本地缓存中查找
        if (!name.startsWith("cn.rensaza") || name.startsWith("cn.rensaza.common")) {
            // Names outside cn.rensaza, and names under cn.rensaza.common, are checked in this
            // loader's own cache first; such classes normally come from the parent, so the cache
            // only holds what this loader defined itself.
            clazz = findLoadedClass(name);
            if (clazz != null) return clazz;        //已经加载过了
        }
        //2.类名以cn.gwssi开始且不是以cn.rensaza.common开始的
        //调用findClass()加载(不使用委托，自己加载)
        if (name.startsWith("cn.rensaza") && !name.startsWith("cn.rensaza.common")) {
            // Other cn.rensaza classes are always read and defined by this loader, never by the
            // parent first. This is what lets a customised class replace the same name on the
            // parent's path.
            try {
                clazz = findClass(name);    //不使用委托，自己加载
            } catch (ClassNotFoundException ex) //本地没有类文件，委托加载
            {
                clazz = null;
            } catch (LinkageError ex) //类已被定义过
            {
                // A LinkageError here means this loader already defined the name. That happens
                // because this path skips the cache check, so the existing Class is reused. If
                // none is found, clazz stays null and the parent is asked.
                clazz = findLoadedClass(name);    //重复加载，取已经加载过的
            }
        }
        //3.委托加载
        if (clazz == null) {
            try {
                // Delegation is the last step. It also covers cn.rensaza classes whose bytes could
                // not be found locally, such as classes in WEB-INF/lib jars.
                clazz = this.getParent().loadClass(name);
            } catch (ClassNotFoundException e) {
                log.error("加载类[" + name + "]时错误");
                throw e;
            }
        }

        // Resolution runs only after a class has been obtained by any of the three steps.
        if (resolve && clazz != null) resolveClass(clazz);
        if (clazz == null) throw new ClassNotFoundException("加载类[" + name + "]时错误");
        return clazz;
    }

    /**
     * @see java.lang.ClassLoader#loadClass(java.lang.String)
     */
    @Override
    public Class loadClass(String className) throws ClassNotFoundException {
        // The one-argument form always resolves, unlike the default ClassLoader behaviour, which
        // does not.
        return loadClass(className, true);
    }

    /**
     * Defines the class from the bytes found by loadClassData. A malformed class file is reported
     * as ClassNotFoundException so callers see a single failure type.
     */
    public Class findClass(String className) throws ClassNotFoundException {
        byte[] data = loadClassData(className);
        try {
            Class clazz = defineClass(className, data, 0, data.length);
            return clazz;
        } catch (ClassFormatError e) {
            log.error("类文件[" + className + "]格式错误");
            throw new ClassNotFoundException("类文件[" + className + "]格式错误", e);
        }
    }

    protected byte[] loadClassData(String clazzName) throws ClassNotFoundException {
        // For example, cn.rensaza.a.B becomes the resource "/cn/rensaza/a/B.class". The leading slash
        // makes the lookup absolute rather than relative to this class's package.
        String pathName = clazzName.replace('.', '/');
        String clazzFilename = "/" + pathName + ".class";
        // Bytes are located through the class that defined this loader, not through this loader
        // itself, which avoids recursing into loadClass.
        InputStream is = this.getClass().getResourceAsStream(clazzFilename);
        if (is == null) throw new ClassNotFoundException("类文件[" + clazzName + "]不存在");

        log.info("加载类[" + clazzFilename + "]");
        try {
            return FileUtil.readFile(is);
        } catch (TxnException e) {
            throw new ClassNotFoundException("加载类[" + clazzName + "]时错误", e);
        } finally {
            // The stream is closed whether or not the read succeeds.
            FileUtil.closeInputStream(is);
        }
    }
}
