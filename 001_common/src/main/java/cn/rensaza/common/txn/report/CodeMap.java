/*
 * Turns a code value into its display name for a given code type. The first request for a type
 * loads that type's whole code table from the public code factory into a per-type map, and later
 * requests read from that map. When the table or the entry is missing, the code value itself is
 * returned. setContext supplies the context used for that first load.
 */
package cn.rensaza.common.txn.report;

import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCodeItem;
import cn.rensaza.common.dao.resource.PublicResource;

import java.util.HashMap;

/**
 * 代码表级转换代码映射
 *
 */

public class CodeMap implements ReportTool {
	/**代码对照表*/
	private HashMap codeList = new HashMap();
	/**上下文信息*/
	private TxnContext context = null;
	
	/**
	 * 初始化上下文信息
	 */
	public void setContext(TxnContext context){
		this.context = context;
	}
	
	/**
	 * 获取代码转换信息
	 * @param codeType 代码类别
	 * @param codevalue 代码值
	 * @return 代码转换后的代码名称
	 */
	public String getName(String codeType,String codevalue){
		HashMap data = (HashMap)codeList.get(codeType);
		if(data == null){
			data = new HashMap();
			// The empty map is cached before the lookup, so if the lookup returns null or throws,
			// that type stays empty and later calls return the code value without trying to load
			// it again.
			codeList.put(codeType,data);
			try{
				Recordset list = PublicResource.getCodeFactory().lookup(context,codeType);
				if (list == null) return codevalue;
				for(int ii=0;ii<list.size();ii++){
					VoCodeItem item = new VoCodeItem(list.get(ii));
					data.put(item.getCodevalue(),item.getCodename());
				}
			}
			catch(Exception e){
				return codevalue;
			}
		}
		// An unknown code is echoed back, e.g. getName("T","9") gives "9" when table T has no "9".
		String name = (String)data.get(codevalue);
		if(name == null)
			name = codevalue;
		return name;
	}
}
