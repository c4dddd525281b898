/*
 * Holds shared constants for the web layer: internal request field names, window open modes,
 * protocol codes, a submit hotkey and attribute keys derived from one package name. It holds no
 * state.
 */
package cn.rensaza.common.web;

public class WebConstants
{
    public static final String DATABUS_NODE     = "freeze-databus";
    /**
     * Declares GBK, which matches the default charset name in WebConfig.
     */
    public static final String CONTENT_TYPE     = "text/html; charset=GBK";

    // 通讯协议的类型
    public static final int PROTOCAL_DO      = 0;
    /**
     * The protocol codes are distinct ints running from 0 to 3.
     */
    public static final int PROTOCAL_AJAX    = 1;
    public static final int PROTOCAL_SERVLET = 2;
    public static final int PROTOCAL_JSP     = 3;

    // 界面的展现形式
    public static final String OPEN_WINDOW    = "window";
    public static final String OPEN_NEWWINDOW = "new-window";
    public static final String OPEN_MODAL     = "modal";
    public static final String OPEN_IFRAME    = "subframe";
    
    // 提交的快捷方式
    public static final String SUBMIT_HOTKEY = "CTRL S";
    
    // 关于菜单和工作流的参数
    public static final String MENU_ICONPATH   = "/script/menu-images";
    /**
     * Every field name in this group shares the inner-flag: prefix, except FIELD_FLOWID, which
     * uses flow-key:.
     */
    public static final String FIELD_OPENTYPE  = "inner-flag:open-type";
    public static final String FIELD_FLOWNO    = "inner-flag:flowno";
    public static final String FIELD_RELOADFLAG= "inner-flag:reload-flag";
    public static final String FIELD_CONTINUE  = "inner-flag:continue-flag";
    public static final String FIELD_SUCCESSHINT   = "inner-flag:success-hint";
    public static final String FIELD_PREPAGE       = "inner-flag:pre-page";
    public static final String FIELD_NEXTPAGE      = "inner-flag:next-page";
    public static final String FIELD_FAILUREHINT   = "inner-flag:failure-hint";
    public static final String FIELD_SUCNUMBER      = "inner-flag:success-number";
    public static final String FIELD_MODIFY_FLAG      = "inner-flag:modify-flag";
    public static final String FIELD_BACK_FLAG      = "inner-flag:back-flag";
    public static final String FIELD_LOAD_NODE      = "inner-flag:load-node";
    public static final String FIELD_TABS_FOCUS_INDEX = "inner-flag:focus-index";
    public static final String FIELD_PREVIEW_FLAG = "inner-flag:preview-flag";
    public static final String FIELD_FLOWID = "flow-key:flowid";
    
    /**
     * The keys below are built from this package name. For example, MESSAGES_KEY becomes
     * cn.rensaza.common.web.util.MESSAGE, the default key WebConfig uses for message resources.
     */
    public static final String Package       = "cn.rensaza.common.web.util";
    public static final String FORM_NAME     = Package + ".FORM.NAME";
    public static final String resource      = Package + ".LocalStrings";
    public static final String REQUEST_NODE  = Package + ".request";
    public static final String XHTML_KEY     = WebConstants.Package + ".XHTML";
    public static final String MESSAGES_KEY  = WebConstants.Package + ".MESSAGE";
    /**
     * 107374182400 equals 100 × 1024 × 1024 × 1024. It needs the L suffix because it is beyond the
     * int range.
     */
    public static final long DEFAULT_SIZE_MAX = 107374182400L;
    
    public static void main(String args[])
    {
    	// Prints one fixed line and ignores its arguments.
    	System.out.println("positive");
    }

}
