/*
 * Holds the framework's process-wide settings in one eagerly created instance. At class load the
 * constructor finds the web root from where the classpath resource /modules sits and builds a
 * library path from it, and a static block reads JNDI system properties to pick the
 * application-server type and the JTA flag. Startup code then passes parsed sections through
 * setControllerConfig, setCvsConfig, setJdbcConfig and setJtaConfig. Their path setters turn
 * backslashes into forward slashes and add a trailing slash. The reload period, ready flag, server
 * type and JTA flag are static, so every caller shares them whatever the instance.
 */
package cn.rensaza.common.component;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.io.Serializable;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * <p>Description: 框架配置类</p>
 */

public class Config implements Serializable
{
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 200611110101001001L;
	
	protected static Logger log = TxnLogger.getLogger(Config.class.getName());
	
	//JNDI KEY
	public static final String TOMCAT_JNDI_FACTORY = "org.apache.naming.java.javaURLContextFactory";
	/**
	 * getNamingFactory repeats these literals instead of using the constants, so changing a
	 * constant here does not change what that method returns.
	 */
	public static final String WEBSPHERE_JNDI_FACTORY = "com.ibm.websphere.naming.WsnInitialContextFactory";
	public static final String WEBLOGIC_JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";

	//应用服务器类型
	public static final int APACHE_TOMCAT = 0;
	/**
	 * These codes are what prepareServerType returns and what getAppServerType reports; a
	 * different value only ever comes from that detection.
	 */
	public static final int IBM_WEBSPEHRE = 1;
	public static final int BEA_WEBLOGIC = 2;

	/**
	 * Static initialisers run in textual order, so this default is still in place while the
	 * singleton below is built; the static block replaces it afterwards.
	 */
	private static int appServerType = APACHE_TOMCAT;

	//JTA事务支持标识
	private static boolean supportJAT = false;

	//启动方式 - 生产模式
	public static final int RUNTIME_MODE = 1;
	//启动方式 - 开发模式
	public static final int DEVELOPMENT_MODE = 0;
	//开发模式检查间隔
	public static final long DEVELOPMENT_RELOAD_TIME = 3 * 1000L;
	//生产模式检查间隔
	public static final long RUNTIME_RELOAD_TIME = 3*60 * 1000L;

	//成员变量：
	//是否已完成预处理
	private static boolean ready = false;
	//启动方式
	private int startMode = RUNTIME_MODE;
	//热加载检查间隔，开发模式下为3秒，生产模式下为3分钟
	private static long checkModifyPeriod = RUNTIME_RELOAD_TIME;
	//服务器地址，供CVS使用
	private String serverUrl = null;
	//源程序存放根路径，供CVS使用
	private String sourcePath = null;
	//CVS存放根路径，供CVS使用
	private String cvsPath = null;
	//项目发布路径，供CVS使用
	private String projectPath = null;
	//文件上传目录，供Controller使用
	private String uploadFilePath = getTempPath() + "upload.temp/";
	//文件下载目录，供Controller使用
	private String downloadFilePath = getTempPath() + "download.temp/";
	//资源文件目录，供Controller使用
	private String resourcePath = "/WEB-INF/online/";
	//资源同步下载目录列表，供Controller使用
	private String syncPathList = "/script,/img,/WEB-INF/lib,/WEB-INF/classes/modules";
	//JTA事务相关配置参数
	private String jtaProvider = null;
	/**
	 * Filled by setJtaConfig only when jta-flag is exactly "true" and JTA is still supported;
	 * otherwise the provider, username and password stay null.
	 */
	private String jtaUsername = null;
	private String jtaPassword = null;
	//分布式事务数据源配置参数
	private DataBus[] jdbcConfig = null;
	
	//成员变量
	//单例
	private static Config instance = new Config();

	//JAVA库文件路径
	private String libPath = null;
	//根路径
	private String rootPath = null;

	//判断应用服务器类型并设置JTA支持标识
	static
	{
		// Only the two non-default server types enable JTA; an unset or unmatched naming property
		// leaves it off.
		appServerType = prepareServerType();
		if (appServerType == IBM_WEBSPEHRE)
			supportJAT = true;
		else if (appServerType == BEA_WEBLOGIC)
			supportJAT = true;
		else
			supportJAT = false;
	}

	public static Config getInstance()
	{
		return instance;
	}

	//构造方法
	private Config()
	{
		// The root path must be found first because prepareLibPath appends /WEB-INF/lib/ to it; if
		// it is null, prepareLibPath searches again and returns null.
		rootPath = prepareRootPath();
		libPath = prepareLibPath(rootPath);
	}

	//设置框架启动方式
	public void setStartMode(String startMode)
	{
		// A null or empty value keeps the current mode and period, so a missing start-mode entry
		// changes nothing.
		if ( (startMode == null) || (startMode.length() == 0))
			return;

		//开发方式:test;runtime
		if ( (startMode.compareTo("test") == 0) || (startMode.compareTo("deve") == 0) ||
			(startMode.compareTo("development") == 0) ||
			(startMode.compareTo("develop") == 0))
			this.startMode = DEVELOPMENT_MODE;
		else
			this.startMode = RUNTIME_MODE;

		// The period is static, so this changes the reload interval for every caller: "deve" gives
		// 3000 ms, while "runtime" or any unknown word gives 180000 ms.
		if (this.startMode == DEVELOPMENT_MODE)
			checkModifyPeriod = DEVELOPMENT_RELOAD_TIME;
		else
			checkModifyPeriod = RUNTIME_RELOAD_TIME;
	}

	//是否测试模式
	public boolean isDevelopMode()
	{
		// Development mode counts only when a web root was found; with start-mode "test" but no
		// WEB-INF layout on the classpath this returns false.
		if (startMode == DEVELOPMENT_MODE && getRootPath() != null)
			return true;
		else
			return false;
	}

	//是否生产模式
	public boolean isRuntimeMode()
	{
		// This is the exact negation of isDevelopMode, so exactly one of the two is true at any
		// time.
		if (startMode == DEVELOPMENT_MODE && getRootPath() != null)
			return false;
		else
			return true;
	}

	//获取热加载时间间隔 - 测试模式下为3秒,生产模式下为3分钟
	public static long getCheckModifyPeriod()
	{
		return checkModifyPeriod;
	}

	//设置热加载时间间隔
	public static void setCheckModifyPeriod(long checkModifyPeriod)
	{
		// The value holds only until the next setStartMode call, which sets it again from the
		// mode.
		Config.checkModifyPeriod = checkModifyPeriod;
	}

	//获取是否已完成预处理标志
	public static boolean isReady()
	{
		return ready;
	}

	//设置是否已完成预处理标志
	public static void setReady(boolean ready)
	{
		Config.ready = ready;
	}

	//返回CVS服务器URL
	public String getServerUrl()
	{
		return serverUrl;
	}

	//设置CVS服务器URL
	public void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}

	//返回CVS电子协同目录
	public String getSourcePath()
	{
		// Without a root path the stored value is returned as is, and any $HOME prefix is left
		// unexpanded.
		if ( (getRootPath() == null) || (getRootPath().length() == 0))
			return sourcePath;
		// For example, root /app/web and src-path $HOME/src/ give /app/web/src/, because
		// substring(5) drops the five characters of $HOME.
		if ( (sourcePath == null) || (sourcePath.length() == 0))
			return null;

		//替换为电子协同所在目录
		if (sourcePath.startsWith("$HOME"))
			return getRootPath() + sourcePath.substring(5);
		else
			return sourcePath;
	}

	//设置CVS电子协同目录
	public void setSourcePath(String sourcePath)
	{
		if (sourcePath != null)
		{
			// For example, "a\b" is stored as "a/b/"; null skips normalisation and is stored as
			// null.
			sourcePath = sourcePath.replace('\\','/');
			if (!sourcePath.endsWith("/"))
				sourcePath = sourcePath + "/";
		}
		this.sourcePath = sourcePath;
	}

	//返回CVS管理器根目录
	public String getCvsPath()
	{
		return cvsPath;
	}

	//设置CVS管理器目录
	public void setCvsPath(String cvsPath)
	{
		this.cvsPath = cvsPath;
	}

	//返回项目发布目录
	public String getProjectPath()
	{
		// An explicit project path wins; otherwise the root path with a slash appended is used, or
		// null when no root was found.
		if ( (projectPath != null) && (projectPath.length() != 0))
			return projectPath;

		if (rootPath == null)
			return null;
		else
			return rootPath + "/";
	}

	//设置项目发布目录
	public void setProjectPath(String projectPath)
	{
		if (projectPath != null)
		{
			projectPath = projectPath.replace('\\','/');
			if (!projectPath.endsWith("/"))
				projectPath = projectPath + "/";
		}
		this.projectPath = projectPath;
	}

	//返回上传文件目录
	public String getUploadFilePath()
	{
		return uploadFilePath;
	}

	//设置上传文件目录
	public void setUploadFilePath(String uploadFilePath)
	{
		if (uploadFilePath != null)
		{
			uploadFilePath = uploadFilePath.replace('\\','/');
			if (!uploadFilePath.endsWith("/"))
				uploadFilePath = uploadFilePath + "/";
		}
		this.uploadFilePath = uploadFilePath + "upload.temp/";
	}

	//返回下载文件目录
	public String getDownloadFilePath()
	{
		return downloadFilePath;
	}

	//设置下载文件目录
	public void setDownloadFilePath(String downloadFilePath)
	{
		if (downloadFilePath != null)
		{
			downloadFilePath = downloadFilePath.replace('\\','/');
			if (!downloadFilePath.endsWith("/"))
				downloadFilePath = downloadFilePath + "/";
		}
		// As with uploads, "/data/dl" becomes "/data/dl/download.temp/".
		this.downloadFilePath = downloadFilePath + "download.temp/";
	}

	//返回资源文件所在目录
	public String getResourcePath()
	{
		return resourcePath;
	}

	//设置资源文件所在目录
	public void setResourcePath(String resourcePath)
	{
		if (resourcePath != null)
		{
			resourcePath = resourcePath.replace('\\','/');
			if (!resourcePath.endsWith("/"))
				resourcePath = resourcePath + "/";
		}
		this.resourcePath = resourcePath;
	}

	//返回资源文件同步目录列表
	public String getSyncPathList()
	{
		return syncPathList;
	}

	//设置资源文件同步目录列表
	public void setSyncPathList(String syncPathList)
	{
		String syncPath = null;
		if ( (syncPathList != null) && (syncPathList.length() != 0))
		{
			// Semicolons count as commas and one trailing slash is trimmed from each entry, so
			// "/img/;/script" is stored as "/img,/script".
			syncPathList = syncPathList.replace(';',',');
			String[] pathList = syncPathList.split(",");
			for (int ii = 0; ii < pathList.length; ii++)
			{
				if (pathList[ii].endsWith("/"))
					pathList[ii] = pathList[ii].substring(0, pathList[ii].length() -
						1);
				if (syncPath == null)
					syncPath = pathList[ii];
				else
					syncPath = syncPath + "," + pathList[ii];
			}
			this.syncPathList = syncPath;
		}
		else
		{
			// Null or empty input clears the list to null instead of keeping the default list.
			this.syncPathList = null;
		}
	}

	//获得Controller的配置参数
	public void setControllerConfig(DataBus conf)
	{
		// Each path is set first and then its directory is deleted and recreated, so every call
		// wipes what was there before, the default temp directories included. A TxnException is
		// swallowed and the stored path stays unchanged.
		String value = conf.getValue("upload-path");
		if ( (value != null) && (value.length() != 0))
		{
			setUploadFilePath(value);
		}
		try
		{
			FileUtil.deleteFile(uploadFilePath);
			FileUtil.createPath(uploadFilePath);
		}
		catch (TxnException ee)
		{
		}
		value = conf.getValue("download-path");
		if ( (value != null) && (value.length() != 0))
		{
			setDownloadFilePath(value);
		}
		try
		{
			FileUtil.deleteFile(downloadFilePath);
			FileUtil.createPath(downloadFilePath);
		}
		catch (TxnException ee)
		{
		}
		value = conf.getValue("resource-path");
		if ( (value != null) && (value.length() != 0))
		{
			setResourcePath(value);
		}
		// start-mode is read last; a missing value leaves the mode unchanged because of the null
		// check in setStartMode.
		value = conf.getValue("start-mode");
		setStartMode(value);
	}

	//获得CVS的配置参数
	public void setCvsConfig(DataBus conf)
	{
		// Only non-empty values replace what is stored, so a partial section keeps the earlier or
		// default settings for the other keys.
		String value = conf.getValue("server-url");
		if ( (value != null) && (value.length() != 0))
			setServerUrl(value);

		value = conf.getValue("src-path");
		if ( (value != null) && (value.length() != 0))
			setSourcePath(value);

		value = conf.getValue("cvs-path");
		if ( (value != null) && (value.length() != 0))
			setCvsPath(value);

		value = conf.getValue("project-path");
		if ( (value != null) && (value.length() != 0))
			setProjectPath(value);
	}

	//获得Jdbc的配置参数
	public void setJdbcConfig(Recordset list)
	{
		// A null or empty recordset stores null, so callers of getJdbcConfig have to handle null,
		// not an empty array.
		if ( (list != null) && (list.size() != 0))
			jdbcConfig = list.toArray();
		else
			jdbcConfig = null;
	}

	//返回数据库配置信息
	public DataBus[] getJdbcConfig()
	{
		return jdbcConfig;
	}

	//获得Jta的配置参数
	public void setJtaConfig(DataBus data)
	{
		// This method can only turn JTA off: it returns at once when detection already disabled
		// it, and it disables it for null data or any jta-flag other than exactly "true".
		if (! (isSupportJAT()))
			return;

		if (data == null)
		{
			supportJAT = false;
			return;
		}

		String value = data.getValue("jta-flag");
		if ( (value == null) || (value.compareTo("true") != 0))
		{
			supportJAT = false;
			return;
		}

		jtaProvider = data.getValue("jta-provider");
		jtaUsername = data.getValue("jta-username");
		jtaPassword = data.getValue("jta-password");

		return;
	}

	public String getJtaProvider()
	{
		return jtaProvider;
	}

	public String getJtaUsername()
	{
		return jtaUsername;
	}

	public String getJtaPassword()
	{
		return jtaPassword;
	}

	//返回LIB库文件路径
	public static String getLibPath()
	{
		// A static shortcut to the path the singleton computed once at construction.
		return instance.libPath;
	}

	//重建LIB库文件路径
	public static String getLibPath(String homePath)
	{
		// Recomputes a path for the given home without storing it; a null or empty home falls back
		// to searching for the root path again.
		return instance.prepareLibPath(homePath);
	}

	//获取根路径
	public static String getRootPath()
	{
		return instance.rootPath;
	}

	//以下为私有方法
	//判断运行环境
	private static int prepareServerType()
	{
		int serverType = APACHE_TOMCAT;
		// Detection uses only substrings of java.naming.factory.url.pkgs; when the property is
		// unset the default type is kept.
		String flag = System.getProperty("java.naming.factory.url.pkgs");
		if (flag != null)
		{
			if (flag.indexOf("com.ibm.ws.runtime") >= 0)
				serverType = IBM_WEBSPEHRE;
			else if (flag.indexOf("weblogic.jndi.factories") >= 0)
				serverType = BEA_WEBLOGIC;
			else
				serverType = APACHE_TOMCAT;
		}
		return serverType;
	}

	//建立库文件路径
	private String prepareLibPath(String homePath)
	{
		if ( (homePath == null) || (homePath.length() == 0))
		{
			homePath = prepareRootPath();
			if ( (homePath == null) || (homePath.length() == 0))
				return null;
		}

		// The result begins with the separator. For example, on unix with class path "x.jar" and
		// a.jar under /h/WEB-INF/lib/, it gives ":x.jar:/h/WEB-INF/lib/a.jar".
		String libSlash = ";";
		if (getOsType().compareTo("unix") == 0)
			libSlash = ":";
		StringBuffer jars = new StringBuffer();
		jars.append(libSlash);
		jars.append(System.getProperty("java.class.path"));
		String libHome = homePath + "/WEB-INF/lib/";
		// A null listing adds no library entries, leaving only the separator and the JVM class
		// path.
		String[] files = FileUtil.getFileList(libHome, "jar");
		if (files != null)
		{
			for (int ii = 0; ii < files.length; ii++)
			{
				jars.append(libSlash);
				jars.append(libHome);
				jars.append(files[ii]);
			}
		}
		return jars.toString();
	}

	//查找配置文件根路径
	private String prepareRootPath()
	{
		String path = null;
		try
		{
			//	根据类所在的相对路径来获得文件
			String webFile = "/modules";
			// The resource is looked up from the classpath root, and its location is cut at the
			// first /WEB-INF. For example, "/app/web/WEB-INF/classes/modules" yields "/app/web".
			URL url = getClass().getResource(webFile);
			if (url == null)
				return null;
			
			path = url.getFile();
			
			//	split
			int ptr = path.indexOf("/WEB-INF");
			if (ptr > 0)
			{
				path = path.substring(0, ptr);

				// An empty prefix or one ending in "!", as the file part of a jar: URL does, means
				// no directory root exists, so null is returned.
				if ( (path.length() == 0) || (path.endsWith("!")))
					path = null;
				else
				{
					path = FileUtil.formatFileName(path);
					System.out.println("==> 根目录路径[" + path +"]");
				}
			}
			else
			{
				path = null;
			}
		}
		catch (Throwable e)
		{
			// Any failure, errors included, is turned into null, so construction of the singleton
			// never throws from here.
			path = null;
		}
		return path;
	}

	//获得系统类型
	public static String getOsType()
	{
		// There are only two results: names starting with "windows" in any case map to windows,
		// every other name maps to unix, and a missing os.name is treated as windows.
		String osName = System.getProperty("os.name");
		if ( (osName == null) || (osName.length() == 0))
			osName = "windows";
		else
		{
			osName = osName.toLowerCase();
			if (osName.startsWith("windows"))
				osName = "windows";
			else
				osName = "unix";
		}
		return osName;
	}

	//获得系统临时目录
	public static String getTempPath()
	{
		// A JVM value gets a "/" appended when it lacks one; only when the property is unset does
		// the fallback depend on getOsType.
		String path = System.getProperty("java.io.tmpdir");
		if ( (path == null) || (path.length() == 0))
		{
			String os = getOsType();
			if (os.compareTo("unix") == 0)
				path = "/tmp/";
			else
				path = "c:/temp/";
		}
		else
		{
			if (!path.endsWith("/"))
				path = path + "/";
		}
		return path;
	}

	//获得JNDI工厂类
	public static String getNamingFactory()
	{
		// An explicitly set initial-factory property always wins; otherwise the detected server
		// type picks the factory.
		String factory = System.getProperty("java.naming.factory.initial");
		if ( (factory == null) || (factory.length() == 0))
		{
			if (appServerType == BEA_WEBLOGIC)
				factory = "weblogic.jndi.WLInitialContextFactory";
			else if (appServerType == IBM_WEBSPEHRE)
				factory = "com.ibm.websphere.naming.WsnInitialContextFactory";
			else
				factory = "org.apache.naming.java.javaURLContextFactory";
		}
		return factory;
	}

	//返回应用服务器类型
	public static int getAppServerType()
	{
		return appServerType;
	}

	//是否支持JTA标志
	public static boolean isSupportJAT()
	{
		return supportJAT;
	}
}
