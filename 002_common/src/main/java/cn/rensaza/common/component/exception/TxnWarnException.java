package cn.rensaza.common.component.exception;

/**
 * 警告级别的组件异常，继承于组件异常基类
 * 
 */
public class TxnWarnException extends TxnException
{


    private static final long serialVersionUID = 200511110101004003L;


    /**
     * 根据用户代码来构造，如果在异常表中能搜索到
     * 合适的错误名称则使用错误名称，并通过错误名称
     * 获取系统代码和错误描述，否则errName、errCode
     * 都置为用户代码，errDesc为空，异常级别为警告
     * @param name 用户代码，用于获取系统代码和描述
     * @param cause 原始异常
     */
    protected TxnWarnException(String name, Throwable cause)
    {
        super(name, cause);
        // The superclass constructor has already run, so the level is changed to WARN after
        // errName and errCode have been set.
        level = TxnWarnException.WARN;
    }

    /**
     * 根据用户代码来构造，如果在异常表中能搜索到
     * 合适的错误名称则使用错误名称，并通过错误名称
     * 获取系统代码和错误描述，否则errName、errCode
     * 都置为用户代码，errDesc为空，异常级别为警告
     * @param name 用户代码，用于获取系统代码和描述
     */
    protected TxnWarnException(String name)
    {
		super(name);
		level = TxnWarnException.WARN;
    }

    /**
     * 构造函数 
     * 默认errName置为“NA”，
     * 系统代码为999999，errDesc为空，异常级别为警告
     * 
     */
    private TxnWarnException()
    {
       // This constructor is private, so subclasses and callers cannot build a warning without a
       // name.
       super();
       level = TxnWarnException.WARN;
    }

        /**
     * 根据用户代码构造异常类，异常级别为警告
     *
     * @param name 用户代码
     * @param message 异常信息
     * @param cause 基本异常信息
     */
    public TxnWarnException(String name, String message, Throwable cause)
    {
        super(name, message, cause);
        level = TxnWarnException.WARN;
    }

    /**
     * 根据用户代码构造异常类，异常级别为警告
     *
     * @param name 用户代码
     * @param message 异常信息
     */
    public TxnWarnException(String name, String message)
    {
        super(name, message);
        level = TxnWarnException.WARN;
    }
}
