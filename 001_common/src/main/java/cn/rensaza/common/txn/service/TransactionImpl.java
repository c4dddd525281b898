/*
 * Wraps a DaoResource obtained from TransFactory when the object is built, and passes begin,
 * commit, rollback and release on to it. begin and commit log a TxnException and rethrow it.
 * rollback and release catch and log every Throwable, so they can run during cleanup without
 * hiding the original failure.
 */
package cn.rensaza.common.txn.service;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.transaction.DaoResource;
import cn.rensaza.common.txn.transaction.TransFactory;

import org.apache.log4j.Logger;

/**
 * 事务类,完成事务操作
 */
public abstract class TransactionImpl {
    /**日志句柄*/
    protected static Logger log = TxnLogger.getLogger(TransactionImpl.class.getName());

    /**事务接口类*/
    private DaoResource  transClass = null;
    
    /**
     * 事务管理器构造函数
     * @throws TxnException 预期异常
     */
    public TransactionImpl() throws TxnException{
        // If the factory throws, construction fails and no instance exists.
        transClass = TransFactory.getDaoManager(); 
    }
    
    /** 
	 * 说明：启动事务
     * @param context 上下文信息
	 * @throws TxnException 预期异常
	 */
    public void begin(TxnContext context) throws TxnException{
    	try{
    		transClass.begin(context);
    	}catch(TxnException e){
    		// Only TxnException is logged here; any other exception propagates without this log
    		// line.
    		log.error("启动数据库事务时错误："+e.getMessage());
    		throw e;
    	}		
	}
	
	/**
	 * 说明：提交数据库事务
     * @param context 上下文信息
	 * @throws TxnException 预期异常
	 */
    public void commit(TxnContext context) throws TxnException{
    	try{
    		transClass.commit(context);
    	}catch(TxnException e){
    		log.error("提交数据库事务时错误："+e.getMessage());
    		throw e;
    	}	
	}
	
	/**
	 * 说明：撤消事务数据处理操作,主要用于恢复到事务开始前的数据处理状态 
     * @param context 上下文信息
	 */
    public void rollback(TxnContext context){
        // Rollback failures are logged but never thrown, so a caller already handling an error
        // keeps that error.
        try{
            transClass.rollback(context);
        }catch(Throwable e){
            log.error("撤消数据库事务时错误",e);
        }
    }
	
	/** 
	 * 释放事务活动动作
	 */
    public void release(){
        // Release failures are also swallowed after logging, so release can safely run in a
        // finally block.
        try{
            transClass.release();
        }catch(Throwable e){
            log.error("关闭数据库连接时错误",e);
        } 
	}

}
