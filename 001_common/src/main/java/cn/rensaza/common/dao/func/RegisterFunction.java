/*
 * Lets a DAO function call a user-supplied method that builds its SQL. registerMethod resolves, by
 * reflection, a public method on a given object that takes a TxnContext and a DataBus, and keeps
 * the object, the name and the Method. callStatementFunction later invokes that method and casts
 * its result to SqlStatement, so registerMethod must be called first.
 */
package cn.rensaza.common.dao.func;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoFunction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>Title: 生息框架</p>
 * <p>Description: 寄存器类型的函数</p>
 */

public abstract class RegisterFunction extends DaoFunction {
    protected Object  daoObject = null;     //需要执行代码的对象
    protected String  methodName = null;    //需要调用的函数名称
    protected Method  method = null;         //需要调用的函数

    /**
     * getMethod finds only public methods, inherited ones included, with exactly these two
     * parameter types. If none exists, the error names funcName and the three fields keep their
     * earlier values.
     */
    public void registerMethod(Object objTmp, String methodNameTmp) throws TxnException {
        Class[] params = { TxnContext.class,DataBus.class };
        
        try {
            method = objTmp.getClass().getMethod(methodNameTmp,params);
        } catch (NoSuchMethodException ex) {
            throw new TxnDataException("103101:类中没有找到该方法", "数据库派生类中没有定义处理函数[" + this.funcName + "]", ex);
        }
        daoObject = objTmp;
        methodName = methodNameTmp;
    }
    /**
     * 调用用户自定义的数据库操作
     * @return SqlStatement  用户函数返回的SQL语句
     */
    protected SqlStatement callStatementFunction(TxnContext request,DataBus inputData)throws TxnException {
        Object[] params = { request, inputData };
        try {
            SqlStatement rc = (SqlStatement) method.invoke(daoObject, params);
            return rc;
        } catch (IllegalAccessException ex) {
            throw new TxnDataException("103104:没有存取权限", "没有权限访问方法：[" + methodName + "]的缺省构造函数", ex);
        } catch (InvocationTargetException ex) {
            // A TxnException thrown inside the user method is rethrown unchanged, so its own code
            // and message reach the caller; any other cause is wrapped with code 103105.
            if ((ex.getCause() != null) && (ex.getCause() instanceof TxnException)) {
                throw (TxnException) ex.getCause();
            }
            throw new TxnDataException("103105:调用目标异常", "调用方法[" + methodName + "]取SQL语句时异常", ex);
        }
    }
}
