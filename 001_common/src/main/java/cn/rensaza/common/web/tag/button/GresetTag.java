/*
 * Reset button that always appends clearFormFieldValue() to the page's onclick and falls back to a
 * fixed caption when neither a value nor a message is found.
 */
package cn.rensaza.common.web.tag.button;

import javax.servlet.jsp.JspException;

/**
 * Description: 重填按钮 
 */
public class GresetTag extends ButtonFieldTag {
    
    /**
     *              Constants
     */
    private static final long serialVersionUID = 2005050501010102140L;
    
    public GresetTag(){
        
        this.setType("button");
    }

    /**
     * 在父类的基础上增加标签属性.
     */
    protected void initTag(){
        super.initTag();
        // The call is appended after any base-class prefix, so "x()" becomes
        // "x();clearFormFieldValue()".
        String oldOnclick = this.getOnclick();
        if( oldOnclick != null ){
            StringBuffer newOnclick = new StringBuffer();
            newOnclick.append(oldOnclick);
            newOnclick.append(";");
            newOnclick.append("clearFormFieldValue()");
            this.setOnclick(newOnclick.toString());
        }else{
            this.setOnclick("clearFormFieldValue()");
        }
    }
    
    public String getItemValue( int index ) throws JspException{

        // Caption order: value, then the message for caption and captionKey, then the fixed
        // default.
        String caption = getValue();
        if( caption == null || caption.length() == 0 ){
            caption = message(getCaption(), getCaptionKey());
            if( caption == null || caption.length() == 0 ){
                caption = "重 填";
            }
        }
        return caption;
    }
}
