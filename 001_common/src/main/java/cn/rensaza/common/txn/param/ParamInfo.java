package cn.rensaza.common.txn.param;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.vo.VoCodeItem;

import org.apache.log4j.Logger;

/**
 * 参数信息类，提供参数显示列表
 * 主要用于构造树、下拉框等列表
 */

public class ParamInfo {
	/**日志接口*/
	protected static Logger log = TxnLogger.getLogger(ParamInfo.class.getName());
	
	/**参数列表*/
	private Recordset paramList = null;
	
	/**
	 * 构造函数
	 */
	public ParamInfo() {
		// The no-argument form starts with an empty list; the other constructor and setParamList
		// may install null, after which every add and lookup fails.
		paramList = new Recordset();
	}
	
	/**
	 * 初始化构造函数
	 * @param paramList 参数列表
	 */
	public ParamInfo(Recordset paramList) {
		this.paramList = paramList;
	}

	/**
	 * 返回参数列表
	 * @return 参数列表
	 */
	public Recordset getParamList(){
		return paramList;
	}
	
    /**
     * 初始化参数列表
     * @param paramList 参数列表
     */
    public void setParamList(Recordset paramList){
		this.paramList = paramList;
	}
    
    /**
     * 根据参数值获取参数信息
     * @param value 参数值
     * @return 指定的参数信息，若没有找到返回null
     */
    protected DataBus getParamInfo(String value){
		// Linear scan, so each unique add costs O(n) and building a unique list of n items costs
		// O(n squared).
		for(int ii=0;ii<paramList.size();ii++){
			DataBus item = paramList.get(ii);
			VoCodeItem code = new VoCodeItem(item);
			String paramValue = code.getCodevalue();
			// Matching is exact and case-sensitive; a stored item with a null code value throws
			// here, and a null argument is not handled.
			if(paramValue.compareTo(value) == 0)
				return item;
		}
		return null;
	}

	/**
	 * 创建一个参数项（封装为DataBus）
	 * @param name 参数名称
	 * @param value 参数值
	 * @param sortName 参数类别
	 * @param description 描述信息
	 * @param validFlag 参数有效标识
	 * @return 参数封装对象
     */
	private DataBus newItem(String name,String value,String sortName,String description,boolean validFlag){
		VoCodeItem item = new VoCodeItem(name,value,sortName,description,validFlag);
		return item;
	}
	
    /**
     * 添加参数信息
     * @param name 参数名称
     * @param value 参数值
     */
    public void addParam(String name,String value){
		// Null name or value is stored as given; only the longer overload replaces null sort name
		// and description with empty strings.
		paramList.add(newItem(name,value,"","",true));
	}
    
    /**
     * 添加参数信息
     * @param name 参数名称
     * @param value 参数值
     * @param sortName 参数类别
     * @param description 描述信息
     * @param validFlag 参数有效标识
     */
    public void addParam(String name,String value,String sortName,String description,boolean validFlag){
		if(sortName == null)
			sortName = "";
		if(description == null)
			description = "";
		paramList.add(newItem(name,value,sortName,description,validFlag));
	}
    
    /**
     * 添加参数信息
     * @param data 上下文数据结构
     * @param paramName 参数名称字段
     * @param paramValue 参数值字段
     * @param descName 参数描述字段
     */
    public void addParam(DataBus data,String paramName,String paramValue,String descName){
		String name = data.getValue(paramName);
		String value = data.getValue(paramValue);
		// The description is stored as read, so it may be null even though the sort name is always
		// empty.
		String desc = data.getValue(descName);
		if(value == null || value.length() == 0 )
			return;
		// An empty name falls back to the value, so a row with value "01" and no name shows "01".
		if(name == null || name.length() ==0)
			name = value;	
		paramList.add(newItem(name,value,"",desc,true));
	}
    
    /**
     * 添加参数信息
     * @param data 上下文数据结构
     * @param paramName 参数名称字段
     * @param paramValue 参数值字段
     */
    public void addParam(DataBus data,String paramName,String paramValue){
		String name = data.getValue(paramName);
		String value = data.getValue(paramValue);
		if(value == null || value.length() == 0 )
			return;
		if(name == null || name.length() ==0)
			name = value;	
		paramList.add(newItem(name,value,"","",true));
	}
    
    /**
     * 添加参数信息
     * @param data 上下文数据结构
     * @param paramName 字段名称
     */
    public void addParam(DataBus data,String paramName){
		String value = data.getValue(paramName);
		if(value == null || value.length() == 0 )
			return;
		paramList.add(newItem(value,value,"","",true));
	}
    
    /**
     * 添加参数信息
     * @param list 参数列表
     */
    public void addParam(Recordset list){
        if(list == null)
            return;
	    for(int ii=0;ii<list.size();ii++){
			// Items are appended as the same objects, not copies, and are not checked for
			// duplicates.
			paramList.add(list.get(ii));
		}
	}
    
    /**
     * 添加参数信息（避免重复添加）
     * @param name 参数名称
     * @param value 参数值
     */
    public void addUniqueParam(String name,String value){
		// Only the value is compared; a second item with the same value but a different name is
		// dropped.
		if(getParamInfo(value) != null)
			return;
		else
			paramList.add(newItem(name,value,"","",true));
	}
    
    /**
     * 添加参数信息（避免重复添加）
     * @param name 参数名称
     * @param value 参数值
     * @param sortName 参数类别
     * @param description 描述信息
     * @param validFlag 参数有效标识
     */
    public void addUniqueParam(String name,String value,String sortName,String description,boolean validFlag){
		if(getParamInfo(value) != null)
			return;
		if(sortName == null)
			sortName = "";
		if(description == null)
			description = "";
		paramList.add(newItem(name,value,sortName,description,validFlag));
	}
    
    /**
	 * 添加参数信息（避免重复添加）
	 * @param data 上下文数据结构
     * @param paramName 参数名称字段
     * @param paramValue 参数值字段
     */
    public void addUniqueParam(DataBus data,String paramName,String paramValue){
		String name = data.getValue(paramName);
		String value = data.getValue(paramValue);
		if(value == null || value.length() == 0 )
			return;
		if(name == null || name.length() ==0)
			name = value;
		if(getParamInfo(value) != null)
			return;
		paramList.add(newItem(name,value,"","",true));
	}
	
    /**
     * 添加参数信息（避免重复添加）
     * @param data 上下文数据结构
     * @param paramName 字段名称
     */
    public void addUniqueParam(DataBus data,String paramName){
		String value = data.getValue(paramName);
		if(value == null || value.length() == 0 )
			return;
		if(getParamInfo(value) != null)
			return;
		// Like the other unique adds, a freshly built code item is stored rather than the source row.
		paramList.add(newItem(value,value,"","",true));
	}
    
    /**
	 * 按代码值排序，因参数表是结果集故排序调用sort方法实行
	 * @param desc 是否进行降序排序
	 */
	public void sortByCode(boolean desc){
		if(desc)
			paramList.sort("codevalue desc");
		else
			paramList.sort("codevalue");
	}
	
	/**
	 * 按代码名称排序
	 * @param desc 是否进行降序排序
	 */
	public void sortByName(boolean desc){
		if(desc)
			paramList.sort("codename desc");
		else
			paramList.sort("codename");
	}
    
}
