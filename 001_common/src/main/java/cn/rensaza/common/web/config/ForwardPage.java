/*
 * Describes one navigation target read from a DataBus entry: an error code, a page path that may
 * be relative to the menu path, an optional name and a redirect flag. The constructor normalizes
 * the code and name through their setters, getPageName resolves the path, and toString renders the
 * entry as a forward XML element. In develop mode toString also checks that a referenced JSP file
 * exists under the configured root, printing each missing path once through a map shared by all
 * instances.
 */
package cn.rensaza.common.web.config;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 页面及菜单数据类
 */

public class ForwardPage implements Serializable {
	private static final long serialVersionUID = 200511110101008004L;
	/**
	 * Keys are full file paths already reported as missing; being static, a path is reported once
	 * per loaded class rather than once per page.
	 */
	private static HashMap missedPage = new HashMap();

	// 页面的标识，空字符串时置为NULL
	private String name = null;
	// 页面菜单所在的路径
	private String menuPath = null;
	// 错误码，包括特殊值，success(成功页面),failure(失败页面)
	private String errCode = null;
	// JSP页面的路径
	private String pageName = null;
	// 是否重定向，默认为false
	private boolean redirect = false;

	/**
	 * 构造JAVA页面类对象
	 */
	public ForwardPage(String menuPath, DataBus data) throws TxnException {
		String value;

		this.menuPath = menuPath;
		// The setters apply the same normalization here as to later updates, e.g. "000000" becomes
		// "success" and "*" becomes "failure".
		setErrCode(data.getValue("error-code"));
		this.pageName = data.getValue("path");
		setName(data.getValue("name"));
		value = data.getValue("redirect");
		if (value != null && value.compareTo("true") == 0) {
			this.redirect = true;
		} else {
			this.redirect = false;
		}
	} // End of ForwardPage()

	/**
	 * 取ForwardPage的标识
	 * 
	 * @return ForwardPage的标识
	 */
	public String getName() {
		return name;
	}

	/**
	 * 修改标识，如果标识是空字符串则置为NULL
	 * 
	 * @param name
	 *            ForwardPage的标识
	 */
	public void setName(String name) {
		if (name != null && name.length() == 0) {
			name = null;
		}
		this.name = name;
	} // End of setName(String name)

	/**
	 * 取ForwardPage的错误码
	 * 
	 * @return ForwardPage的错误码
	 */
	public String getErrCode() {
		return errCode;
	}

	/**
	 * 修改ForwardPage的错误码，空值和"000000"记为success，"*"记为failure，
	 * 其他都是错误码
	 * 
	 * @param errCode
	 *            新的ForwardPage的错误码
	 */
	public void setErrCode(String errCode) {
		// Any other code, such as "E0123", is stored unchanged; ForwardPageArray.get matches such
		// codes as prefixes of the requested code.
		if (errCode == null || errCode.length() == 0 || errCode.compareTo("000000") == 0) {
			errCode = "success";
		} else if (errCode.compareTo("*") == 0) {
			errCode = "failure";
		}
		this.errCode = errCode;
	} // End of setErrCode(String errCode)

	/**
	 * 取是否重定向标记
	 * 
	 * @return 是否重定向标记
	 */
	public boolean getRedirect() {
		return redirect;
	}

	/**
	 * 设置是否重定向标记
	 * 
	 * @param redirect
	 *            是否重定向标记
	 */
	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	} // End of setRedirect(boolean redirect)

	/**
	 * 取ForwardPage的页面全名称，即包括菜单路径
	 * 
	 * @return ForwardPage的页面全名称
	 */
	public String getPageName() {
		if (this.pageName != null) {
			if (!this.pageName.startsWith("/")) {
				// Relative paths are joined to menuPath with no separator added, so menuPath
				// "/sys/" and "list.jsp" give "/sys/list.jsp".
				return new StringBuffer().append(menuPath).append(this.pageName).toString();
			} else {
				return this.pageName;
			}
		} else {
			return null;
		}
	} // End of getPageName()

	/**
	 * 修改ForwardPage的页面名称
	 * 
	 * @param pageName
	 *            新的ForwardPage的页面名称
	 */
	public void setPageName(String pageName) {
		this.pageName = pageName;
	} // End of setPageName(String pageName)

	/**
	 * 判断JSP文件是否存在，不存在时只提示一次
	 */
	private boolean checkJSPExists() {
		boolean isExists;
		String tempFileName;
		StringBuffer absFilePath;

		absFilePath = new StringBuffer();
		// Callers must ensure pageName is non-null; toString only calls this for paths ending in
		// ".jsp".
		if (pageName.startsWith("/")) {
			absFilePath.append(pageName);
		} else {
			// Slashes are added only where missing: menuPath "sys" and "list.jsp" give
			// "/sys/list.jsp", and a null menuPath gives "/list.jsp".
			if (menuPath != null && menuPath.trim().length() != 0) {
				if (!menuPath.startsWith("/") && !menuPath.startsWith("\\")) {
					absFilePath.append("/");
				}
				absFilePath.append(menuPath);
			}
			if (menuPath == null || (!menuPath.endsWith("/") && !menuPath.endsWith("\\"))) {
				absFilePath.append("/");
			}
			absFilePath.append(pageName);
		}
		tempFileName = new StringBuffer().append(Config.getRootPath()).append(absFilePath.toString()).toString();
		File file = new File(tempFileName);
		isExists = file.exists();
		if (!isExists && missedPage.get(tempFileName) == null) {
			System.out.println(new StringBuffer().append(">>> JSP文件[").append(tempFileName).append("]不存在").toString());
			missedPage.put(tempFileName, "1");
		}
		return isExists;
	} // End of checkJSPExists()

	/**
	 * 将ForwardPage输出成XML格式
	 * 
	 * @return ForwardPage输出成XML格式后的数据
	 */
	public String toString() {
		// The existence check only prints a message; its result does not change the XML produced.
		if (Config.getInstance().isDevelopMode()) {
			if (pageName != null && pageName.endsWith(".jsp")) {
				checkJSPExists();
			}
		}

		StringBuffer buf = new StringBuffer("<forward name=\"");
		// A named page writes "name:code", e.g. name "edit" and code "success" give
		// "edit:success".
		if (name != null && name.length() != 0) {
			buf.append(name);
			buf.append(":");
		}
		buf.append(errCode);
		buf.append("\"");
		if (this.pageName != null) {
			buf.append(" path=\"");
			if (!pageName.startsWith("/")) {
				buf.append(menuPath);
			}
			buf.append(pageName);
			buf.append("\"");
		} else {
			// Without a page path the forward falls back to /error.html.
			buf.append(" path=\"/error.html\"");
		}
		if (redirect) {
			buf.append(" redirect=\"true\"");
		}
		buf.append("/>\n");
		return buf.toString();
	} // End of toString()
} // End of ForwardPage
