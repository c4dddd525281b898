/*
 * Produces string values for table columns: the current local date or time, or transaction and
 * operator details taken from the request context. Each such method takes the request, input data,
 * table and column in that order and returns a String, which lets callMethod find it by name
 * through reflection. getFunction resolves a name to its Method once and keeps it in the shared
 * concurrent methodMap, and getMethods lists the public methods of the runtime class with that
 * parameter list.
 */
package cn.rensaza.common.dao.util;

import cn.rensaza.common.component.array.StringArray;
import java.util.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.context.vo.VoUser;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * 函数返回方法定义类
 *
 */
public class GenerateValue {
    /** 保存反射取出的方法名及其方法对象 **/
    private ConcurrentHashMap methodMap = new ConcurrentHashMap();


    public GenerateValue() {
    }
    /**
     * Returns the date as yyyymmdd digits; Calendar.MONTH starts at 0, hence the +1, so month
     * index 2 with day 5 adds 3*100 + 5 = 305 to year*10000.
     */
    public String currentDate(final TxnContext request,final DataBus inpputData,
                              final DaoTable table,final DaoColumn column){
        Calendar cal = Calendar.getInstance();
        long val = cal.get(Calendar.YEAR)*10000 + (cal.get(Calendar.MONTH) + 1)*100 + cal.get(Calendar.DAY_OF_MONTH);
        return(String.valueOf(val));
    }
    /**
     * Packs hour, minute and second into one number, then left-pads it to six digits: 9:05:07
     * gives 90507 and then "090507", and 0:00:07 gives 7 and then "000007".
     */
    public String currentTime(final TxnContext request,final DataBus inpputData,
                              final DaoTable table,final DaoColumn column){
        Calendar cal = Calendar.getInstance();
        long val = cal.get(Calendar.HOUR_OF_DAY)*10000 + cal.get(Calendar.MINUTE)*100 + cal.get(Calendar.SECOND);
        if (val < 10){
            return("00000"+String.valueOf(val));
        }else if (val < 100){
            return("0000"+String.valueOf(val));
        }else if (val < 1000){
            return("000"+String.valueOf(val));
        }else if (val < 10000){
            return("00"+String.valueOf(val));
        }else if (val < 100000){
            return("0"+String.valueOf(val));
        }else{
            return(String.valueOf(val));
        }
    }
    /**
     * Takes date and time from one Calendar read so both belong to the same instant even across
     * midnight; the result is the currentDate digits followed by the time padded to six digits as
     * in currentTime.
     */
    public String currentDateTime(final TxnContext request,final DataBus inpputData,
                                  final DaoTable table,final DaoColumn column){
        Calendar cal = Calendar.getInstance();
        long val = cal.get(Calendar.YEAR)*10000 + (cal.get(Calendar.MONTH) + 1)*100 + cal.get(Calendar.DAY_OF_MONTH);
        long val1 = cal.get(Calendar.HOUR_OF_DAY)*10000 + cal.get(Calendar.MINUTE)*100 + cal.get(Calendar.SECOND);
        if (val1 < 10){
            return(String.valueOf(val)+"00000"+String.valueOf(val1));
        }else if (val1 < 100){
            return(String.valueOf(val)+"0000"+String.valueOf(val1));
        }else if (val1 < 1000){
            return(String.valueOf(val)+"000"+String.valueOf(val1));
        }else if (val1 < 10000){
            return(String.valueOf(val)+"00"+String.valueOf(val1));
        }else if (val1 < 100000){
            return(String.valueOf(val)+"0"+String.valueOf(val1));
        }else{
            return(String.valueOf(val)+String.valueOf(val1));
        }
    }

    /**
     * A null control object would throw NullPointerException inside the invoke, which callMethod
     * wraps as error 103105.
     */
    public String txnCode(final TxnContext request,final DataBus inpputData,
                          final DaoTable table,final DaoColumn column){
        VoCtrl ctrl = request.getConttrolData();
        return(ctrl.getTxnCode());
    }
    public String txnName(final TxnContext request,final DataBus inpputData,
                          final DaoTable table,final DaoColumn column){
        VoCtrl ctrl = request.getConttrolData();
        return(ctrl.getTxnName());
    }
    /**
     * operName and loginName both return getUserName, while name below returns getOperName.
     */
    public String operName(final TxnContext request,final DataBus inpputData,
                           final DaoTable table,final DaoColumn column) throws TxnException{
        VoUser user = request.getOperData();
        return(user.getUserName());
    }
    public String loginName(final TxnContext request,final DataBus inpputData,
                           final DaoTable table,final DaoColumn column) throws TxnException{
        VoUser user = request.getOperData();
        return(user.getUserName());
    }
    public String name(final TxnContext request,final DataBus inpputData,
                       final DaoTable table,final DaoColumn column) throws TxnException{
        VoUser user = request.getOperData();
        return(user.getOperName());
    }
    /**
     * These user getters declare TxnException; if one is thrown inside them, callMethod rethrows
     * it unchanged instead of wrapping it.
     */
    public String areaCode(final TxnContext request,final DataBus inpputData,
                           final DaoTable table,final DaoColumn column) throws TxnException{
        VoUser user = request.getOperData();
        return(user.getAreaCode());
    }
    public String orgCode(final TxnContext request,final DataBus inpputData,
                          final DaoTable table,final DaoColumn column) throws TxnException{
        VoUser user = request.getOperData();
        return(user.getOrgCode());
    }
    public String orgName(final TxnContext request,final DataBus inpputData,
                          final DaoTable table,final DaoColumn column) throws TxnException{
        VoUser user = request.getOperData();
        return(user.getOrgName());
    }
    public String orgType(final TxnContext request,final DataBus inpputData,
                          final DaoTable table,final DaoColumn column) throws TxnException{
        VoUser user = request.getOperData();
        return(user.getOrgType());
    }
    public String regionCode(final TxnContext request,final DataBus inpputData,
                             final DaoTable table,final DaoColumn column) throws TxnException{
        VoUser user = request.getOperData();
        return(user.getRegionCode());
    }

    /**
     * Checks methodMap first and reflects only on a miss; getClass() is the runtime class, so
     * public subclass methods with these four parameters are found too.
     */
    public Method getFunction(String funcName) throws TxnException{
        Object m =  methodMap.get(funcName);
        if (m != null){
            return((Method)m);
        }
        // Parameter types must match exactly and in this order; a same-named method with other
        // parameters is not found.
        Class[] types = new Class[] { TxnContext.class,
                DataBus.class,
                DaoTable.class,
                DaoColumn.class };

        try {
            Method method = getClass().getMethod(funcName, types);
            // Two threads missing at once may both reflect; the later put just replaces the entry
            // with an equal Method.
            methodMap.put(funcName, method);
            return(method);
        } catch (NoSuchMethodException e) {
            // An unknown name fails with code 103101 and caches nothing, so each retry reflects
            // again.
            throw new TxnDataException("103101:类中没有找到该方法","没有找到转换函数["+funcName+"]", e);
        }
    }
    public String callMethod(String funcName,final TxnContext request,final DataBus inputData,
                             final DaoTable table,final DaoColumn column) throws TxnException{
        try {
            Object[] args = new Object[] { request,inputData, table, column};

            Method method = getFunction(funcName);
            // Invoked on this instance with arguments in the order of getFunction's types; a null
            // return passes through as null.
            return (String) method.invoke(this, args);
        } catch (IllegalAccessException  ex) {
            throw new TxnDataException("103104:没有存取权限","没有权限调用方法:"+funcName,ex);
        } catch (InvocationTargetException ex) {
            // A TxnException from the target is unwrapped so callers see its own code; any other
            // cause is wrapped as 103105.
            if ((ex.getCause() != null)&&((ex.getCause() instanceof TxnException))){
                throw (TxnException) (ex.getCause());
            }
            throw new TxnDataException("103105:调用目标异常","调用方法["+funcName+"]时异常" ,ex);
        }
    }

    /**
     * Collects names of public methods, inherited ones included, whose parameters are exactly
     * (TxnContext, DataBus, DaoTable, DaoColumn); the return type is not checked.
     */
    public StringArray getMethods() {
        StringArray apiList = new StringArray();
        Method[] list = getClass().getMethods();
        if ((list == null) || (list.length == 0)) {
            return (apiList);
        }
        // Names follow the order of Class.getMethods, which is unspecified.
        for (int ii = 0; ii < list.length; ii++)  {
            Class[] type = list[ii].getParameterTypes();
            if ((type.length == 4) &&
                type[0].equals(TxnContext.class) &&
                type[1].equals(DataBus.class) &&
                type[2].equals(DaoTable.class) &&
                type[3].equals(DaoColumn.class)
                 ) {
                apiList.add(list[ii].getName());
            }
        }
        return(apiList);
    }
}
