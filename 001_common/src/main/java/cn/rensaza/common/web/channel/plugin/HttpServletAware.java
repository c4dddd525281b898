/*
 * Plugins and init modules implement this to have the servlet context and configuration injected
 * before use.
 */
package cn.rensaza.common.web.channel.plugin;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public interface HttpServletAware {

    void setServletContext(ServletContext context);

    void setServletConfig(ServletConfig config);
}
