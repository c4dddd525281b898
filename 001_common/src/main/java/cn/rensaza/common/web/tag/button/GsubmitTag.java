/*
 * Submit button that always appends a _formSubmit call to the page's onclick and passes the tag's
 * action as a third argument when one is set. Its caption falls back the same way as the other
 * buttons.
 */
package cn.rensaza.common.web.tag.button;

import javax.servlet.jsp.JspException;

/**
 * Description: 保存按钮
 */
public class GsubmitTag extends ButtonFieldTag {

    /**
     *              Constants                   
     */
    private static final long serialVersionUID = 2005050501010102130L;
    
    // ------------------------------------------------ Instance Variables
    
    /** 表单提交时传入的动作 **/
    private String action = null;
     
    public GsubmitTag(){

        this.setType("button");
    }
    
    public void release(){
        // Clears the action so a reused instance does not submit with the previous one.
        this.action = null;
        super.release();
    }
    
    /**
     * @return action
     */
    public String getAction(){
    
        return action;
    }

    /** 
     * @param action 要设置的 action
     */
    public void setAction(String action){
    
        this.action = action;
    }
    
     /**
     * 标签初始化完成后,进一步进行标签属性处理.
     */
    protected void initTag(){
        super.initTag();
        // With onclick "check()" and action "save", the result is "check();" followed by a
        // _formSubmit call whose third argument is 'save'; a null or empty action omits that
        // argument.
        StringBuffer newOnclick = new StringBuffer();
        String oldOnclick = this.getOnclick();
        if( oldOnclick != null ){
            newOnclick.append(oldOnclick);
            newOnclick.append(";");
        }
        newOnclick.append("_formSubmit(null, '提交事务，请等待... ...'");
        if( action != null && action.length() != 0 ){
            newOnclick.append(", '").append(action).append("'");
        }
        newOnclick.append(");");
        
        this.setOnclick(newOnclick.toString());
    }

    public String getItemValue( int index ) throws JspException{

        // Caption order: value, then the message for caption and captionKey, then the fixed
        // default.
        String caption = getValue();
        if( caption == null || caption.length() == 0 ){
            caption = message(getCaption(), getCaptionKey());
            if( caption == null || caption.length() == 0 ){
                caption = "保 存";
            }
        }
        return caption;
    }
}
