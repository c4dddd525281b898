/*
 * Base checked exception that carries an error name, an error code, a description and a level,
 * plus optional detail lines and a context map. Every constructor resolves the name through
 * setErrName, which either falls back to defaults, splits a "code:description" string, or looks
 * the name up in TxnErrorConfig. The one exception is a constructor given an empty name and a
 * TxnException cause: it copies the cause's name, code and description instead. toString builds a
 * multi-line report from all of these fields and ends with the cause's own toString, so chained
 * TxnExceptions print as nested reports.
 */
package cn.rensaza.common.component.exception;

import cn.rensaza.common.component.array.StringArray;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 组件异常基类，包含用户代码、错误代码、错误描述及上下文信息
 * 
 */

public abstract class TxnException extends  Exception{
    
    /**  警告 */
    public static final int WARN = 4;

    /**  错误 */
    public static final int ERROR = 5;
    
    /**  回车符, 用于异常输出 */
    private static final String CRLT_DELIM = "\r\n";
    
    /** 用户代码  */
    protected String errName;
    
    /** 错误级别 */
    protected int level = 5;
    
    /** 系统错误代码  */
    protected String errCode;
    
    /** 系统错误描述 */
    protected String errDesc;
    
    /** 上下文提示信息 */
    protected HashMap context = null;

    /** 信息提示 */
    protected StringArray detailMessage=null;
     
    /** 打印标志 **/
    private boolean printFlag = true;

    /**
     * 含错误信息的构造函数 
     * 根据用户代码来构造，如果在异常表中能搜索到
     * 合适的错误名称则使用错误名称，并通过错误名称
     * 获取系统代码和错误描述，否则errName、errCode
     * 都置为用户代码，errDesc为空；
     * 用户代码为空时沿用cause中的错误信息
     * @param name 用户代码，用于获取系统代码和描述
     * @param message　错误信息
     * @param cause 原始异常
     */
    public TxnException(String name, String message, Throwable cause)
    {
        // With an empty name and a TxnException cause, only name, code and description are copied;
        // the level is not copied and stays at its default of 5 (ERROR).
        super(message, cause);
        if (name == null || name.equals(""))
        {
        	if (cause instanceof TxnException)
        	{
                    errName = ((TxnException)cause).getErrName();
                    errCode = ((TxnException)cause).getErrCode();
                    errDesc = ((TxnException)cause).getErrDesc();
            }
        	else
        	{
        	    // A cause that is not a TxnException, or a null cause, gives the defaults "NA",
        	    // "999999" and an empty description.
        	    setErrName(null);
            }
        }
        else
        {
                setErrName(name);
        }
    }

    /**
     * 根据用户代码来构造，如果在异常表中能搜索到
     * 合适的错误名称则使用错误名称，并通过错误名称
     * 获取系统代码和错误描述，否则errName、errCode
     * 都置为用户代码，errDesc为空；
     * 用户代码为空时沿用cause中的错误信息
     * @param name 用户代码，用于获取系统代码和描述
     * @param cause 原始异常
     */
    public TxnException(String name, Throwable cause)
    {
        // Throwable(cause) sets the message to cause.toString(), or null when the cause is null;
        // the error fields follow the same rule as the three-argument constructor.
        super(cause);
        if (name == null || name.equals(""))
        {
        	if (cause instanceof TxnException)
        	{
                errName = ((TxnException)cause).getErrName();
                errCode = ((TxnException)cause).getErrCode();
                errDesc = ((TxnException)cause).getErrDesc();
        	}
        	else
        	{
        	    setErrName(null);
        	}
        }
        else
        {
        	setErrName(name);
        }
    }

    /**
     * 含错误信息的构造函数 
     * 根据用户代码来构造，如果在异常表中能搜索到
     * 合适的错误名称则使用错误名称，并通过错误名称
     * 获取系统代码和错误描述，否则errName、errCode
     * 都置为用户代码，errDesc为空
     * @param name　用户代码，用于获取系统代码和描述
     * @param message 错误信息
     */
    public TxnException(String name, String message)
    {
        super(message);
        setErrName(name);
    }

    /**
     * 构造函数 
     * 根据用户代码来构造，如果在异常表中能搜索到
     * 合适的错误名称则使用错误名称，并通过错误名称
     * 获取系统代码和错误描述，否则errName、errCode
     * 都置为用户代码，errDesc为空
     * @param name 用户代码，用于获取系统代码和描述
     */
    public TxnException(String name)
    {
		setErrName(name);
    }

    /**
     * 构造函数 
     * 默认errName置为“NA”，
     * 系统代码为999999，errDesc为空
     *
     *
     */
    public TxnException()
    {
		// Equivalent to passing an empty name, so the fields become "NA", "999999" and "".
		setErrName(null);
    }

    /**
     * 设置用户代码。
     * 根据用户代码来构造，如果在异常表中能搜索到
     * 合适的错误名称则使用错误名称，并通过错误名称
     * 获取系统代码和错误描述，否则errName、errCode
     * 都置为用户代码，errDesc为空
     * @param errorName 用户代码
     */
	
    public void setErrName(String errorName)
    {
        int ptr;

        // Null and "" are treated alike; both reset all three fields, so calling this later
        // overwrites any code or description set earlier.
        if (errorName == null || errorName.length() == 0)
        {
        	this.errName = "NA";
        	this.errCode = "999999";
        	this.errDesc = "";
        	return;
        }

        // 如果是“3333333:XXXXX”直接使用“3333333”为错误代码
        if ((ptr = errorName.indexOf(':')) > 0)
        {
        	this.errName = "NA";
        	this.errCode = errorName.substring(0,ptr);
        	this.errDesc = errorName.substring(ptr+1);
        }
	else
	{
            // When the lookup finds nothing, the name doubles as the code, so "E01" yields errName
            // "E01", errCode "E01" and an empty description.
            TxnErrorItem item = TxnErrorConfig.lookup(errorName);
            if (item == null)
            {
                    this.errName = errorName;
                    this.errCode = errorName;
                    this.errDesc = "";
            }
            else
            {
                this.errName = errorName;
                this.errCode = item.getErrCode();
                this.errDesc = item.getErrDesc();
            }
        }
    }

    /**
     * 获取用户代码，用于查找后续异常代码
     * @return 用户代码
     */
    public String getErrName()
    {
        return this.errName;
    }

    /**
     * 设置异常级别
     * ERROR为错误
     * WARN为警告
     * @param level 异常级别
     */
    public void setLevel(int level)
    {
        this.level = level;
    }

    /**
     * 获取异常时的级别
     * @return 异常级别
     */
    public int getLevel() {
        return level;
    }
    
	/**
     * 设置系统错误描述。
     * @param desc 错误描述。
     */
    public void setErrDesc(String desc)
    {
      errDesc = desc;
    }

    /**
     * 获取系统错误描述。
     * @return 错误描述。
     */
    public String getErrDesc()
    {
      return errDesc;
    }

    /**
     * 设置系统错误代码。
     * @param code 错误代码。
     */
    public void setErrCode(String code)
    {
      errCode = code;
    }

    /**
     * 获取系统错误代码
     * @return 错误代码
     */
    public String getErrCode()
    {
      return errCode;
    }

    /**
    * 添加提示信息
    *
    * @param message 提示信息
    */
    public void addMessage(String message)
    {
        if (detailMessage == null)
        {
           detailMessage = new StringArray(); 
        }

        detailMessage.add(message);
    }

    /**
     * 添加提示信息
     *
     * @param className 类名
     * @param message 提示信息
     */
    public void addMessage(String className, String message) 
    {
        if (detailMessage == null)
        {
           detailMessage = new StringArray(); 
        }
        // Stored as a single string of the form "ClassName : message" in the same list as the
        // one-argument form.
        detailMessage.add(className + " : " + message);
    }

    /**
     * 获取提示信息列表
     *
     * @return StringArray　提示信息列表
     */
    public StringArray getDetailMessage()
    {
        return detailMessage;
    }

     /**
      * 添加上下文信息
      *
      * @param name 上下文日志
      * @param value 相应的值
      */
    public void putValue(String name, String value)
    {
        if (this.context == null) 
        {
            this.context = new HashMap();
        }
        // A second put with the same name replaces the earlier value.
        context.put(name, value);
    }

    /**
     * 获取上下文信息
     *
     * @return 上下文信息
     */
    public HashMap getContext()
    {
        return context;
    }

    /**
     * 转化为String类型
     *
     * @return String
     */
    public String toString()
    {
        StringBuffer errLog = new StringBuffer();
        // Only the value 5 prints as ERROR; the value 4 and any other level print as WARN.
        if (level == TxnException.ERROR) {
            errLog.append("错误级别：ERROR;" + CRLT_DELIM);
        } else {
            errLog.append("错误级别：WARN;" + CRLT_DELIM);
        }

        // Skipped when empty, but setErrName never leaves it empty; a copied name from a cause can
        // still be null.
        if (errName != null && errName.length() != 0) {
			errLog.append("错误名称：" + errName + CRLT_DELIM);
        }
		
        errLog.append("错误代码：" + errCode + CRLT_DELIM);
		
        errLog.append("错误描述：" + errDesc + CRLT_DELIM);       
        errLog.append("错误原因：" + this.getMessage() + CRLT_DELIM);
        
        if (this.detailMessage != null) 
        {
            for (int ii = 0; ii < this.detailMessage.size(); ii++) 
            {
           		errLog.append("  >>：" + this.detailMessage.get(ii) + CRLT_DELIM);
            }
        }

        if (this.context != null)
        {
            errLog.append("错误时上下文信息:"+ CRLT_DELIM);
            // HashMap gives no defined key order, so context lines may appear in any order.
            // Entries with null values are left out.
            Iterator keys = this.context.keySet().iterator();
            while (keys.hasNext())
            {
                String name = (String)keys.next();
                String value = (String)this.context.get(name);
                if (value != null)
                {
                	errLog.append("  >>:" +name + " = " + value + CRLT_DELIM);
                }
            }
        }

        // When the cause is itself a TxnException, its full report is appended here, producing one
        // nested block per level of the chain.
        Throwable c = this.getCause();
        if (c != null) 
        {
            errLog.append("错误原因:" + CRLT_DELIM);
            errLog.append(c.toString());
        }	
        return errLog.toString();
    }

    /**
     * 向一个打印输出流，输出对象以及与之关联的堆栈状态，只输出一次
     * @param s a print stream
     */
    public void printStackTrace(PrintWriter s) 
    {	
        // Only this PrintWriter overload is guarded by the flag.
        if (this.printFlag) 
        {
            this.printFlag = false;
            super.printStackTrace(s);
        }
    }

}
