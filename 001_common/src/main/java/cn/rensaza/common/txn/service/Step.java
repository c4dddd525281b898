/*
 * One node of a configured flow. init copies the step definition and builds new NextStep entries
 * from each entry's error code and next index. process asks the class factory for the bean's
 * TxnAction, applies the step's init values, and runs the configured function on the context.
 * getNextStep returns the linked successor that the routing selects for a given return code.
 */
package cn.rensaza.common.txn.service;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.config.NextStep;
import cn.rensaza.common.proxy.config.StepDefine;
import cn.rensaza.common.txn.iface.TxnAction;

import org.apache.log4j.Logger;

/**
 * 对于可配置流程中的每一个节点定义，一般对应于一个业务处理逻辑
 */
public class Step extends StepDefine {
    private static final long serialVersionUID = 200511110101008011L;
    /**日志句柄*/
    protected static Logger log = TxnLogger.getLogger(Step.class.getName());
 
    /**
     * 构造函数
     */
    public Step() {

    }
    
    
    /**
     * 根据流程步骤信息配置类进行初始化
     * @param config 业务流程信息配置类
     */
     public void init(StepDefine config){
        index = config.getIndex();
        beanName = config.getBeanName();
        funcName = config.getFuncName();
        voBean = config.getVoBean();
        description = config.getDescription();
        initValues = config.getInitValues();
        NextStep[] next = config.getNextStep();
        // A null or empty routing list copies no entries, and nextStep keeps its prior value.
        if(next != null && next.length > 0){
            nextStep = new NextStep[next.length];
            for(int ii=0;ii<next.length;ii++){
                String errCode = next[ii].getErrCode();
                String nextIndex = next[ii].getNextIndex();
                nextStep[ii] = new NextStep(errCode,nextIndex);
            }
        }
     }
     
     /**
      * 根据返回代码获取下一个流程步骤
      * @param errCode 返回代码
      * @return 下一个流程步骤信息
      */
    public Step getNextStep(String errCode){
        // The cast relies on the linked nodes being Step objects, which Action.init ensures by
        // linking over a Step array.
        return (Step)getNext(errCode);
    }
    
    /**
     * 加载业务组件
     * @return 业务组件实例
     * @throws TxnException 预期异常
     */
    protected TxnAction getTxnService() throws TxnException{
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
		txnService.initClass(beanName);
        // Init values are applied after initClass and before execute, so the component can read
        // them while it runs.
        txnService.setParam(initValues);
    	return txnService;
    }
	
    /**
     * 执行当前步骤
     * @param context 上下文信息
     * @throws TxnException 预期异常
     */
    public void process(TxnContext context) throws TxnException{
      	// A load failure is thrown from here, so ConfigAction treats it like a failed step and
      	// routes on its error code.
      	TxnAction txnService = getTxnService();
        //业务处理
        txnService.execute(funcName,context);
    }
    
}
