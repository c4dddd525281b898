/*
 * Writes a script call that sets the page title after the tag body has been included. The title is
 * a breadcrumb built from the command path held in the session's ControlData, followed by the
 * caption. Icon, style class and colours are passed along as further string arguments.
 */
package cn.rensaza.common.web.tag.html;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.context.ControlData;
import cn.rensaza.common.web.tag.util.TagHelp;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * 在页面上产生一个标题
 */
public class GtitleTag extends TagSupport {
	protected static Logger log = TxnLogger.getLogger( GtitleTag.class.getName() );

	private static final long serialVersionUID = 2005050501010102320L;

    private String icon = null;
    
    private String caption = null;
    
    private String styleClass = null;
    
    private String forecolor = null;
    
    private String bgcolor = null;
    
    public GtitleTag ()  {
    	super();
    }

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String clazz) {
		styleClass = clazz;
	}

	public String getForecolor() {
		return forecolor;
	}

	public void setForecolor(String forecolor) {
		this.forecolor = forecolor;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}
	
	/**
	 * Clears every attribute so a reused tag instance starts from the defaults.
	 */
	public void release() {
		icon = null;
		caption = null;
		styleClass = null;
		forecolor = null;
		bgcolor = null;
	}

	public int doStartTag() throws JspException {
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		ControlData ctrl = ControlData.getControlData( pageContext.getSession() );
		String path = ctrl.getCmdPath();
		if ( path != null ) {
			// Each "/" becomes a separator, so path "sys/user" with caption "Edit" gives "sys >
			// user > Edit".
			path = path.replaceAll("/", " > ");
			if ( caption != null && caption.length() != 0 ) 
				path = path + " > " + caption;
		}
		else {
			// Without a command path, the caption alone is the title.
			path = caption;
		}
		
		StringBuffer buf = new StringBuffer();
		buf.append("<script language='javascript'>");
		buf.append("_preparePageTitle('");
		buf.append( path );
		buf.append("','");
		// Unset arguments are still written as empty strings, which keeps the positional order
		// that _preparePageTitle receives.
		if ( icon != null )
			buf.append( icon );
		buf.append("','");
		if ( styleClass != null )
			buf.append( styleClass );
		buf.append("','");
		if ( bgcolor != null && bgcolor.length() != 0 )
			buf.append( bgcolor );
		buf.append("','");
		if ( forecolor != null && forecolor.length() != 0 ) 
		    buf.append( forecolor );
		buf.append("')");
		buf.append("</script>");
		
		TagHelp.write( pageContext, buf.toString() );
		
		return EVAL_PAGE;
	}

}
