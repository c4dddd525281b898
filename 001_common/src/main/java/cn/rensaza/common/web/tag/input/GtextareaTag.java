/*
 * Renders a plain multi-line textarea, writing rows, cols, tab index and access key only when they
 * are set. The current item is used as both the validator input and the body text.
 */
package cn.rensaza.common.web.tag.input;

import javax.servlet.jsp.JspException;

/**
 * 多行文本输入框标记
 */
public class GtextareaTag extends InputFieldTag {

	private static final long serialVersionUID = 2005050501010102030L;
	
	private String rows = null;
    private String cols = null;

    public GtextareaTag() {
        super();
        setType("textarea");
    }

    /**
     * Unlike the edit tag's textarea, this one adds no _type marker and leaves the tag's own
     * keydown handler as it is.
     */
    protected void prepareElement_in( StringBuffer buf, int index, String item ) throws JspException {
        buf.append("<textarea");
        
        buf.append( prepareFieldTagName() );

        if( getRows() != null ) {
            buf.append(" rows=\"");
            buf.append( getRows() );
            buf.append("\"");
        }

        if( getCols() != null ) {
            buf.append(" cols=\"");
            buf.append( getCols() );
            buf.append("\"");
        }

        if( getTabindex() != null ) {
            buf.append(" tabindex=\"");
            buf.append( getTabindex() );
            buf.append("\"");
        }

        if ( getAccesskey() != null ) {
            buf.append(" accesskey=\"");
            buf.append( getAccesskey() );
            buf.append("\"");
        }
        
        prepareValidator( buf, item );
        buf.append( prepareEventHandlers() );
        
        buf.append( prepareStyles() );
        buf.append(">");
        
        buf.append( item );
        buf.append("</textarea>\n");
    }

    /**
     * Clears rows and cols before the base reset, so a reused instance starts from the defaults.
     */
    public void release() {
        rows = null;
        cols = null;
        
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
}
