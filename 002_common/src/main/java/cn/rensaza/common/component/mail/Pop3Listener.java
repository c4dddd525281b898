package cn.rensaza.common.component.mail;

import cn.rensaza.common.component.exception.TxnException;

/**
 *
 * <p>Title: POP3邮件监听接口</p>
 * <p>Description: POP3邮件接收时的监听的接口，需要POP3收件管理器来调用的方法
 */
public interface Pop3Listener {
  /**
   * 处理接收邮件的方法
   * @param message MailMessage
   * @throws TxnException 处理失败时抛出的异常
   */
  public void processMail(MailMessage message)
      throws TxnException;
}
