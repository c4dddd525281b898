package cn.rensaza.common.web.tag.logic;

import cn.rensaza.common.component.logger.TxnLogger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * <p>参数值设置标签</p>
 * 
 * <p>用于设置交易调用标签中需要的参数. 本标签应该放到交易调用标签内部.</p>
 * 
 * <p>标签属性</p>
 *  <li><b>name</b>: 指定被调用交易需要的参数名称.</li>
 *  <li><b>value</b>: 为被调用交易指定的参数值.</li>
 * 
 * <p>属性说明</p>
 * <p> 属性: <b>name</b></p>
 * 默认含义: 被调用交易的参数名称
 * 允许取值: 非空有效字符串
 * 
 * <p> 属性: <b>value</b></p>
 * 默认含义: 被调用交易的参数值
 * 允许取值: 非空有效字符串
 */
public class ParameterTag extends TagSupport {
    /**
     * 序列化标识.
     */
    private static final long serialVersionUID = 2005050501010106132L;
    protected static Logger log = TxnLogger.getLogger(ParameterTag.class.getName());
    /** 参数名称. */
    private String name = null;
    /** 参数值. */
    private String value = null;

    /**
     * 获得参数名称.
     * 
     * @return 所设置的参数名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置参数名称.
     * 
     * @param name 参数名称
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * 获得参数值.
     * 
     * @return 参数值
     */
	public String getValue() {
		return this.value;
	}
	
	/**
	 * 设置参数值.
	 * 
	 * @param value 参数值
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public void release() {
        this.name = null;
		this.value = null;
	}

    /**
     * 标签启动.
     */
    public int doStartTag() throws JspException {
        return(Tag.EVAL_BODY_INCLUDE);
    }

    /**
     * 标签结束.
     * 查找父标签CallServiceTag,如果找到,将参数加入CallServiceTag.
     */
    public int doEndTag() throws JspException {
        // Only the direct parent is checked. Inside any other tag, even one nested in
        // CallServiceTag, the parameter is dropped without notice.
        Tag tag = getParent();
        if(tag instanceof CallServiceTag) {
            CallServiceTag ctag = (CallServiceTag)tag;
            // Added at end tag, so it is in place before the parent's doEndTag calls the service.
            // A name starting with "control-node:" or "attribute-node:" decides where the value
            // lands.
            ctag.addParameter(this.name, this.value);
        }
        return(Tag.EVAL_PAGE);
    }
}
