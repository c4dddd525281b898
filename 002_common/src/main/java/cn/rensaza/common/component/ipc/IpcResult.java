/*
 * Reply of an IPC service call pairing the request id with its data. An exception raised while
 * serving can be attached afterwards and is null otherwise.
 */
package cn.rensaza.common.component.ipc;

import cn.rensaza.common.component.exception.TxnException;

/**
 * IPC消息服务的应答对象
 */
public class IpcResult {
	/** 请求编号 */
	private String id = null;

	/** 应答内容 */
	private Object data = null;

	/** 服务处理时的异常 */
	private TxnException exception = null;

	public IpcResult(String id, Object data) {
		this.id = id;
		this.data = data;
	}

	public String getId() {
		return id;
	}

	public Object getData() {
		return data;
	}

	public TxnException getException() {
		return exception;
	}

	public void setException(TxnException exception) {
		this.exception = exception;
	}
}
