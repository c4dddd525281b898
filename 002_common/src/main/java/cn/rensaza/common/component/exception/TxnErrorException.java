package cn.rensaza.common.component.exception;

/**<pre>
 * 内部异常，代码错误
 * 在系统内部交易处理过程产生的代码错误异常
 * </pre>
 * 
 */
public class TxnErrorException extends TxnException {

	/**
	 * 序列化版本标示
	 */
	private static final long serialVersionUID = 200511110101004002L;

	/**
	 * 异常
	 * @param errName String
	 * @param message String
	 * @param cause Throwable
	 */
	public TxnErrorException(String errName, String message, Throwable cause) {
		// The level is set after super returns, so any value the parent constructor assigns is
		// overwritten with 5. The same applies to every constructor in this class.
		super(errName, message, cause);
		
		// 设置错误级别
		level = 5;
	}

	// --------------------------------------------------------------------------------------------------------------------------
	/**
	 * 异常
	 * @param errName String
	 * @param cause Throwable
	 */
	protected TxnErrorException(String errName, Throwable cause) {
		super(errName, cause);
			
		// 设置错误级别
		level = 5;
	}

	// --------------------------------------------------------------------------------------------------------------------------
	/**
	 * 异常
	 * @param errName String
	 * @param message String
	 */
	public TxnErrorException(String errName, String message) {
		super(errName, message);
		
		// 设置错误级别
		level = 5;
	}

	// --------------------------------------------------------------------------------------------------------------------------
	/**
	 * 异常
	 * @param errName String
	 */
	protected TxnErrorException(String errName) {
		super(errName);
			
		// 设置错误级别
		level = 5;
	}

	// --------------------------------------------------------------------------------------------------------------------------
	private TxnErrorException() {
		// 设置错误级别
		level = 5;
	}
}
