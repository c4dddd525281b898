/*
 * Serves the requests made by the page tag scripts: getTxnCode reads the txn-code parameter and
 * process dispatches it to one handler. The data, option.ajax, load-option and load-floder
 * handlers run a back-end service or option list, write an HTML page with script or an XML
 * document straight to the response, and return null. The option handler instead fills a
 * TxnContext, stores it in the request attribute freeze-databus and forwards to a JSP. initContext
 * copies the session's user and customer objects into each new context, and parserParameter splits
 * an encoded parameter string between the context and its input-data bus.
 */
package cn.rensaza.common.web.tag;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.thread.ThreadValue;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCust;
import cn.rensaza.common.context.vo.VoUser;
import cn.rensaza.common.web.channel.BaseHttpServlet;
import cn.rensaza.common.web.common.HtmlUtil;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.FormProperty;
import cn.rensaza.common.web.tag.util.ListData;
import cn.rensaza.common.web.tag.util.ListItem;
import cn.rensaza.common.web.tag.util.TreeBuilder;
import cn.rensaza.common.web.util.ActionUtil;
import cn.rensaza.common.web.util.ResponseUtil;
import cn.rensaza.common.web.util.TxnForward;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 标签服务调用接口。
 * 
 */
public class TagService extends BaseHttpServlet {
    private static final long   serialVersionUID  = 200505050101010143L;

    // 标志交易码的字段名称
	private static final String COMMAND_CODE      = "txn-code";

    private static final String CMD_LOAD_DATA     = "data";						//下载数据
	private static final String CMD_PREPARE_OPTION= "option";					//将数据放入上下文
	private static final String CMD_AJAX_OPTION   = "option.ajax";				//通过Ajax方式下载参数
	private static final String CMD_LOAD_OPTION   = "load-option";				//生成延迟下载选项的关联JS
	private static final String CMD_LOAD_FLODER   = "load-floder";				//下载树文件夹
	/**
	 * Not a dispatch code: it is the load-data-txnCode value that makes txn_loadData describe an
	 * action definition instead of calling a service.
	 */
	private static final String CMD_INTERFACE     = "iface";					//下载对外接口


	/**
	 * 构造函数
	 */
	public TagService() {
		protocalName = 2;
	}

	// 采用URL方式，返回交易代码
	protected String getTxnCode(HttpServletRequest request)
			throws ServletException {

		String txnCode = request.getParameter(COMMAND_CODE);

        // Only a missing parameter is rejected; an empty value passes and is dispatched to
        // txn_otherService.
        if (txnCode == null) {
            throw new ServletException("请求格式错误，必须带参数" + COMMAND_CODE);
        }

        return txnCode;
    }
    
	/**
	 * 处理交易
	 * @param txnCode 交易码
	 * @param request 请求数据
	 * @param response 结果数据
	 */
    protected TxnForward process(String txnCode, HttpServletRequest request,
    		HttpServletResponse response) throws TxnException {
    	
    	TxnForward forward = null;
    	
        //----------- 进行交易分派 ----------
    	
    	if (txnCode.compareTo(CMD_LOAD_DATA) == 0) {
    		forward = txn_loadData(request, response);
    	}
    	else if (txnCode.compareTo(CMD_PREPARE_OPTION) == 0) {
    		forward = txn_prepareOptions(request, response);
    	}
    	else if (txnCode.compareTo(CMD_AJAX_OPTION) == 0) {
    		forward = ajax_prepareOptions(request, response);
    	}
    	else if (txnCode.compareTo(CMD_LOAD_OPTION) == 0) {
    		forward = txn_loadOptions(request, response);
    	}
    	else if (txnCode.compareTo(CMD_LOAD_FLODER) == 0) {
    		forward = txn_loadFloder(request, response);
    	}
    	else {
    		forward = txn_otherService(request, response);
    	}
    	
        return forward;
    }

	/**
	 * 下载数据
	 */
	protected TxnForward txn_loadData(HttpServletRequest request,
		HttpServletResponse response) throws TxnException {
		
		// The name is checked with hyphens turned into underscores: "my-list" passes as my_list,
		// while "1list" or an empty value falls back to load_data.
		String  name  = request.getParameter("load-data-name");
		String  prop  = request.getParameter("load-data-property");
		String  flds  = request.getParameter("load-data-fields");
		String  txn   = request.getParameter("load-data-txnCode");
		
		
		//设置默认值
		if( name == null || name.length() == 0 || !isScriptIdentifier(name.replace('-','_')) ) name = "load_data";
		
		// err starts at "000000", which the code treats as success; any caught TxnException
		// overwrites both err and desc.
		String  content="",err="000000",desc="";
		
		//获取XML数据
		if( txn.compareTo(CMD_INTERFACE) == 0 ) {
			try {
				content = getInterface (name, request);
			} catch (TxnException e) {
				log.error("下载数据时错误：", e); 
				err  = e.getErrCode();
				desc = e.getErrDesc();
			}
		}
		else {
			try {
				DataBus data = ActionUtil.callService(txn, request);
				Recordset val = null;
				// A missing recordset is swallowed, leaving val null for prepareContentForDataTag.
				try {
					val = (Recordset)data.getRecordset(prop);
				} catch (TxnException te) {
				}
				content  = HtmlUtil.prepareContentForDataTag( name.replace('-','_'), val, flds);
			} catch (TxnException e) {
				log.error("下载数据时错误：", e); 
				err  = e.getErrCode();
				desc = e.getErrDesc();
			}
		}
		
		// The callback gets the name as typed (hyphens kept) as a string, and the underscore form
		// as the variable holding the data, or the literal null when an error was recorded.
		String result = name.replace('-','_');
		if( err.compareTo("000000") != 0 ) result = "null";
			
		//生成JavaScript文件内容
		StringBuffer   buf = new StringBuffer();
		
		buf.append("<script language=\"javascript\">\n");
		
		//数据部分
		buf.append(content);
		
		//生成方法调用
		buf.append("parent.window._onLoadDataComplete('");
		// The name has passed the identifier check apart from hyphens, so it is quoted as is,
		// while the free-text desc goes through escapeScriptString.
		buf.append( name );
		buf.append("', '");
		buf.append( err );
		buf.append("', '");
		buf.append( escapeScriptString(desc) );
		buf.append("', ");
		buf.append( result );
		buf.append(");\n");
		buf.append("</script>\n");					
		
		//生成完整的HTML文档
		String html = HtmlUtil.prepareHtmlFile("下载数据", true, buf.toString() );
		
		response.setContentType("text/html; charset=GBK");
		response.setHeader("Cache-Control", "no-cache");
		print(response, html);

		// Returns null because the page has already been written to the response.
		return null;
	}
	
	/**
	 * Describes the action named by the iface parameter as one record of header values, with a
	 * nested fields recordset holding one row per form property; a missing or empty iface throws
	 * TxnDataException CONF01.
	 */
	private String getInterface ( String name, HttpServletRequest request) throws TxnException {
		String txn = request.getParameter("iface");
		String content="";
		String field="";
		if( txn!=null && txn.length()!= 0 ) {
			ActionDefine action = ActionUtil.getActionDefine(txn);
			//取出主信息
			DataBus txnData = new DataBus();
			txnData.setValue("input",		action.getInputPage());
			txnData.setValue("name",		action.getFormName());
			txnData.setValue("txn-code",	action.getTxnCode());
			txnData.setValue("check-type",	action.getCheckType());
			txnData.setValue("container",	action.getContainer().getName());
			txnData.setValue("txn-type",	String.valueOf(action.getTxnType()));
			txnData.setValue("re-entry",	String.valueOf(action.getReentry()));
			txnData.setValue("log-flag",	String.valueOf(action.getLogFlag()));
			txnData.setValue("flow-id",	    action.getFlowId());
			txnData.setValue("description", action.getDescription());

			//取出属性值
			Recordset properties = new Recordset();
			FormProperty[] list = action.getFormDefine().getFormProperties();
			if( list != null ) {
				for( int ii = 0; ii < list.length; ii ++ ) {
					DataBus  property = new DataBus();
					property.setValue("prefix",			list[ii].getPrefix());
					property.setValue("name",			list[ii].getName());
					property.setValue("type",			list[ii].getType());
					property.setValue("size",			String.valueOf(list[ii].getSize()));
					property.setValue("cannull",		String.valueOf(list[ii].getCannull()));
					property.setValue("data-format",	list[ii].getDataFormat());
					property.setValue("valid-rule",		list[ii].getValidRule());
					property.setValue("init-value",		list[ii].getInitValue());
					property.setValue("input-type",		list[ii].getInputType());
					property.setValue("param-name",		list[ii].getParamName());
					property.setValue("description",	list[ii].getDescription());
					
					properties.add(property);
				}
			}
			
			// The spec lists the top-level columns, then ":fields{...}" names the nested recordset
			// and its columns; both lists must match the keys set above for a value to appear in
			// the output.
			field="input,name,txn-code,check-type,container,txn-type,re-entry,log-flag,flow-id,description";
			field += ":fields{prefix,name,type,size,cannull,data-format,valid-rule,init-value,input-type,param-name,description}";
			txnData.setValue("fields",		properties);
	
			//合并数据
			Recordset x = new Recordset();
			x.add(txnData);
			content  = HtmlUtil.prepareContentForDataTag(name.replace('-','_'), x, field );
		}
		else {
			throw new TxnDataException("CONF01:请求信息中没有包含交易码", "没有指定需要下载的交易代码" );
		}
		return content;
	}
	
	/**
	 * 将数据放入到上下文
	 */
	protected TxnForward txn_prepareOptions(HttpServletRequest request,
		HttpServletResponse response) throws TxnException {
		
		//将名称保存到输入数据中
		DataBus  inputData = new DataBus();
		// A missing parameter is stored as an empty string, so the JSP always finds these five
		// keys.
		setData(inputData, request, "show");		//显示值
		setData(inputData, request, "codebox");	//代码值
		setData(inputData, request, "namebox");	//名称值
		setData(inputData, request, "mixbox");		//混合值
		setData(inputData, request, "name");		//参数名称
		
		TxnContext context = new TxnContext();
		// The context is registered before it is filled, so the forwarded page reads this same
		// object with everything added below.
		request.setAttribute("freeze-databus", context);
		context.setValue("input-data", inputData);
		initContext(request, context);
	
		//取出并解析parameter的值
		String parameter = getParameter(request, "parameter");
		parserParameter(context, inputData, parameter);
		
		//取出所有的选项值
		Recordset params = null;
		String optionName = getParameter(request, "option-name");
		if( optionName != null && optionName.length() != 0) {
			ListData list = ListData.getInstance();
			params = list.getCodeList(optionName, request, context);
		}
		// An empty Recordset replaces null, so "options" is always present even without an
		// option-name.
		if( params == null ) params = new Recordset();
		
		context.setValue("options", params);
		
		//转发到指定页面，未指定或不合法时使用delay_select_one.jsp
		String nextPage = getParameter(request, "pagename");
		// Any page containing "..", WEB-INF or META-INF in any case is replaced:
		// "/../WEB-INF/a.jsp" forwards to the default page.
		if( nextPage == null || nextPage.length() == 0 || !isForwardPage(nextPage) ) nextPage = "/script/browsebox/delay_select_one.jsp";
		
		//交给下一个页面
		return new TxnForward( nextPage , false);
	}

	/**
	 * 通过Ajax方式下载参数
	 */
	protected TxnForward ajax_prepareOptions(HttpServletRequest request,
		HttpServletResponse response) throws TxnException {
		
		TxnContext context = new TxnContext();
		request.setAttribute("freeze-databus", context);
		initContext(request, context);

		String parameter = getParameter(request, "parameter");
		// input-data is created only when a parameter string is sent.
		if( parameter != null ) {
			DataBus  inputData = new DataBus();
			context.setValue("input-data", inputData);
			parserParameter(context, inputData, parameter);
		}

		ListItem params[] = null;
		String optionName = getParameter(request, "option-name");
		if( optionName != null && optionName.length() != 0) {
			ListData list = ListData.getInstance();
			// Uses getParamList, which yields ListItem objects, rather than the Recordset from
			// getCodeList.
			params = list.getParamList(optionName, request);
		}
		
		StringBuffer   result = new StringBuffer(1024);
		XmlUtil.prepareXmlHead(result, "GBK");
		
		result.append("<context>\n");
		// The error code is always 000000; a missing option-name or an empty list gives a context
		// with no record elements.
		result.append("<error-code>000000</error-code>\n");
		
		if( params != null && params.length != 0 ) {
			for(int ii = 0; ii < params.length; ii ++ ){
				ListItem  p = params[ii];
				
				result.append("<record>\n");
				result.append("<name>");
				result.append( p.getName() );
				result.append("</name>");
				
				result.append("<value>");
				result.append( p.getValue() );
				result.append("</value>");
									
				result.append("<valid-flag>");
				result.append( p.getValidFlag() );
				result.append("</valid-flag>");
				
				// sort-name and desc elements are written only when they have text.
				String sortName = p.getSortName();
				if( sortName.length() != 0 ) {
					result.append("<sort-name>");
					result.append( sortName );
					result.append("</sort-name>");
				}
	
				String desc = p.getDescription();
				if( desc != null && desc.length() != 0 ) {
					result.append("<desc>");
					result.append( desc );
					result.append("</desc>");
				}
	
				
				result.append("\n</record>\n");
			}
		}
		
		result.append("</context>\n");

		//发送到客户端
		response.setContentType("text/xml; charset=GBK");
		response.setHeader("Cache-Control", "no-cache");
		
		print( response, result.toString() );
		
		return null;
	}

	/**
	 * 生成延迟下载选项的JS
	 */
	protected TxnForward txn_loadOptions(HttpServletRequest request,
		HttpServletResponse response) throws TxnException {
		
		// The four arrays are read at the same index, so each must have at least as many entries
		// as fieldName.
		String fldName[] = request.getParameterValues("fieldName");
		String index[] = request.getParameterValues("index");
		
		String []parameter  = getParameterValues(request, "parameter");
		String []optionName = getParameterValues(request, "option-name");
		
		//生成JavaScript文件内容
		StringBuffer   result = new StringBuffer();
		result.append("<script language=\"javascript\">\n");
		
		for( int ii = 0; ii < fldName.length; ii ++ ) {
			// The loop index becomes the script variable suffix: the first field's data goes in
			// __v0, the second in __v1.
			loadBrowseOptions(result, request, ii, fldName[ii], index[ii], parameter[ii], optionName[ii]);
		}
		
		result.append("</script>\n");					
		
		//生成完整的HTML文档
		String html = HtmlUtil.prepareHtmlFile("下载数据", true, result.toString() );
		
		response.setContentType("text/html; charset=GBK");
		response.setHeader("Cache-Control", "no-cache");
		print(response, html);

		return null;
	}

	/**
	 * 处理延迟下载选项的交易
	 */
	protected void loadBrowseOptions(StringBuffer result, HttpServletRequest request,
			int id, String fieldName, String index, String parameter, String optionName) {
		
		// Each field gets a fresh context and input bus, so one field's parameters never reach the
		// next field's option list.
		TxnContext context = new TxnContext();
		initContext(request, context);
		
		DataBus  inputData = new DataBus();
		context.setValue("input-data", inputData);
		parserParameter(context, inputData, parameter);
		
		Recordset params = null;
		if( optionName != null && optionName.length() != 0) {
			ListData list = ListData.getInstance();
			params = list.getCodeList(optionName, request, context);
		}
		
		String varName = new StringBuffer().append("__v").append( String.valueOf(id)).toString();
		// These are the columns each option row is expected to carry.
		String  data = HtmlUtil.prepareContentForDataTag( varName, params, "codevalue,codename,status,sortvalue,description");
		result.append(data);
		// Tells the parent window which field and index the data in varName belongs to.
		result.append("parent._onLoadBrowseComplete('");
		result.append( escapeScriptString(fieldName) );
		result.append("', '");
		result.append( escapeScriptString(index) );
		result.append("', ");
		result.append( varName );
		result.append(");\n");					
		
	}
	
	/**
	 * 解析输入参数
	 */
	protected void parserParameter(TxnContext context, DataBus inputData, String parameter) {
		//解析parameter的值
		if( parameter != null && parameter.length() != 0 ) {
			log.info(new StringBuffer().append("输入参数 ==> ").append(parameter).toString() );
			
			// Example: "a=1&b&x:y=2" sets a="1" and b="" on the input bus and puts x:y="2" into
			// the context.
			String paras[] = parameter.split("&");
			for( int ii = 0; ii < paras.length; ii ++ ) {
				String n,v;
				int ptr = paras[ii].indexOf("=");
				// ptr > 0 means an "=" at position 0 does not split: "=v" becomes the name "=v"
				// with an empty value.
				if(ptr > 0) {
					n = paras[ii].substring(0, ptr);
					v = paras[ii].substring(ptr+1);
				}
				else {
					n = paras[ii];
					v = "";
				}
				
				//将信息保存到上下文和数据总线上
				try {
					// A colon after the first character routes the pair to the context instead of
					// the input bus.
					if( n.indexOf(':') > 0 ) {
						context.put(n, v);
					}
					else {
						inputData.setValue(n, v);
					}
				} catch (Exception e) {
					// A pair that cannot be stored is skipped and the rest are still processed.
					continue;
				}
			}
		}
	}

	private static boolean isForwardPage(String page) {
		// Upper-casing makes the WEB-INF and META-INF checks match any letter case.
		String p = page.toUpperCase();
		return p.indexOf("..") < 0 && p.indexOf("WEB-INF") < 0 && p.indexOf("META-INF") < 0;
	}

	/**
	 * Examples: "$a" and "a9" pass, "9a" and "a-b" fail; callers replace hyphens before checking.
	 */
	private static boolean isScriptIdentifier(String s) {
		if( s == null || s.length() == 0 ) return false;
		for( int ii = 0; ii < s.length(); ii ++ ) {
			char c = s.charAt(ii);
			boolean ok = Character.isLetter(c) || c == '_' || c == '$' || (ii > 0 && Character.isDigit(c));
			if( !ok ) return false;
		}
		return true;
	}

	/**
	 * Escapes a value for a quoted script string: a'b<c becomes a\'b\x3Cc, and writing < and > as
	 * \x3C and \x3E keeps "</script>" from appearing in the page.
	 */
	public static String escapeScriptString(String s) {
		// Null becomes the text null, so the caller's quotes turn it into the string 'null'.
		if( s == null ) return "null";
		StringBuffer out = new StringBuffer(s.length() + 16);
		for( int ii = 0; ii < s.length(); ii ++ ) {
			char c = s.charAt(ii);
			switch( c ) {
				case '\\': out.append("\\\\"); break;
				case '\'': out.append("\\'"); break;
				case '"':  out.append("\\\""); break;
				case '<':  out.append("\\x3C"); break;
				case '>':  out.append("\\x3E"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\u2028': out.append("\\u2028"); break;
				case '\u2029': out.append("\\u2029"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private void setData(DataBus data, HttpServletRequest request, String name) {
		String value = getParameter(request, name);
		if( value == null ) value = "";
		try {
			data.put(name, value);
		} catch (Exception e) {
			Logger log = TxnLogger.getLogger( TagService.class.getName() );
			log.info( new StringBuffer().append("保存数据[").append(name).append("] = [").append(value).append("]时错误").toString() );
		}
	}
	
	/**
	 * 下载树文件夹
	 */
	protected TxnForward txn_loadFloder(HttpServletRequest request,
		HttpServletResponse response) throws TxnException {
		
		
		// The request names the columns of the service result as well as the values to query with.
		String  nodename  = getParameter(request, "nodename");
		String  pdname = getParameter(request, "pidname");
		String  pdvalue  = getParameter(request, "parent-id");
		String  memovalue = getParameter(request, "node-memo");
		String  txnCode = getParameter(request, "txn-loader");
		
		
		//取得下一级数据
		TxnContext context = new TxnContext();
		DataBus  inputData = new DataBus();
		context.setValue("input-data", inputData);
		// The parent id is stored under the column name given by pidname, which the loader service
		// reads.
		inputData.setValue(pdname, pdvalue);
		if( memovalue != null) inputData.setValue("memo", memovalue);
		Recordset result;
		try {
			ActionDefine action = ActionUtil.getActionDefine(txnCode);
			ActionUtil.callService(action, request, context);
			// nodename names the recordset the service leaves in the context.
			result = context.getRecordset(nodename);
		} catch( TxnException e ){
			log.error("取子节点数据时错误：", e); 
			try {
				// An error is sent to the client as an XML error page and the method returns;
				// WEB003 is thrown only if sending that page fails.
				ResponseUtil res = new ResponseUtil(response);
				res.forwardXmlErrorPage( e.getErrCode(), e.getErrDesc() );
				return null;
			} catch (Exception ex) {}
			
			throw new TxnDataException("WEB003:向客户端发送数据时错误","向客户端发送数据时错误",e);
		}
		
		//生成下一级数据的XML串
		TreeBuilder tree = new TreeBuilder();
		tree.setNodename( nodename );
		tree.setIdname( getParameter(request, "idname") );
		tree.setPidname( pdname );
		tree.setTextname( getParameter(request, "textname") );
		tree.setMemoname( getParameter(request, "memoname") );
		tree.setFlodername( getParameter(request, "flodername") );
		tree.setIconname( getParameter(request, "iconname") );
		tree.setOpenname( getParameter(request, "openname") );
		
		// Builds the XML for the children of the parent id from the result rows, using the column
		// names set on the builder.
		String str = tree.prepareNodes(pdvalue, result);
		
		response.setContentType("text/xml; charset=GBK");
		response.setHeader("Cache-Control", "no-cache");
		print(response, str);

		return null;
	}

	/**
	 * 其他服务
	 */
	protected TxnForward txn_otherService(HttpServletRequest request,
		HttpServletResponse response) throws TxnException {
		
		// Unmatched transaction codes end here; returning null leaves the response as written, and
		// subclasses can override this to add services.
		return null;
	}

	/**
	 * 初始化上下文
	 */
	protected void initContext(HttpServletRequest request,
		TxnContext context) {
		
		//获取Session会话
		HttpSession session = request.getSession(false);

		// Without a session the context gets no user or customer data.
		if( session == null ) return ;	

        //设置操作人信息。
        VoUser user = (VoUser) session.getAttribute( "oper-data" );
        if( user == null ) {
        	user = new VoUser();
        	session.setAttribute("oper-data", user);
        }
        // The user name is refreshed from ThreadValue on every call, even for a user object
        // already in the session.
        user.setUserName( ThreadValue.getUserName() );
        context.setOperData(user);

        //设置客户信息
        VoCust cust = (VoCust) session.getAttribute( "cust-data" );
        if( cust == null ) {
        	// A new empty customer is saved in the session so later requests share the same
        	// object.
        	cust = new VoCust();
        	session.setAttribute("cust-data", cust);
        }
        context.setCustData(cust);
	}

}
