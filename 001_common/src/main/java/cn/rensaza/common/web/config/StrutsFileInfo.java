/*
 * Keeps one XML configuration file's path relative to the application root, its full disk path and
 * a modification time, alongside menu name, path and description. The constructor derives both
 * paths from the name it is given and Config.getRootPath(). checkFileTime compares the file's
 * current modification time on disk with the stored time to tell a caller the file has changed.
 * setMenuPath normalises menu paths so they always begin and end with a slash.
 */
package cn.rensaza.common.web.config;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.logger.TxnLogger;

import java.io.File;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
* 保存Strusts配置文件等XML配置文件信息：路径、修改时间
  */

public class StrutsFileInfo implements Serializable{
	protected static Logger log = TxnLogger.getLogger(StrutsFileInfo.class.getName());
    private static final long serialVersionUID = 200511110101008013L;

    /**菜单名称*/
	private String menuName = null;
	/**菜单目录*/
	private String menuPath = null;
	/**操作说明*/
	private String menuDescription = null;	

	/**文件名 不包括根路径*/
	private String fileName = null;
	/**文件全路径*/
	private String fullPath = null;
	/**修改时间*/
	private long fileTime = 0;
	
	/**
	 * 构造函数
	 * @param fileName
	 * @param fileTime
	 */
	public StrutsFileInfo(String fileName, long fileTime) {
		this.fileTime = fileTime;
		
		// When the root is set, a name under the root is split into a relative part and a full
		// path. For example, root "/app" and name "/app/WEB-INF/a.xml" give fileName
		// "/WEB-INF/a.xml" and fullPath "/app/WEB-INF/a.xml".
		String rootPath = Config.getRootPath();
		if (rootPath != null) {
			if (fileName.startsWith(rootPath)) {
				this.fileName = fileName.substring(rootPath.length());
				this.fullPath = fileName;
			}
			else if (fileName.startsWith("/WEB-INF")) {
				// A name beginning with "/WEB-INF" is treated as root-relative, so the full path
				// is built by prefixing the root.
				this.fileName = fileName;
				this.fullPath = rootPath + fileName;
			}
			else {
				// Any other name leaves fullPath null, so checkFileTime returns false for it.
				this.fileName = fileName;
			}
		}
		else {
			this.fileName = fileName;
		}
	}
	/**
	 * @return Returns the name.
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @param name The name to set.
	 */
	public void setFileName(String name) {
		this.fileName = name;
	}
	/**
	 * @return Returns the time.
	 */
	public long getFileTime() {
		return fileTime;
	}
	/**
	 * @param time The time to set.
	 */
	public void setFileTime(long time) {
		this.fileTime = time;
	}	
    public String getFullPath() {
        return fullPath;
    }
    public void setFullPath(String fullName) {
        this.fullPath = fullName;
    }
    public String getMenuDescription() {
        return menuDescription;
    }
    public void setMenuDescription(String menuDescription) {
        this.menuDescription = menuDescription;
    }
    public String getMenuName() {
        return menuName;
    }
    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }
    public String getMenuPath() {
        return menuPath;
    }
    /**
     * For example, "sys/menu" becomes "/sys/menu/", and null or "" becomes "/".
     */
    public void setMenuPath(String menuPath) {
        if (menuPath == null || menuPath.length() == 0)
            menuPath = "/";
        else {
            if (!menuPath.startsWith("/"))
                menuPath = "/" + menuPath;
            if (!menuPath.endsWith("/"))
                menuPath = menuPath + "/";
        }
        this.menuPath = menuPath;
    }
    /**
     * 检查文件是否已被修改，已修改时将修改时间清零
     * 
     * @return 文件已被修改时返回true
     */
    public boolean checkFileTime() {
        if (fullPath == null) return false;
        File cFile = new File(fullPath);
        if (!cFile.exists()) return false;
        // Zeroing fileTime makes every later call return true while the file exists, until
        // setFileTime stores a new time.
        if (cFile.lastModified() > fileTime) {
            fileTime = 0;
            return true;
        }
        else
            return false;
    }
}
