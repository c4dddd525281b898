/*
 * Writes a JavaScript block into the page when the tag closes; the block declares list data taken
 * from a recordset and may also register a later load. doStartTag only lets the body through, and
 * doEndTag writes the script open, then prepareContent, then prepareLoadField when it returns
 * text, then the script close. prepareContent picks its source from the attributes. With no
 * txnCode, it reads the recordset named by property from the request's "freeze-databus" context.
 * With txnCode but no parameter, it calls that service. With both set, it fetches nothing now, and
 * prepareLoadField emits the deferred-load call instead.
 */
package cn.rensaza.common.web.tag.bean;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.common.HtmlUtil;
import cn.rensaza.common.web.tag.util.TagHelp;
import cn.rensaza.common.web.util.ActionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 数据支持标签
 * </p>
 * <p>
 * Description:利用某一变量构造一个数据队列,用于列表查询
 * </p>
 * 
 */

public class GdataTag extends TagSupport {
	/**
	 * 序列化标识
	 */
	private static final long serialVersionUID = 2005050501010106130L;
	/**
	 * 日志
	 */
	protected static Logger log = TxnLogger.getLogger(GdataTag.class.getName());
	/**
	 * bean名称
	 */
	private String name = null;
	/**
	 * 列属性名
	 */
	private String property = null;
	/**
	 * 字段信息
	 */
	private String fields = null;
	/**
	 * 需要加载交易代码
	 */
	private String txnCode = null;
	/**
	 *提示信息
	 */
	private String hint = null;
	/**
	 * 加载参数
	 */
	private String parameter = null;
	/**
	 * 初始化后执行的方法
	 */
	private String onload = null;

	/**
	 * @return 字段信息
	 */
	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	/** 
	* 获取bean名称
 	* @return 将name进行返回 
	*/
	public String getName() {
		return name;
	}

	/**
	 * 设置bean名称
	 * @param newName
	 */
	public void setName(String newName) {
		this.name = newName;
	}

	/** 
	 * @return 将property进行返回 
	*/
	public String getProperty(){
		return property;
	}
	
	/**
	 * @param property , 将property设置到 property
	 */
	public void setProperty(String property){
		this.property = property;
	}

	/** 
	 * @return 将txnCode进行返回 
	*/
	public String getTxnCode(){
		return txnCode;
	}
	
	/**
	 * @param txnCode , 将txnCode设置到 txnCode
	 */
	public void setTxnCode(String txnCode){
		this.txnCode = txnCode;
	}

	/** 
	 * @return 将hint进行返回 
	*/
	public String getHint(){
		return hint;
	}
	
	/**
	 * @param hint , 将hint设置到 hint
	 */
	public void setHint(String hint){
		this.hint = hint;
	}

	/** 
	 * @return 将onload进行返回 
	*/
	public String getOnload(){
		return onload;
	}

	/**
	 * @param onload , 将onload设置到 onload
	 */
	public void setOnload(String onload){
		this.onload = onload;
	}

	/** 
	 * @return 将parameter进行返回 
	*/
	public String getParameter(){
		return parameter;
	}
	
	/**
	 * @param parameter , 将parameter设置到 parameter
	 */
	public void setParameter(String parameter){
		this.parameter = parameter;
	}
	

	/**
	 * 取变量名
	 * 
	 * @return 替换'-'之后的名称
	 */
	public String getVarName() {
		// Name is used unless it is null or empty, and property is the fallback; for example, name
		// "user-list" yields "user_list".
		if (name == null || name.length() == 0)
			return property.replace('-', '_');
		return name.replace('-', '_');
	}

	/*
	 * (非 Java 文档) 此处没有注解 Overrides: javax.servlet.jsp.tagext.TagSupport.release()
	 */
	public void release() {
		name = null;
		property = null;
		fields = null;
		txnCode = null;
		parameter = null;
		onload = null;
		super.release();
	}

	/*
	 * (非 Java 文档) 此处没有注解 Overrides: javax.servlet.jsp.tagext.TagSupport.doStartTag()
	 */
	public int doStartTag() throws JspException {
		// Body content is included as is; all of this tag's own output is produced later in
		// doEndTag.
		return EVAL_BODY_INCLUDE;
	}

	/*
	 * (非 Java 文档) 此处没有注解 Overrides: javax.servlet.jsp.tagext.TagSupport.doEndTag()
	 */
	public int doEndTag() throws JspException {
		TagHelp.write(pageContext, "<script language=\"javascript\">\n");
		String content = null;

		// The data declaration is written on every call, even when no recordset was found, so the
		// script always defines the variable.
		content = prepareContent();
		TagHelp.write(pageContext, content);

		content = prepareLoadField();
		if (content != null)
			TagHelp.write(pageContext, content);

		TagHelp.write(pageContext, "</script>\n");

		return EVAL_PAGE;
	}

	/**
	 * 调用交易产生数据内容
	 * 
	 * @return 调用消息内容,出现交易异常时按没有数据处理
	 */
	private String prepareContent() {
		Recordset content = null;

		// 获取HTTP请求对象
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		// Exactly one source is tried: the current data bus when txnCode is empty, or a service
		// call when txnCode is set and parameter is empty.
		if (txnCode == null || txnCode.length() == 0) {
			// 取请求信息
			try {
				TxnContext dataBus = (TxnContext) request.getAttribute("freeze-databus");
				content = dataBus.getRecordset(property);
			} catch (TxnException pe) {
				// A missing recordset here is treated as no data and is not logged, unlike a
				// failed service call below.
				content = null;
			}
		} else if (parameter == null || parameter.length() == 0) {
			// 调用交易
			try {
				TxnContext dataBus = ActionUtil.callService(txnCode, request);
				content = dataBus.getRecordset(property);
			} catch (TxnException pe) {
				log.error("下载数据时错误", pe);
				content = null;
			}
		}

		// When txnCode and parameter are both non-empty, neither branch runs and content stays
		// null; the rows are then expected to come from the load registered by prepareLoadField.
		return HtmlUtil.prepareContentForDataTag(getVarName(), content, fields);
	}

	/**
	 * 准备下次加载的参数
	 * 
	 * @return 内容,没有内容将返回null
	 */
	private String prepareLoadField() {
		// Returns null in exactly the cases where prepareContent already tried to fetch the data,
		// so the two outputs don't overlap.
		if (txnCode == null || txnCode.length() == 0 || parameter == null
				|| parameter.length() == 0)
			return null;

		// Produces addLoadDataField( new LoadDataField('name', 'property', 'fields', 'txnCode',
		// 'hint', 'parameter', 'onload') ); and writes any null optional attribute as ''. For
		// example, name "list", txnCode "T1" and parameter "id" give 'list', '', '', 'T1', '',
		// 'id', ''.
		StringBuffer results = new StringBuffer();
		results.append("addLoadDataField( new LoadDataField(");
		results.append('\'');
		if (name != null)
			results.append(name);
		results.append("', '");
		if (property != null)
			results.append(property);
		results.append("', '");
		if (fields != null)
			results.append(fields);
		results.append("', '");
		results.append(txnCode);
		results.append("', '");
		if (hint != null)
			results.append(hint);
		results.append("', '");
		results.append(parameter);
		results.append("', '");
		if (onload != null)
			results.append(onload);
		results.append("') );\n");

		return results.toString();
	}

}
