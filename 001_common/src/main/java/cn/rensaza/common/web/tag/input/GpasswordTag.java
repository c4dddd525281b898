/*
 * Password input whose data type is "password" when crypt is true, the default, and "password2"
 * otherwise. The choice is made after the base initialization.
 */
package cn.rensaza.common.web.tag.input;

/**
 * 提供密码输入框标记实现
 */
public class GpasswordTag extends InputFieldTag {

	private static final long serialVersionUID = 2005050501010102090L;

	private boolean crypt = true;
	
	public boolean isCrypt() {
		return crypt;
	}

	public void setCrypt(boolean crypt) {
		this.crypt = crypt;
	}

	/**
	 * Resets crypt to true so a reused tag instance starts from the default again.
	 */
	public void release() {
		crypt = true;
		
		super.release();
	}
	
	public GpasswordTag() {
        super();
        setType("password");
    }
	
    protected void initTag() {
        super.initTag();
        
        if ( crypt ) {
        	setDatatype("password");
        }
        else {
        	setDatatype("password2");
        }
    }
}
