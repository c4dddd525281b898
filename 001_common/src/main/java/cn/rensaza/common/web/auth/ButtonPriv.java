/*
 * Bean holding a button's name, caption and transaction code, each null until its setter runs;
 * CheckFactory.checkButton passes it to the registered CheckAuth.checkButton, or returns true
 * without reading it when no CheckAuth has registered.
 */
package cn.rensaza.common.web.auth;

/**
 * <p>
 * 标题：按钮权限<br>
 * 描述：描述按钮和交易码的对应关系<br>
 * </p>
 * <hr width="95%" size="1" noshade />
 */
public class ButtonPriv {
	
    /*
     * 按钮英文名称
     */
    private String buttonName = null;

    /*
     * 按钮中文描述
     */
    private String buttonCaption = null;

    /*
     * 对应交易码
     */
    private String txnCode = null;

    /**
     * 缺省构造函数,这是个Bean类
     */
    public ButtonPriv() {
    }

    public String getButtonCaption() {
        return buttonCaption;
    }

    public void setButtonCaption(String buttonCaption) {
        this.buttonCaption = buttonCaption;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getTxnCode() {
        return txnCode;
    }

    /**
     * Stores the code exactly as given, with no trimming or null check, so a null passed here
     * makes getTxnCode return null again.
     */
    public void setTxnCode(String txncode) {
        this.txnCode = txncode;
    }
}
