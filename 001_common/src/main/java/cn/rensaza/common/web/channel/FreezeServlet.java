/*
 * Starts the web application and dispatches its transactions. init runs one fixed sequence: sync
 * descriptor files, load system config, modules, plugins, Struts files, code lists and the
 * transaction context, then marks Config ready and starts the system task thread. Most loaders
 * choose their source by Config.getRootPath(): when it is null, files come through the servlet
 * context, and otherwise from the directory under the root. At request time, processAction returns
 * early for preview pages, failed login-code checks and re-entry, and otherwise hands the work to
 * the FreezeRose singleton.
 */
package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.component.security.MD5;
import cn.rensaza.common.component.task.SystemTaskThread;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.WebConfig;
import cn.rensaza.common.web.channel.plugin.ModuleRegisterImpl;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsConfig;
import cn.rensaza.common.web.tag.util.ListData;
import cn.rensaza.common.web.util.ActionUtil;
import cn.rensaza.common.web.util.TxnForward;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FreezeServlet extends TxnServlet {
	private static final long serialVersionUID = 200511110101011204L;
	
	/**
	 * 根据请求的Servlet路径取交易代码。
	 */
	protected String getTxnCode(HttpServletRequest request) throws ServletException {
		// The transaction code is derived only from the servlet path, so query parameters and path
		// info play no part in choosing the transaction.
		String path = request.getServletPath();
		return ActionUtil.getTxnCode(path);
	}

	/**
	 * 处理交易。
	 * 优化处理，如果只是预览页面，在这里进行简单处理。
	 */
	protected TxnForward processAction(
			ActionDefine actionDefine,
			TxnContext context,
			HttpServletRequest request,
			HttpServletResponse response) throws TxnException {
		// 如果只是预览页面，在这里进行简单处理：按交易定义的页面导航，不用请求指定的页面
		String previewFlag = request.getParameter("inner-flag:preview-flag");
		// The comparison is exact and case-sensitive, so "TRUE" or "yes" do not count as preview.
		// The null arguments leave navigation to the page set in actionDefine.
		if (previewFlag != null && previewFlag.compareTo("true") == 0) {
			return new TxnForward(actionDefine, null, null);
		}

		// 登录交易检查验证码
		if (actionDefine.isLoginTxn()) {
			// A non-null forward means the check has already decided the response, so the action
			// is never run.
			TxnForward forward = checkLoginAddcode(actionDefine, request);
			if (forward != null) {
				return forward;
			}
		}
		
		// 进行重复进入检查
		TxnForward forward = checkReentry(actionDefine, request, context);
		// Re-entry is checked for every transaction, login or not, after the login check.
		if(forward != null) {
			return forward;
		}
		
        // The single shared FreezeRose instance serves every request, so it must not hold
        // per-request state.
        FreezeRose action = FreezeRose.getInstance();
		return action.execute(actionDefine, context, request, response);
	}

	public void destroy() {
		log.info("servlet destroy");
	}

	public void init() throws ServletException {
		// Taken before any loading so that the startup log reports the full init time in
		// milliseconds.
		long startTime = Calendar.getInstance().getTimeInMillis();
		
        // 初始化系统文件
        initSystemFile();
        
        // 启动超时和死锁监控
        ThreadMonitor.startMonitor("init");
        
        // 加载系统配置
        try {
        	// 加载系统配置文件
            loadSystemConfig();

            // 加载组件
            loadModules();
            
            // 加载插件
            PluginCollection.getInstance().loadModules();

            // 加载Struts配置文件
            loadStrutsConfig();

            // 加载ListData文件，要在Struts配置加载后。
            loadListData();

            // 检查和初始化交易的运行环境
            initContext();
            
        } catch(ServletException e) {
       		// Already a ServletException, so it is logged and rethrown unchanged. On either
       		// failure path Config.setReady(true) and the task thread are never reached.
       		log.error("启动应用时错误", e);
       		throw e;
        } catch(Throwable ex) {
        	// Any other error, including an Error, is wrapped so the container sees a
        	// ServletException and the application does not start.
        	log.error("启动应用时错误", ex);
            throw new ServletException("启动应用时错误", ex);        	
        }
        
        // 设置系统可运行
        Config.setReady(true);
        
        // 启动系统任务线程(处理SystemTaskList中到期的任务)
        SystemTaskThread.startThread();
        
        // 停止超时和死锁监控
        ThreadMonitor.stopMonitor();
        
        // Elapsed time is stop minus start; for example, 1000 and 2500 give "[1500]" in the
        // message.
        long stopTime = Calendar.getInstance().getTimeInMillis();
        String msg = new StringBuffer()
          .append("==> 开始运行系统[")
          .append(getServletContext().getServletContextName())
          .append("][").append(stopTime - startTime)
          .append("] ... ...")
          .toString();
        System.out.println(msg);
        log.info(msg);
	}

	/**
	 * 加载Struts配置文件。
	 * 读取目录struts中的.xml文件进行加载。
	 */
	protected void loadStrutsConfig() throws ServletException {
		// Files in the list are loaded one by one into the shared StrutsConfig, after which the
		// page list, module file and debug file are produced from the combined result.
		log.debug("加载目录[/WEB-INF/struts/]中的配置文件");

		//列出目录struts中所有的.xml文件
		String fileList[] = getStrutsFileList();
		
		//加载struts配置文件
		StrutsConfig st = StrutsConfig.getInstance();		
		// A null list loads no files, but the list save, module loading and debug save below still
		// run.
		if (fileList != null) {
			for (int i = 0; i < fileList.length; ++i) {
				loadStrutsFile(st, fileList[i]);
			}
		}
		
        //保存Struts页面列表
        try {
			// A failure to write the page list is only printed, and startup continues.
			st.saveListFile();
        } catch(Exception e) {
			System.out.println("生成页面配置列表文件时错误");
        }
        
        //加载模块配置文件
        st.loadModuleFile();
        
        //保存Struts的调试文件
        st.saveDebugFile(
        		new StringBuffer()
        			.append(getServletContext().getServletContextName())
        			.append("-web-controller.xml")
        			.toString());
	}

	/**
	 * Returns full resource paths of the Struts XML files, or null when none can be found. Without
	 * a root path they are read from a list file, and with one from a directory listing.
	 */
	private String[] getStrutsFileList() {
		String fileName[] = null;
		String rootPath = Config.getRootPath();
		
		//没有设置根路径，从WEB-INF中的列表文件取文件列表
		if (rootPath == null) {
			String listFileName = "/WEB-INF/struts/struts-file.list";
			InputStream is = getServletContext().getResourceAsStream(listFileName);
			if (is == null) {
				System.out.println("取Struts配置文件列表时错误，没有找到文件:" + listFileName);
				// Returning null here skips the finally below, so there is no stream to close.
				return null;
			}
			try {				
				//加载配置文件
				XmlParser xp = new XmlParser();
				xp.parser(is);

				//取值
				DataBus data = xp.getDataBus();
				// Each "file" record supplies its "name" value, which the caller uses as the
				// resource path unchanged.
				Recordset fileList = data.getRecordset("file");
				if (fileList != null) {
					fileName = new String[fileList.size()];
					for(int i = 0; i < fileName.length; ++i) {
						fileName[i] = fileList.get(i).getValue("name");
					}
				} else {
					System.out.println("没有找到Struts配置文件");
					fileName = null;
				}
			} catch (Exception e) {
				System.out.println("取Struts配置文件列表时错误，解析文件错误");
				e.printStackTrace();
				// Any parse error gives null, so the caller loads no Struts files.
				fileName = null;
			} finally {
				try {
					// is cannot be null here, because the null case returned above.
					is.close();
				} catch(Exception e) {
					System.out.println("关闭文件[" + listFileName + "]时错误");
				}
			}
			
		//设置了根路径，直接读取目录取文件列表
		} else {
			// The listing gives bare names, so each is prefixed: "order.xml" becomes
			// "/WEB-INF/struts/order.xml".
			fileName = FileUtil.getFileList("/WEB-INF/struts/", "xml");
			
			if (fileName == null) {
				System.out.println("取Struts配置文件列表时错误");
				return null;
			}
			for (int i = 0; i < fileName.length; ++i) {
				fileName[i] =
					new StringBuffer()
						.append("/WEB-INF/struts/")
						.append(fileName[i])
						.toString();
			}
		}

		return fileName;
	}

	/**
	 * Errors are logged and swallowed, so one bad file does not stop the remaining files from
	 * loading.
	 */
	private void loadStrutsFile(StrutsConfig st, String fileName) {
		InputStream is = null;
		try {
			is = getServletContext().getResourceAsStream(fileName);
			st.loadFile(fileName, is);
		} catch (Exception e) {
			log.error(new StringBuffer()
							.append("加载页面配置文件[")
							.append(fileName)
							.append("]时错误")
							.toString(), e);
		} finally {
			// Runs on success and failure alike, so the stream opened above is released either
			// way.
			FileUtil.closeInputStream(is);
		}
	}

    private void loadSystemConfig() throws ServletException {
        /*
         *  设置系统的初始化参数
         */
        String servletName = getServletContext().getServletContextName();
        // The two branches differ only in the mode label written to the log.
        if (Config.getInstance().isDevelopMode()) {
            log.info(new StringBuffer().append("==> 开始初始化 [")
               .append(servletName)
               .append("], 启动方式[development] ... ... ")
               .toString());
        } else {
            log.info(new StringBuffer().append("==> 开始初始化 [")
               .append(servletName)
               .append("], 启动方式[runtime] ... ... ")
               .toString());
            
        }
		WebConfig config = WebConfig.getInstance();

		//读取配置文件
		if (Config.getRootPath() == null) {
			// The file is read only when no root path is set. getSystemConfigFile throws rather
			// than returning null, so is is non-null here.
			InputStream is = getSystemConfigFile();		   
			boolean flag = config.initConfig(is);
			try {
				// The stream is closed before flag is checked, so it is released even when parsing
				// failed.
				is.close();
			} catch(Exception e) {
				System.out.println("关闭配置文件时产生异常错误");
				throw new ServletException("关闭配置文件时产生异常错误");
			}

			// A false result from initConfig makes startup fail.
			if (!flag) {
				System.out.println("加载系统配置文件时错误");
				throw new ServletException("取系统配置文件时错误");
			}
		}
		
        //设置系统名称
        config.setContextName(servletName);
    }

	/**
	 * 取得系统配置文件。优先按操作系统类型进行加载
	 **/
	private InputStream getSystemConfigFile() throws ServletException {
		// The OS-specific file wins when it exists. For osType "linux" that is
		// "/WEB-INF/rensaza-config.linux.xml", and otherwise "/WEB-INF/rensaza-config.xml". The
		// caller must close the returned stream.
		InputStream is = null;
		String osType = Config.getOsType();
		String fileName = "/WEB-INF/rensaza-config";
		String osFile = null;

		//按操作系统类型取配置文件
		if (osType != null) {
			osFile =
				new StringBuffer()
					.append(fileName)
					.append(".")
					.append(osType)
					.append(".xml")
					.toString();
			// A failure on the OS-specific file only falls through to the common file.
			try {
				is = getServletContext().getResourceAsStream(osFile);
			} catch (Exception e) {
				System.out.println(
					new StringBuffer()
						.append("加载系统配置文件[")
						.append(osFile)
						.append("]不成功，继续加载公共的配置文件")
						.toString());
				is = null;
			}
			if (is != null) {
				System.out.println(
					new StringBuffer()
						.append("系统配置文件[")
						.append(osFile)
						.append("]")
						.toString());
				return is;
			}
		}
		try {
			// fileName is reused, so the messages below name the common file, not the OS-specific
			// one.
			fileName = 
				new StringBuffer()
					.append(fileName)
					.append(".xml")
					.toString();
			is = getServletContext().getResourceAsStream(fileName);
		} catch (Exception e) {
			System.out.println(
				new StringBuffer()
					.append("加载系统配置文件[")
					.append(fileName)
					.append("]时错误")
					.toString());
			e.printStackTrace();
			throw new ServletException(
				new StringBuffer()
					.append("加载系统配置文件[")
					.append(fileName)
					.append("]时错误")
					.toString(),
				e);
		}
		// Unlike the OS-specific file, a missing common file stops startup.
		if (is == null) {
			System.out.println(
				new StringBuffer()
					.append("系统配置文件[")
					.append(fileName)
					.append("]不存在")
					.toString());
			throw new ServletException(
				new StringBuffer()
					.append("系统配置文件[")
					.append(fileName)
					.append("]不存在")
					.toString());
		} else {
			System.out.println(
				new StringBuffer()
					.append("系统配置文件[")
					.append(fileName)
					.append("]")
					.toString());
		}

		return is;
	}

	/**
	 * 加载代码对照表的数据。
	 */
	protected void loadListData() throws ServletException {
		// Loads the code list file, then codes from the modules, then writes a merged snapshot. A
		// missing or unreadable file stops startup.
		String fileName = "/WEB-INF/rensaza-list.xml";
		InputStream is = null;
		try {
			is = getServletContext().getResourceAsStream(fileName);
		} catch (Exception e) {
			log.error(new StringBuffer()
								.append("加载代码对照表文件[")
								.append(fileName)
								.append("]时错误")
								.toString(), e);
			throw new ServletException(
					new StringBuffer()
						.append("加载代码对照表文件[")
						.append(fileName)
						.append("]时错误")
						.toString(), e);
		}
		if (is == null) {
			log.error(new StringBuffer()
				.append("代码对照表文件[")
				.append(fileName)
				.append("]不存在")
				.toString());
			throw new ServletException(
				new StringBuffer()
					.append("代码对照表文件[")
					.append(fileName)
					.append("]不存在")
					.toString());
		}

		ListData listData = ListData.getInstance();
		try {
			// Parsed before the module lists, which are added afterwards.
			listData.loadData(fileName, is);
		} catch (Exception e) {
			log.error(new StringBuffer()
								.append("解析代码对照表文件[")
								.append(fileName)
								.append("]时错误")
								.toString());
			throw new ServletException(
					new StringBuffer()
						.append("解析代码对照表文件[")
						.append(fileName)
						.append("]时错误")
						.toString(), e);
		} finally {
			// Closes the stream whether parsing succeeded or failed.
			FileUtil.closeInputStream(is);
		}
		try {
			// Relies on the modules loaded earlier in init, since init calls loadModules before
			// this method.
			listData.loadModuleList();
		} catch (Exception e) {
			log.error("从模块文件加载代码时错误");
			throw new ServletException("从模块文件加载代码时错误", e);
		}
		try {
			// The saved content is listData.toString() after both the file and the module codes
			// are loaded.
			fileName = "/WEB-INF/classes/modules/resource/rensaza-list.xml";
			FileUtil.saveFile(fileName, listData.toString());
		} catch (TxnException e) {
			// 保存失败不影响启动
		}
	}

	/**
	 * 取系统的Context Path。用/分割的路径
	 **/
	protected String getContextPath() {
		// Takes the folder that holds /index.jsp and strips a .war or .ear suffix. Example:
		// "/opt/app/demo.war/index.jsp" gives "/opt/app/demo.war", then "/demo.war", then "/demo".
		// Any error, such as a null URL, returns null.
		try {
			URL xurl = getServletContext().getResource("/index.jsp");
			String path = xurl.getPath();

			if (path == null)
				return null;

			path = path.replace('\\', '/');
			int iptr = path.lastIndexOf('/');
			// A path such as "/index.jsp", with no folder above it, yields null.
			if (iptr <= 0)
				return null;
			path = path.substring(0, iptr);

			iptr = path.lastIndexOf('/');
			// When the only slash is at position 0, the path is already a single segment and is
			// kept whole.
			if (iptr > 0)
				path = path.substring(iptr);

			iptr = path.indexOf(".war");
			if (iptr > 0) {
				path = path.substring(0, iptr);
			} else {
				iptr = path.indexOf(".ear");
				if (iptr > 0) {
					path = path.substring(0, iptr);
				}
			}
			return path;
		} catch (Throwable e) {
			return null;
		}
	}

	protected cn.rensaza.common.component.module.ModuleConfig loadModules()
		throws ServletException {
		// The register is set before loadModule so that module loading has access to the servlet
		// config and context. Modules are loaded with this servlet's class loader.
		ModuleConfig module = ModuleConfig.getInstance();

		//设置访问WEB的对象
		ModuleRegisterImpl register = new ModuleRegisterImpl();
		register.setConfig(getServletConfig());
		register.setContext(getServletContext());
		module.setModuleRegister(register);

		//加载组件
		try {
			module.loadModule(this.getClass().getClassLoader());
		} catch (TxnException e) {
			log.error("加载组件错误", e);
			// Wrapped so that init's ServletException branch logs it again and rethrows it
			// unchanged.
			throw new ServletException(e.getMessage(), e);
		}

		return module;
	}

    /**
     * 检查系统配置文件，如果Web的文件错误，进行更新
     */
    protected void initSystemFile() {
    	// Each pair below passes a resource path under /cn/rensaza/common/resource/ and a target
    	// file under the root path to MD5.syncFile.
    	String clazzName = null;
    	String fileName = null;

		//设置了根路径时进行文件同步，检查有无新的标记文件，更新配置
		WebConfig.getInstance();		
		// Syncing happens only when a root path is set; otherwise the files inside the deployed
		// application are used as they are.
		if (Config.getRootPath() == null) return;

		//freeze.tld
		fileName = 
			new StringBuffer()
			.append(Config.getRootPath()).append("/WEB-INF/freeze.tld")
			.toString();
		clazzName = "/cn/rensaza/common/resource/freeze.tld";
		// The six pairs are independent, so their order does not matter, but all run before any
		// configuration is read in init.
		MD5.syncFile(clazzName, fileName);

		//rensaza-config.dtd
		fileName = 
			new StringBuffer()
				.append(Config.getRootPath())
				.append("/WEB-INF/rensaza-config.dtd")
			.toString();
		clazzName = "/cn/rensaza/common/resource/rensaza-config.dtd";
		MD5.syncFile(clazzName, fileName);

		//rensaza-menu.dtd
		fileName = 
			new StringBuffer()
				.append(Config.getRootPath())
				.append("/WEB-INF/rensaza-menu.dtd")
			.toString();
		clazzName = "/cn/rensaza/common/resource/rensaza-menu.dtd";
		MD5.syncFile(clazzName, fileName);
		
		//rensaza-struts.dtd
		fileName = 
			new StringBuffer()
				.append(Config.getRootPath())
				.append("/WEB-INF/struts/rensaza-struts.dtd")
			.toString();
		clazzName = "/cn/rensaza/common/resource/rensaza-struts.dtd";
		MD5.syncFile(clazzName, fileName);

		//rensaza-database.dtd
		fileName = 
			new StringBuffer()
				.append(Config.getRootPath())
				.append("/WEB-INF/classes/config/dao/rensaza-database.dtd")
			.toString();
		clazzName = "/cn/rensaza/common/resource/rensaza-database.dtd";
		MD5.syncFile(clazzName, fileName);

		//default-database.dtd
		fileName = 
			new StringBuffer()
				.append(Config.getRootPath())
				.append("/WEB-INF/classes/config/dao/default/default-database.dtd")
			.toString();
		clazzName = "/cn/rensaza/common/resource/default-database.dtd";
		MD5.syncFile(clazzName, fileName);			
	}
}
