/*
 * Renders a rich text editor. The value sits in a hidden textarea under the field name, followed
 * by an editor element with optional column and row counts and a call to prepareRichedit with the
 * field name and the display mode. Validity checking is off by default.
 */
package cn.rensaza.common.web.tag.input;

import javax.servlet.jsp.JspException;

/**
 * 提供富文本框的显示标记实现
 */
public class GricheditTag extends InputFieldTag {

	private static final long serialVersionUID = 2005050501010102031L;
	private String rows = null;
    private String cols = null;
    private String show = "html";

    public GricheditTag() {
        super();
        setType("richedit");
        
        checkValid = "false";
    }

    public void release() {
        rows = null;
        cols = null;
        show = "html";
        
        super.release();
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getCols() {
        return cols;
    }

    public void setCols(String cols) {
        this.cols = cols;
    }
    
    public String getShow() {
        return show;
    }

    public void setShow( String showtype ) {
        show = showtype;
    }
 
    protected void prepareElement_in( StringBuffer buf, int index, String item ) throws JspException {
        buf.append("<textarea");
        buf.append( prepareFieldTagName() );
        // The textarea is hidden, and it is the only element here that carries the field name and
        // value.
        buf.append(" style='display:none'>");
        buf.append( item );
        buf.append("</textarea>\n");

        buf.append("<XS:XsDhtmlEditor id=\"xsEditor\"\n");
        
        if( getCols() != null ) {
            buf.append("editorColumns='");
            buf.append( getCols() );
            buf.append("'\n");
        }
        
        if( getRows() != null ) {
            buf.append("editorRows='");
            buf.append( getRows() );
            buf.append("'\n");
        }
        
        buf.append("/>\n");
        buf.append("<script language='javascript'>prepareRichedit( '");
        buf.append( getFieldName() );
        buf.append("', '");
        // Any mode other than "text" is written as "html", and the field keeps that changed value
        // until release.
        if ( show.compareTo("text") != 0 ) {
			show = "html";
        }
        buf.append( show );
        buf.append("' );</script>");
    }
}
