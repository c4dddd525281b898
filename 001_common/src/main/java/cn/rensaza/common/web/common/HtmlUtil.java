/*
 * Static helpers for building web output. One turns a Recordset into a JavaScript array literal,
 * with every value escaped into a single-quoted string and an optional nested detail array per
 * record. Others wrap content in a GBK HTML page, test whether a link starts with a known scheme,
 * and re-encode URL query values through StringUtil.fromGB2312.
 */
package cn.rensaza.common.web.common;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.StringUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.util.Set;

import org.apache.log4j.Logger;

public class HtmlUtil {

	protected static final Logger log = TxnLogger.getLogger(HtmlUtil.class.getName());
	
	protected static final String[] protocals = {"http://","https://","mailto:","ftp://","javascript:"};
	
	/**
	 * <p><strong>描述：</strong>返回是否为绝对路径	</p>
	 * @param href
	 * @return 	boolean	
	 */
	public static boolean isAbsolute(String href){
		if(href==null) return false;
		for(int ii=0; ii<protocals.length; ii++){
			if(href.startsWith(protocals[ii])){
				return true;
			}
		}
		return false;
	}

	public static String prepareContentForDataTag(String varName, Recordset list, String fields){
		StringBuffer result = new StringBuffer();
			result.append("var ").append(varName).append(" = new Array();\n");
			if(list==null || list.size()<1) return result.toString();
			String m_fields,d_fields, detailNode=null;
			int ptr, lptr;
			String[] nameList, detailNames=null;
			if(fields==null){
				// With no field list, columns come from the first record's keys in the set's
				// iteration order, and that order is applied to every record.
				Set set = list.get(0).keySet();
				nameList = new String[set.size()];
				set.toArray(nameList);
			}
			else{
				// Requiring ptr>0 means a leading colon (":x") is not a master/detail split; the
				// whole string is then split as plain names.
				ptr = fields.indexOf(":");
				if(ptr>0){
					m_fields = fields.substring(0, ptr).trim();
					d_fields = fields.substring(ptr+1).trim();
					nameList = m_fields.split(",");
					ptr = d_fields.indexOf("{");
					lptr = d_fields.indexOf("}");
					// Both braces must exist after a non-empty node name, e.g.
					// "id,name:items{sku,qty}" gives nameList [id,name], detailNode "items",
					// detailNames [sku,qty]; otherwise detailNames stays null and no detail column
					// is written.
					if(ptr>0 && lptr>0){
						detailNode = d_fields.substring(0, ptr).trim();
						d_fields = d_fields.substring(ptr+1, lptr).trim();
						detailNames = d_fields.split(",");
					}
				}
				else{
					nameList = fields.split(",");
				}
			}
			// A list such as "," splits to an empty array, so only the "new Array()" declaration
			// is returned.
			if(nameList.length<1) return result.toString();
			result.append(varName).append(" = [\n");
			for(int ii=0; ii<list.size(); ii++){
				if(ii>0) result.append(",\n");
				String str = prepareRecord(list.get(ii), nameList, detailNode, detailNames);
				result.append(str);
			}
			result.append("\n];\n");
			return result.toString();
		}
	/**
	 * Emits one row as ['v1', 'v2'], with null values written as ''. If detail fields are set, it
	 * appends one more element: a list of detail rows, or [] when there are none.
	 */
	private static String prepareRecord(DataBus data, String[] nameList, String detailNode, String[] detailNames){
		StringBuffer result = new StringBuffer("[");
		String val;
		for(int ii=0; ii<nameList.length; ii++){
			if(ii>0) result.append(", ");
			result.append("'");
			val = data.getValue(nameList[ii]);
			if(val!=null) appendJsString(result, val);
			result.append("'");
		}
		if(detailNode!=null && detailNames!=null && detailNames.length!=0){
			Recordset detailList = null;
			try{
				detailList = data.getRecordset(detailNode);
			}
			catch(TxnException ex){
			}
			// A missing detail recordset (the exception is ignored) is written as an empty array,
			// so every row keeps the same number of elements.
			if(detailList==null || detailList.size()==0)
				result.append(", []");
			else{
				result.append(",\n[");
				for(int ii=0; ii<detailList.size(); ii++){
					if(ii>0) result.append(",\n");
					result.append("[");
					DataBus detail = detailList.get(ii);
					for(int jj=0; jj<detailNames.length; jj++){
						if(jj>0) result.append(", ");
						result.append("'");
						val = detail.getValue(detailNames[jj]);
						if(val!=null) appendJsString(result, val);
						result.append("'");
					}
				result.append("]");
				}
			result.append("]");
			}
		}
		result.append("]");
		return result.toString();
	}

	/**
	 * Escapes quotes, backslashes and line breaks so the value stays inside a quoted JS literal.
	 * It also escapes <, > and &, so a value such as "</script>" cannot end an enclosing script
	 * block. U+2028 and U+2029 are escaped because they end string literals in older JavaScript.
	 */
	private static void appendJsString(StringBuffer sb, String val){
		for(int ii=0; ii<val.length(); ii++){
			char c = val.charAt(ii);
			switch(c){
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				case '&': sb.append("\\u0026"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
	}

	public static String prepareHtmlFile(String title, boolean noCache, String content){
		StringBuffer result = new StringBuffer();
		if(noCache){
			// These meta tags are written before the <html> element, not inside <head>.
			result.append("<META HTTP-EQUIV=pragma CONTENT=no-cache>\n");
			result.append("<META HTTP-EQUIV=Cache-Control CONTENT=no-cache, must-revalidate>\n");
			result.append("<META HTTP-EQUIV=expires CONTENT=0>\n");
		}
		result.append("<html lang=\"zh\">\n<head>\n");
		result.append("<meta HTTP-EQUIV=\"Content-Type\" Content=\"").append("text/html; charset=GBK").append("\">\n");
		result.append("<title>").append(title).append("</title>\n");
		result.append("</head>\n");
		result.append("<body>\n");
		result.append(content);
		result.append("</body>\n</html>");
		return result.toString();
	}
	
	/**
	 * <p><strong>描述：</strong>格式化URL中的参数	</p>
	 * @param xurl
	 * @param encoding
	 * @return 	String	
	 */
	public static String formatURL(String xurl,String encoding){
 
		// Example: "a.jsp?x=1&y=2" becomes "a.jsp?x=" + fromGB2312("1") + "&y=" + fromGB2312("2").
		// A URL with no query, or with an empty one, comes back unchanged.
		int iptr = xurl.indexOf("?");
		if(iptr<0){
			return xurl;
		}else{
			String param = xurl.substring(iptr+1).trim();
			String nurl = xurl.substring(0,iptr+1);
			if(param==null || param.length()==0){
				return xurl;
			}else{
				try {
					String[] params=param.split("&");
					for(int ii=0;ii<params.length;ii++){
						iptr = params[ii].indexOf("=");
						// name keeps its trailing '='. If a part has no '=', iptr is -1, so name
						// is empty and the whole part is converted as a value.
						String name=params[ii].substring(0,iptr+1);
						String value=params[ii].substring(iptr+1).trim();
						if(ii!=0) nurl+="&";
						nurl+= name + StringUtil.fromGB2312(value,encoding);
					}
					return nurl;
				} catch (Exception e) {
					// Any failure during conversion returns the original URL rather than a partly
					// rebuilt one.
					return xurl;
				}
			}
		}
	}
}
