package cn.rensaza.common.component.mail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.context.DataBus;

public abstract class SmtpClient extends MailClient implements Plugin {

  /**
   * 获取当前实例
   * @return SmtpClient
   */
  public static SmtpClient getInstance(MailProperty property) throws TxnException {
    // Copies only the SMTP host, not the POP3 host, together with the address and credentials from
    // the property.
    SmtpClient smtp = (SmtpClient) PluginCollection.getObject(SmtpClient.class.
        getName());
    smtp.setMailAddr(property.getMailAddr());
    smtp.setSmtpHost(property.getSmtpHost());
    smtp.setUserName(property.getUserName());
    smtp.setPassword(property.getPassword());
    return smtp;
  }

  /**
   * The name is ignored; each call replaces the single implementation registered under the
   * SmtpClient class name.
   */
  public void register(String name, Class clazz) {
    PluginCollection.getInstance().register(SmtpClient.class.getName(), clazz);
  }

  /**
   * 发送邮件的接口，对于邮件发送来说，所有的字段都是非必输项。
   * @param to String 接收方，多个用','或者';'隔开
   * @param cc String 抄送
   * @param bcc String 暗送
   * @param subject String 主题
   * @param body String 邮件内容
   * @param attachlist Attachment[] 邮件附件列表
   * @throws TxnException 发送邮件异常
   */
  public abstract void sendText(String to, String cc, String bcc,
      String subject, String body, Attachment[] attachlist) throws TxnException;

  /**
   * 发送邮件的接口，对于邮件发送来说，所有的字段都是非必输项。默认抄送和暗送为null
   * @param to String 接收方，多个用','或者';'隔开
   * @param subject String 主题
   * @param body String 邮件内容
   * @param attachlist Attachment[] 邮件附件列表
   * @throws TxnException 发送邮件异常
   */
  public void sendText(String to, String subject, String body,
                       Attachment[] attachlist) throws TxnException {
    // The overloads without cc and bcc pass null for both, and the three-argument ones also pass a
    // null attachment list, so implementations must accept null in those places.
    this.sendText(to, null, null, subject, body, attachlist);
  }

  /**
   * 发送邮件的接口，对于邮件发送来说，所有的字段都是非必输项。默认无附件
   * @param to String 接收方，多个用','或者';'隔开
   * @param subject String 主题
   * @param body String 邮件内容
   * @throws TxnException 发送邮件异常
   */
  public void sendText(String to, String subject, String body) throws
      TxnException {
    this.sendText(to, null, null, subject, body, null);
  }

  /**
   * 发送邮件的接口，对于邮件发送来说，所有的字段都是非必输项。
   * @param to String 接收方，多个用','或者';'隔开
   * @param cc String 抄送
   * @param bcc String 暗送
   * @param subject String 主题
   * @param body String 邮件内容
   * @param attachlist Attachment[] 邮件附件列表
   * @throws TxnException 发送邮件异常
   */
  public abstract void sendHTML(String to, String cc, String bcc,
                                String subject, String body,
                                Attachment[] attachlist) throws TxnException;

  /**
   * 发送邮件的接口，对于邮件发送来说，所有的字段都是非必输项。默认抄送和暗送为null
   * @param to String 接收方，多个用','或者';'隔开
   * @param subject String 主题
   * @param body String 邮件内容
   * @param attachlist Attachment[] 邮件附件列表
   * @throws TxnException 发送邮件异常
   */
  public void sendHTML(String to, String subject, String body,
                       Attachment[] attachlist) throws TxnException {
    this.sendHTML(to, null, null, subject, body, attachlist);
  }

  /**
   * 发送邮件的接口，对于邮件发送来说，所有的字段都是非必输项。默认无附件
   * @param to String 接收方，多个用','或者';'隔开
   * @param subject String 主题
   * @param body String 邮件内容
   * @throws TxnException 发送邮件异常
   */
  public void sendHTML(String to, String subject, String body) throws
      TxnException {
    this.sendHTML(to, null, null, subject, body, null);
  }

  /**
   * 将邮件保存到邮箱中,内容为文本信息，所有字段为非关键字段。
   * @param to String 接收方，多个用','或者';'隔开
   * @param cc String 抄送
   * @param bcc String 暗送
   * @param subject String 邮件主题
   * @param body String 邮件内容
   * @param attachlist Attachment[] 附件列表
   * @throws TxnException 保存邮件异常
   */
  public abstract void saveText(String to, String cc, String bcc,
                                String subject, String body,
                                Attachment[] attachlist) throws TxnException;

  /**
   * 将邮件保存到邮箱中,内容为文本信息，所有字段为非关键字段。cc、bcc为null
   * @param to String 接收方，多个用','或者';'隔开
   * @param subject String 邮件主题
   * @param body String 邮件内容
   * @param attachlist Attachment[] 附件列表
   * @throws TxnException 保存邮件异常
   */
  public void saveText(String to, String subject, String body,
                       Attachment[] attachlist) throws TxnException {
    this.saveText(to, null, null, subject, body, attachlist);
  }

  /**
   * 将邮件保存到邮箱中,内容为文本信息，所有字段为非关键字段。默认没有附件，抄送和暗送为null
   * @param to String 接收方，多个用','或者';'隔开
   * @param subject String 邮件主题
   * @param body String 邮件内容
   * @throws TxnException 保存邮件异常
   */
  public void saveText(String to, String subject, String body) throws
      TxnException {
    this.saveText(to, null, null, subject, body, null);
  }

  /**
   * 将邮件保存到邮箱中,内容为HTML格式，所有字段为非关键字段。
   * @param to String 接收方，多个用','或者';'隔开
   * @param cc String 抄送
   * @param bcc String 暗送
   * @param subject String 邮件主题
   * @param body String 邮件内容
   * @param attachlist Attachment[] 附件列表
   * @throws TxnException 保存邮件异常
   */
  public abstract void saveHTML(String to, String cc, String bcc,
                                String subject, String body,
                                Attachment[] attachlist) throws TxnException;

  /**
   * 将邮件保存到邮箱中,内容为HTML格式，所有字段为非关键字段，默认抄送和暗送为null。
   * @param to String 接收方，多个用','或者';'隔开
   * @param subject String 邮件主题
   * @param body String 邮件内容
   * @param attachlist Attachment[] 附件列表
   * @throws TxnException 保存邮件异常
   */
  public void saveHTML(String to, String subject, String body,
                       Attachment[] attachlist) throws TxnException {
    this.saveHTML(to, null, null, subject, body, attachlist);
  }

  /**
   * 将邮件保存到邮箱中,内容为HTML格式，所有字段为非关键字段，默认无附件和抄送、暗送为null。
   * @param to String 接收方，多个用','或者';'隔开
   * @param subject String 邮件主题
   * @param body String 邮件内容
   * @throws TxnException 保存邮件异常
   */
  public void saveHTML(String to, String subject, String body) throws
      TxnException {
    this.saveHTML(to, null, null, subject, body, null);
  }

  /**
   * 邮件保存的方法，将邮件消息中所有的数据按照邮箱规定的信息类别信息进行保存
   * @param databus DataBus
   * @param attach Attachment[]
   */
  public abstract void saveMail(DataBus databus,Attachment[] attach) throws TxnException;

  /**
   * 发送邮件，将所有的信息全部都通过邮件发送出去
   * @param message DataBus
   * @param attach Attachment[]
   */
  public abstract void sendMail(DataBus message,Attachment[] attach) throws TxnException;
  /**
   * Overload without attachments; implementations decide what it sends.
   */
  public abstract void sendMail(DataBus message) throws TxnException;
}
