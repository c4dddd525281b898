/*
 * Renders a date input: a text box marked _type='datebox' with a hidden image beside it, inside a
 * small table. When a postfix is given, preparePrefix opens an outer table and preparePostfix
 * closes it, so the two must run as a pair. modifyFieldStype moves any width found in the inline
 * style into the width attribute when the tag is used in a frame.
 */
package cn.rensaza.common.web.tag.input;

import javax.servlet.jsp.JspException;

/**
 * 提供日期输入框组件标记实现，方便在页面中输入日期，会有日期选择框出现，并对输入进行有效性检查
 */
public class GdateboxTag extends InputFieldTag {

	private static final long serialVersionUID = 2005050501010102160L;
	
	public GdateboxTag() {
		super();
        setType("datebox");
    }

    /**
     * Sets the data type to date before delegating to the base initialization.
     */
    protected void initTag() {
        setDatatype("date");
        super.initTag();
    }
    
    protected void preparePrefix( StringBuffer buf, String prefix, String postfix ) {
		if ( prefix != null ) 
			buf.append( prefix );
		if ( postfix != null ) {
			String width = getWidth();
			buf.append("<table border='0' cellpadding='0' cellspacing='0' width='");
			if ( width == null ) 
				buf.append("100%");
			else
				buf.append( width );
			buf.append("'><tr>");
			
			buf.append("<td width='99%'>");
			
			// The outer table now carries the requested width, so the field itself is set to fill
			// its 99% cell.
			setWidth("100%");
		}
    }
    
    /**
     * Closes the cell and table opened by preparePrefix, putting the postfix text in a cell of its
     * own.
     */
    protected void preparePostfix( StringBuffer buf, String prefix, String postfix ) {
    	if ( postfix != null ) {
			buf.append("</td><td>");
			buf.append( postfix );
			buf.append("</td></tr></table>");
    	}
    }

    /**
     * Each optional attribute is written only when set. The current item is written as the value
     * and is also passed to the validator.
     */
    private void prepareTextBox( StringBuffer buf, int index, String item ) throws JspException {
        buf.append("<input type='text' _type='datebox'");

        buf.append( prepareFieldTagName() );
        
        if( getAccesskey() != null ) {
            buf.append(" accesskey=\"");
            buf.append( getAccesskey() );
            buf.append("\"");
        }
        
        if( getAccept() != null ) {
            buf.append(" accept=\"");
            buf.append( getAccept() );
            buf.append("\"");
        }
        
        if( getSize() != null ) {
            buf.append(" size=\"");
            buf.append( getSize() );
            buf.append("\"");
        }
        
        if( getHeight() != null ) {
            buf.append(" height=\"");
            buf.append( getHeight() );
            buf.append("\"");
        }
        
        if( getAlign() != null ) {
            buf.append(" align=\"");
            buf.append( getAlign() );
            buf.append("\"");
        }
        
        if( getTabindex() != null ) {
            buf.append(" tabindex=\"");
            buf.append( getTabindex() );
            buf.append("\"");
        }
        
    	buf.append(" value=\"");
        buf.append( item );
        buf.append("\"");

        prepareValidator( buf, item );
        buf.append( prepareEventHandlers() );
        
        buf.append( prepareStyles() );
        buf.append(">");
    }
    
    protected void prepareElement_in( StringBuffer buf, int index, String item ) throws JspException {
        buf.append("<table width='");
        buf.append( getWidth() );
        buf.append("'>");
        buf.append("<tr>\n");  
        buf.append("<td>");
        prepareTextBox( buf, index, item );
        buf.append("</td>");
        
        buf.append("<td>");
        // Hidden image named "img:" plus the field name. Nothing in this class makes it visible.
        buf.append("<img name='img:");
        buf.append( getFieldName() );
        buf.append("'");
        buf.append(" style='display:none'");
        buf.append(">");
        buf.append("</td>\n");  
        
        buf.append("</tr>");         
        buf.append("</table>\n");
    }
    
	protected void modifyFieldStype() {
		if ( getFrameType().compareTo("none") == 0 )  // 如果不是框架模式使用，不再处理样式问题
			return;

		// Example: style "width:120px; color:red" with no width gives width "120px" and style
		// "color:red". If width was already set, the style's width entry is dropped.
		if( style != null ) {
			String[] st = style.split(";");
			style = null;
			for( int ii=0; ii<st.length; ii++ ) {
				String val = st[ ii ].trim();
				if( val.length() == 0 )
					continue;
				
				if( val.startsWith("width:") ) {
					if ( width == null || width.length() == 0 ) {
						// 去除多余的样式属性，从width属性中获取
						width = val.substring( "width:".length() );
					}
				}
				else if ( style == null ) {
					style = val;
				}
				else {
					style = style + "; " + val;
				}
			}
		}
		
		// In a frame, the field always ends up with a width, which is 100% by default.
		if ( width == null || width.length() == 0 ) {
			width = "100%";
		}
	}
}
