package cn.rensaza.common.txn.param;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import org.apache.log4j.Logger;

/**
 * 用于快速构建下拉框以及链接树所需要的参数列表<br>
 */

public class ParamHelp {
	/**日志接口*/
	protected static Logger log = TxnLogger.getLogger(ParamHelp.class.getName());
	
	/**参数列表*/
	protected ParamInfo    params  = new ParamInfo();

	/**
	 * 查找可直接用于显示的参数列表
	 * @param list 查询结果集
	 * @param paramValue 参数值字段
	 * @return 参数列表，若没有找到参数信息则返回null
	 */
	public Recordset getParamList(Recordset list,String paramValue){
		// An empty or missing result set yields null rather than an empty list, so callers must
		// check for null.
		if(list == null || list.size() == 0){
			log.info("没有找到数据表");
			return null;
		}
		// Rows are appended to the shared params field, so repeated calls on one ParamHelp
		// accumulate items from earlier calls.
		for(int ii=0;ii<list.size();ii++){
			params.addParam(list.get(ii),paramValue);
		}
		// The returned list is the live list held by params, not a copy.
		return params.getParamList();
	}
	
	/**
	 * 查找可直接用于显示的参数列表
	 * @param list 查询结果集
	 * @param paramName 参数名称字段
	 * @param paramValue 参数值字段
	 * @return 参数列表，若没有找到参数信息则返回null
	 */
	public Recordset getParamList(Recordset list,String paramName,String paramValue){
		if(list == null || list.size() == 0){
			log.info("没有找到数据表");
			return null;
		}
		for(int ii=0;ii<list.size();ii++){
			params.addParam(list.get(ii),paramName,paramValue);
		}
		return params.getParamList();
	}
	
	/**
     * 查找可直接用于显示的数据项列表
	 * @param list 查询结果集
	 * @param paramName 参数名称字段
	 * @param paramValue 参数值字段
	 * @param descName 参数描述字段
	 * @return 参数列表，若没有找到参数信息则返回null
	 */
	public Recordset getParamList(Recordset list,String paramName,String paramValue,String descName){
		if(list == null || list.size() == 0){
			log.info("没有找到数据表");
			return null;
		}
		for(int ii=0;ii<list.size();ii++){
			params.addParam(list.get(ii),paramName,paramValue,descName);
		}
		return params.getParamList();
	}
	
	/**
	 * 查找可直接用于显示的参数列表，并自动过滤掉重复项
	 * @param list 查询结果集
	 * @param paramValue 参数值字段
	 * @return 参数列表，若没有找到参数信息则返回null
	 */
	public Recordset getUniqueParamList(Recordset list,String paramValue){
		if(list == null || list.size() == 0){
			log.info("没有找到数据表");
			return null;
		}
		for(int ii=0;ii<list.size();ii++){
			DataBus info = list.get(ii);
			// Rows whose value field is null or empty are skipped; duplicates are detected by
			// value only, so the first row with a given value wins.
			String value = info.getValue(paramValue);
			if(value != null && value.length() != 0){
				params.addUniqueParam(value,value);
			}
		}
		return params.getParamList();
	}
	
	/**
	 * 查找可直接用于显示的参数列表，并自动过滤掉重复项
     * @param list 查询结果集
	 * @param paramName 参数名称字段
	 * @param paramValue 参数值字段
	 * @return 参数列表，若没有找到参数信息则返回null
	 */
	public Recordset getUniqueParamList(Recordset list,String paramName,String paramValue){
		if(list == null || list.size() == 0){
			log.info("没有找到数据表");
			return null;
		}
		for(int ii=0;ii<list.size();ii++){
			DataBus info = list.get(ii);
			String value = info.getValue(paramValue);
			if(value != null && value.length() != 0){
				// The name is not defaulted here, so a row with a value but no name adds an item
				// whose name is null.
				String name = info.getValue(paramName);
				params.addUniqueParam(name,value);
			}
		}
		return params.getParamList();
	}
	
	/**
	 * 将字符数组构建成参数列表
	 * @param values 字符数组参数
	 * @return 参数列表，若没有找到参数信息则返回null
	 */
	public Recordset getParamList(String[] values){
		if(values == null || values.length == 0){
			log.info("没有找到数据表");
			return null;
		}		
		for(int i=0;i<values.length;i++){
			// Each array element is used as both name and value; null elements are passed through
			// unchecked.
			params.addParam(values[i],values[i]);
		}
		return params.getParamList();
	}
	
	/**
	 * 根据字段路径获取表
	 * @param info 上下文数据结构
	 * @param path 字段路径，例如recordset1/recordset2/feild
	 * @return 记录表，如果没有找到，返回null
	 */
	protected Recordset getRecordset(DataBus info,String path){
		if(info == null || path == null || path.length() == 0)
			return null;
			
		DataBus result = info;
		// For "a/b/field", the segments "a" and "b" are descended through the first row of each
		// nested record set, and "field" names the record set returned.
		String[] name = path.split("/");
		for(int ii=0;ii<name.length-1;ii++){
			try {
				// Only row 0 of each intermediate record set is followed; other rows are ignored.
				result = result.getRecordset(name[ii]).get(0);
			} catch (TxnException e) {
				log.warn("没有找到参数信息",e);
				return null;
			}
		}
		try {
			Recordset list = result.getRecordset(name[name.length-1]);
			// An empty final record set is reported as null, matching the not-found case.
			if(list.size() != 0)
				return list;
			else
				return null;
		} catch (TxnException e) {
			log.warn("没有找到参数信息",e);
			return null;
		}		
		
	}
	

}
