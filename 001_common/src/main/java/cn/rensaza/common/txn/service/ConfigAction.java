/*
 * Runs the configured step flow. It starts at the first step and picks each next step from the
 * return code of the step just run. Unexpected throwables are wrapped with code 999999.
 */
package cn.rensaza.common.txn.service;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

/**
 * 业务流程配置类。业务流程配置类主要负责根据配置信息选择要处理的Step。
 * 并调用Step进行业务处理。
 */
public class ConfigAction extends Action {
    protected boolean doService(TxnContext context) throws TxnException {
        TxnException cause=null;
        TxnException ex = null;
        Step step = (Step)getFirstStep();
        String errCode = "";
        while(step != null){
            try{
                step.process(context);
                cause = null;
            }catch(TxnException e){
                log.error("调用业务"+step.getBeanName()+"时错误：error-code="+e.getErrCode());
                cause = e;
            }catch(Throwable e){
                log.error("调用业务"+step.getBeanName()+"时意外错误");
                cause = new TxnErrorException("999999:未知的错误","调用业务"+step.getBeanName()+"时意外错误",e);
            }
            // A success clears any earlier error. So if step A fails and its code routes to a step
            // B that succeeds, the flow ends without an exception.
            if(cause == null){
                errCode = "000000";
                ex = null;
            }
            else{
                errCode = cause.getErrCode();
                // When failures come one after another, the previous failure's message is added to
                // the new exception, so the last one carries the messages of the whole failing
                // chain.
                if(ex != null)
                    cause.addMessage(ex.getMessage());
                ex = cause;
            }
            step = (Step)step.getNextStep(errCode);
        }
        // The error is saved on the context and then thrown. The false return value is not used by
        // callService.
        if(ex != null){
            context.setTxnException(ex);
            throw ex;
        }
        else{
            return false;
        }
    }

}
