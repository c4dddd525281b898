/*
 * Base class for a configured transaction. init copies the inherited TxnDefine fields from a
 * definition and builds a chain of linked Step objects from it. execute calls callService, which
 * records the transaction name on the control data and runs the subclass's doService. callService
 * wraps any unexpected Throwable as a TxnErrorException with code 999999. execute then writes an
 * optional business log entry and finally rethrows the captured error.
 */
package cn.rensaza.common.txn.service;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.proxy.config.StepDefine;
import cn.rensaza.common.proxy.config.TxnDefine;
import cn.rensaza.common.txn.iface.TxnAction;
import cn.rensaza.common.txn.logger.LoggerService;

/**
 * 负责Action的初始化与加载及异常处理
 */
public abstract class Action extends TxnDefine{
	
	/**
	 * 负责对业务进行初始化
	 * @param txn 业务处理流程信息
	 */
	public void init(TxnDefine txn){
		txnCode = txn.getTxnCode();
		logFlag = txn.isLogFlag();
		txnType = txn.getTxnType();
		flowId = txn.getFlowId();
		description = txn.getDescription();
		sortName = txn.getSortName();
		menuName = txn.getMenuName();
		StepDefine[] list = txn.getStepList();
		// With no step definitions, stepList is left as it was, and getFirstStep then returns null
		// when it was never set.
		if(list != null){
			Step[] steps = new Step[list.length];
			for(int ii=0;ii<list.length;ii++){
				steps[ii] = new Step();
				steps[ii].init(list[ii]);
			}
			// Linking happens in a second pass, after every Step has been built and initialised.
			// This way a step can be linked to one that comes later in the array.
			for(int ii=0;ii<list.length;ii++)
				steps[ii].linkNextStep(steps);
			stepList = steps;
		}
	}
	
	/**
	 * 业务入口，该函数,是该类对象的入口，系统处理完成后将上下文DataBus填充处理结果返回<br>
	 * 子类需要实现此方法,其主要实现业务的控制<br>
	 * @param context TxnContext 上下文信息
	 * @return boolean
	 * @throws TxnException
	 * @see cn.rensaza.common.context.DataBus
	 * @see cn.rensaza.common.context.TxnContext
	 */
	protected abstract boolean doService(TxnContext context) throws TxnException;
	
	/**
	 * 调用doService进行业务处理，并将异常分类封装
	 * @param context  - TxnContext type , 上下文信息
	 * @throws TxnException - 预期异常
     * @see doService
	 */
	public void callService(TxnContext context) throws TxnException {
		VoCtrl ctrl = context.getConttrolData();
		ctrl.setTxnName(description);
		try{
			doService(context);
		}catch(TxnException e){
			throw e;
		}catch(Throwable e){
			throw new TxnErrorException("999999:未知的错误","调用业务"+ txnCode+"时意外错误",e);
		}
	}	
	
	/**
	 * 执行当前业务，如果需要则记录业务日志（含异常代码和异常解释），业务出错时抛出异常
     * @param context TxnContext 上下文信息
     * @throws TxnException 
     * @see callService
	 */
	public void execute(TxnContext context) throws TxnException{		
		// The exception is held rather than thrown at once, so the log entry is written before the
		// failure is rethrown.
		TxnException rst = null;
		try{
			callService(context);			
		}catch(TxnException e){
			rst = e;
		}
		
		//写业务日志
		try{
			// Only transactions with logFlag set and txnType 0 are logged. Success is logged as
			// "000000" with an empty description, and a failure with its own code and description.
			// A failure while logging is only written to log4j, so it never replaces the business
			// result.
			if(logFlag && txnType == 0){
				if(rst != null)
					writeLogger(context,rst.getErrCode(),rst.getErrDesc());
				else
					writeLogger(context,"000000","");
			}
		}catch(Throwable e){
			log.error("记录日志时错误",e);
		}
		if(rst != null){
			throw rst;
		}			
	}
		
	/**
	 * 获得业务处理流程的第一步
	 * @return 第一步处理信息，若没有流程步骤返回null
	 */
	protected Step getFirstStep(){
		if(stepList == null) return null;
		
		return (Step)stepList[0];
	}
	

	/**
     * 记录日志
	 * @param context 上下文信息
	 * @param errCode 异常代码
	 * @param errDesc 异常描述
	 */
	protected void writeLogger(TxnContext context,String errCode,String errDesc){
        // writeLogger already swallows its own errors, so the catch in execute is a second guard
        // around it.
        try{
            LoggerService.getInstance().writeLogger(this,context,errCode,errDesc);
        }catch(Throwable e){
            log.error("记录业务日志时错误",e);
        }
	}
    
    /**
     * 加载业务组件
     * @param beanName 组件信息
     * @return 业务组件实例
     * @throws TxnException
     */
	protected TxnAction getTxnService(String beanName) throws TxnException{
		Object obj = TxnClassFactory.getInstance().getObject(this,beanName);
		if(!(obj instanceof TxnAction)){
			throw new TxnErrorException("101004:加载业务组件时错误","不是有效的业务组件");
		}
		TxnAction txnService = null;
		try{
			txnService = (TxnAction)obj;
		}catch(ClassCastException e){
			throw new TxnErrorException("101004:加载业务组件时错误",
										"生成类["+beanName+"]的实例时错误，不是有效的业务组件",e);
		}
		// initClass receives the bean name before the component is returned. Unlike
		// Step.getTxnService, no init values are set here.
		txnService.initClass(beanName);
		return txnService;
	} 
     

}
