/*
 * Generic button whose optional action (reset, submit or close) appends a matching client-side
 * call to the page's onclick in initTag. Its caption falls back from the value, to a message
 * lookup, to an action-based default in getItemValue, while rendering, privilege checks and the
 * menu definition come from ButtonFieldTag.
 */
package cn.rensaza.common.web.tag.button;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * Description:  Button 按钮
 */
public class GbuttonTag extends ButtonFieldTag {
    
    /**
     *              Constants
     */
    private static final long serialVersionUID = 2005050501010102120L;

    private static final String ACTION_RESET = "reset";
                                              
	private static final String ACTION_SUBMIT = "submit";
                                                   
	private static final String ACTION_CLOSE = "close";
                                                
    // ------------------------------------------------ Instance Variables
    
    /** 动作 reset, submit, close **/
    private String action = null;
    
	public GbuttonTag(){
        // Type button keeps the input from submitting a form by itself; submission only happens
        // through the onclick code.
        this.setType("button");
    }

    public void release(){
        
        // Clears the action so a reused instance does not carry it into its next use.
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
     * 在父类的基础上增加标签属性.
     */
    protected void initTag(){
        super.initTag();

        // Action names are compared exactly and case-sensitively; an unrecognised action leaves
        // onclick as the base class set it.
        if( action != null ){
            
            if( action.compareTo(ACTION_RESET) ==0 ){
                // The action call goes after the page code, so "check()" becomes
                // "check();clearFormFieldValue()"; with an img it also follows the prefix added by
                // the base class.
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
            }else if( action.compareTo(ACTION_SUBMIT) ==0 ){
                String oldOnclick = this.getOnclick();

                if( oldOnclick != null ){
                    StringBuffer newOnclick = new StringBuffer();
                    newOnclick.append(oldOnclick);
                    newOnclick.append(";");
                    newOnclick.append("_formSubmit(null, '提交事务，请等待... ...');");
                    this.setOnclick(newOnclick.toString());
                }else{
                    this.setOnclick("_formSubmit(null, '提交事务，请等待... ...');");
                }
            }else if( action.compareTo(ACTION_CLOSE) ==0 ){
                HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
                // Without a pre-page parameter onclick is cleared, and ButtonFieldTag.doEndTag
                // then skips rendering, so a close button appears only when there is a page to go
                // back to.
                String prePage = request.getParameter("inner-flag:pre-page");
                if( prePage == null || prePage.length() == 0 ){
                    this.setOnclick(null);
                }else{
                    String newOnclick = "goBack()";
                    String oldOnclick = this.getOnclick();
                    if( oldOnclick != null ){
                        newOnclick =  new StringBuffer().append(oldOnclick).append(";").append(newOnclick).toString();
                    }
                    this.setOnclick(newOnclick);
                }
            }
        }
    }
    
    public String getItemValue( int index ) throws JspException{

        // An explicit value wins, then the message for caption and captionKey, then a default
        // chosen by action; an unknown action such as "print" gets the same default as no action.
        String caption = getValue();
        if( caption == null || caption.length() == 0 ){
            caption = message(getCaption(), getCaptionKey());
            if( caption == null || caption.length() == 0 ){
                if( action == null ){
                    caption = "按 钮";
                }else if( action.compareTo(ACTION_RESET) ==0 ){
                    caption = "重 填";
                }else if( action.compareTo(ACTION_SUBMIT) ==0 ){
                    caption = "保 存";
                }else if( action.compareTo(ACTION_CLOSE) ==0 ){
                    caption = "返 回";
                }else{
                    caption = "按 钮";
                }
            }
        }
        return caption;
    }
}
