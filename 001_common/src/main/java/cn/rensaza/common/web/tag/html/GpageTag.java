/*
 * Writes no markup of its own. doStartTag returns EVAL_BODY_INCLUDE, so the tag body is evaluated
 * and written straight to the page.
 */
package cn.rensaza.common.web.tag.html;

import cn.rensaza.common.component.logger.TxnLogger;

import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class GpageTag extends TagSupport {

	private static final long serialVersionUID = 2005050501010106130L;
	
	protected static Logger log = TxnLogger.getLogger( GpageTag.class.getName() );

	public int doStartTag() {
		return ( EVAL_BODY_INCLUDE );
	}

}
