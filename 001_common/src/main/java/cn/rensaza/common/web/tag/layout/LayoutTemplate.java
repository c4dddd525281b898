/*
 * Describes a layout directory under /module/layout/<name> and builds the HTML fragment of script
 * and stylesheet tags that pages place in the head. The request-only constructor has no directory
 * and references only the common resources. The named constructor requires main/main.jsp to exist
 * and throws otherwise. It then records each optional file's context-relative path, or null when
 * the file is absent. getTemplateFile maps a window type to one of the partial layout files.
 */
package cn.rensaza.common.web.tag.layout;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 页面模板的信息，提供模板的相对路径信息等。
 */
public class LayoutTemplate implements Serializable {
  private static final long serialVersionUID = 200611110101008003L;
  protected static Logger log = TxnLogger.getLogger(LayoutTemplate.class.getName());
  //模板文件相对于布局目录的路径。
  public static final String MAIN_FILE = "/main/main.jsp";
  public static final String CSS_FILE = "/css/rensaza.css";
  public static final String JS_FILE = "/js/common.js";
  
  public static final String LAYOUT_MAIN = "/layout-main.jsp";
  public static final String LAYOUT_MODAL = "/layout-modal.jsp";
  public static final String LAYOUT_WINDOW = "/layout-window.jsp";
  public static final String LAYOUT_IFRAME = "/layout-iframe.jsp";
  
  //模板基本信息。
  private String layoutName = null;
  /**
   * Null for the default template; "/module/layout/" plus the name otherwise.
   */
  private String layoutPath = null;
  
  //主文件和资源文件。
  private String mainFile = null;
  private String cssFile = null;
  private String jsFile = null;
  
  //局部文件
  private String layoutMainFile = null;
  private String layoutModalFile = null;
  private String layoutWindowFile = null;
  private String layoutIframeFile = null;
  
  //用于记住包含的html代码，这个代码总是在<head>里面出现。
  private String includeSource = null;

  public String getLayoutName() {
    return this.layoutName;
  }

  public void setLayoutName(String layoutName) {
    this.layoutName = layoutName;
  }

  public String getLayoutPath() {
    return this.layoutPath;
  }

  public void setLayoutPath(String layoutPath) {
    this.layoutPath = layoutPath;
  }

  public String getMainFile() {
    return this.mainFile;
  }

  public void setMainFile(String mainFile) {
    this.mainFile = mainFile;
  }

  public String getCssFile() {
    return this.cssFile;
  }

  public void setCssFile(String cssFile) {
    this.cssFile = cssFile;
  }

  public String getJsFile() {
    return this.jsFile;
  }

  public void setJsFile(String jsFile) {
    this.jsFile = jsFile;
  }
  
  public String getLayoutIframeFile() {
    return layoutIframeFile;
  }

  public void setLayoutIframeFile(String layoutIframeFile) {
    this.layoutIframeFile = layoutIframeFile;
  }

  public String getLayoutMainFile() {
    return layoutMainFile;
  }

  public void setLayoutMainFile(String layoutMainFile) {
    this.layoutMainFile = layoutMainFile;
  }

  public String getLayoutModalFile() {
    return layoutModalFile;
  }

  public void setLayoutModalFile(String layoutModalFile) {
    this.layoutModalFile = layoutModalFile;
  }

  public String getLayoutWindowFile() {
    return layoutWindowFile;
  }

  public void setLayoutWindowFile(String layoutWindowFile) {
    this.layoutWindowFile = layoutWindowFile;
  }

  
  public String getIncludeSource() {
    return includeSource;
  }

  public void setIncludeSource(String includeSource) {
    this.includeSource = includeSource;
  }

  /**
   * 默认模板，不对应任何布局目录，只包含公共的资源文件。
   */
  
  public LayoutTemplate(HttpServletRequest request) {
    // The context path prefixes every URL in the fragment; for context "/app" the stylesheet
    // becomes "/app/script/css/rensaza.css".
    String rootPath = request.getContextPath();
    // The default template leaves layoutPath, mainFile, jsFile and the partial layout files null;
    // only cssFile and includeSource are set.
    this.layoutName = "";
    this.cssFile = rootPath + "/script/css/rensaza.css";
    StringBuffer result = new StringBuffer(256);
    result.append("<script language='javascript' src='");
    result.append(rootPath);
    result.append("/script/resource.js'></script>\n");
    
    result.append("<link href='");
    result.append(this.cssFile);
    result.append("' rel='stylesheet' type='text/css'>\n");
    this.includeSource = result.toString();
  }
  public LayoutTemplate(HttpServletRequest request, String layoutName) throws TxnException {
    String rootPath = request.getContextPath();
    // Resources are probed through the session's servlet context; getSession() creates a session
    // if the request has none.
    ServletContext servletContext = request.getSession().getServletContext();
    this.layoutName = layoutName;
    this.layoutPath = "/module/layout/" + layoutName;
    //试图进行初始化，主文件的存在与否决定了布局的定义，如果主文件不存在，标志布局模板不存在。
    mainFile = getFullName(servletContext, MAIN_FILE);
    if (mainFile == null) {
      //主文件不存在的话，布局是不存在的。此时抛错。
      String msg = "布局模板[" + layoutName + "]不存在";
      log.error(msg);
      throw new TxnDataException("VIEW01:布局模板不存在", msg);
    } else {
      //解析资源是否存在，存在的话，解析为全局路径，不存在的话置为null
      jsFile = getFullName(servletContext, JS_FILE);
      cssFile = getFullName(servletContext, CSS_FILE);
      // The partial layout files stay context-relative; only jsFile and cssFile get the context
      // path, because only they go into the HTML fragment.
      layoutMainFile = getFullName(servletContext, LAYOUT_MAIN);
      layoutModalFile = getFullName(servletContext, LAYOUT_MODAL);
      layoutWindowFile = getFullName(servletContext, LAYOUT_WINDOW);
      layoutIframeFile = getFullName(servletContext, LAYOUT_IFRAME);
      //转化成JspWriter里面使用的路径
      if (this.jsFile != null) {
        this.jsFile = rootPath + this.jsFile;
      }
      if (this.cssFile != null) {
        this.cssFile = rootPath + this.cssFile;
      }else{
        // A layout without its own stylesheet falls back to the common one, so the fragment always
        // contains a link tag.
        this.cssFile = rootPath + "/script/css/rensaza.css";
      }
      StringBuffer result = new StringBuffer(256);
      result.append("<script language='javascript' src='");
      result.append(rootPath);
      result.append("/script/resource.js'></script>\n");
      // Order is common script, optional layout script, then stylesheet. Example: layout "blue"
      // with a js file but no css, context "/app", gives /app/script/resource.js,
      // /app/module/layout/blue/js/common.js and /app/script/css/rensaza.css.
      if(this.jsFile != null){
        result.append("<script language='javascript' src='");
        result.append(this.jsFile);
        result.append("'></script>\n");
      }
      
      result.append("<link href='");
      result.append(this.cssFile);
      result.append("' rel='stylesheet' type='text/css'>\n");
      this.includeSource = result.toString();
    }
  }

  /**
   * 根据窗体类型返回对应的窗体
   */
  public String getTemplateFile(String windowType) {
    String template;
    // Types are matched exactly; any other string selects the main layout file. The result is null
    // when the chosen file does not exist in the layout.
    if (windowType.compareTo("modal") == 0) {
      template = this.layoutModalFile;
    } else if (windowType.compareTo("subframe") == 0) {
      template = this.layoutIframeFile;
    } else if (windowType.compareTo("new-window") == 0) {
      template = this.layoutWindowFile;
    } else {//默认标准的主窗体
      template = this.layoutMainFile;
    }
    return template;
  }

  /**
   * 判断一个资源文件是否存在，如果存在，返回全路径的信息。
   * 否则返回null。只有得到null才表示文件不存在。如果有错误，也返回null。
   */
  protected String getFullName(ServletContext servletContext, String fileName) {
    // Example: layoutPath "/module/layout/blue" with CSS_FILE gives
    // "/module/layout/blue/css/rensaza.css".
    String template = layoutPath + fileName;
    try {
      // getResource returns null when nothing is mapped at the path, which is reported as a
      // missing file.
      URL uri = servletContext.getResource(template);
      if (uri == null) {
        template = null;
      }
    } catch (MalformedURLException e) {
      template = null;
    }
    return template;
  }

  
  
}
