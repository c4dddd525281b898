/*
 * Eagerly created singleton that maps transaction codes to ConfigAction instances in a
 * ConcurrentHashMap. register builds and initialises the action before storing it, and replaces
 * any action already stored under the same code. getAction returns null for an unregistered code.
 */
package cn.rensaza.common.txn.service;

import java.util.concurrent.ConcurrentHashMap;
import cn.rensaza.common.proxy.config.TxnDefine;

/**
 * 业务容器，用于管理业务<br>
 */
public class ServiceContainer {
    /**业务容器实例对象*/
	private static ServiceContainer instance=new ServiceContainer();

    /**业务列表**/
	protected ConcurrentHashMap txnList = null;

    /**
     * 构造函数
     */
	private ServiceContainer(){
		txnList = new ConcurrentHashMap();

		
	}
	
	/**
	 * 获取业务容器实例对象
	 * @return 业务容器
	 */
	public static ServiceContainer getInstance(){
		return instance;
	}
	 
	 /**
	  * 通过业务流水号获取业务实例
      * @param txnCode 业务流水号
	  * @return 业务实例
	  */
	 public Action getAction(String txnCode){
         return (Action)txnList.get(txnCode);		 
	 }
	 
	/**
	 * 通过配置文件实例化一个业务
     * @param config 业务配置文件
	 */
	public void register(TxnDefine config){
		ConfigAction action = new ConfigAction();
		action.init(config);
		// ConcurrentHashMap rejects a null key, so a definition without a transaction code fails
		// here with a NullPointerException.
		txnList.put(config.getTxnCode(),action);
	}
	


}
