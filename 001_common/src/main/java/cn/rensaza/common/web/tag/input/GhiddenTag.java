/*
 * Hidden input with validity checking off by default. It writes no label and overrides both
 * processing hooks with empty bodies, so it adds no pre- or post-processing output of its own.
 */
package cn.rensaza.common.web.tag.input;

import javax.servlet.jsp.JspException;

/**
 * 提供Hidden类型的输入框标记实现
 */
public class GhiddenTag extends InputFieldTag {

	private static final long serialVersionUID = 2005050501010102090L;

	public GhiddenTag() {
        super();
        setType("hidden");
        
        checkValid = "false";
    }

    public String createElementLabel() throws JspException {
    	return "";
    }

    protected void preProcess( StringBuffer buffer, boolean setReadonly ) throws JspException {
    }
    
    protected void postProcess( StringBuffer buffer, boolean setReadonly ) throws JspException {
    }
}
