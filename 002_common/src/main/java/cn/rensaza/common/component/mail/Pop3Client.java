/*
 * An abstract POP3 mail client that is also a plugin. getInstance looks up the registered
 * implementation in PluginCollection and copies the mail address, POP3 host, user name and
 * password from a MailProperty. A Pop3Listener can be attached for subclasses to use when they
 * receive mail.
 */
package cn.rensaza.common.component.mail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;

/**
 *
 * <p>Title: 插件-POP3客户端</p>
 * <p>Description: 接收电子邮件的POP3客户端类，该类封装了POP3邮件接收的实现插件，
 * 在使用过程中只需要按照规则，注册接收邮件的实现类。
 */
public abstract class Pop3Client extends MailClient implements Plugin {
  /**
   * 当前POP3服务器的监听对象
   */
  protected Pop3Listener listener = null;

  /**
   * 获取POP3客户端实例
   * @return Pop3Client
   */
  public static Pop3Client getInstance(MailProperty property) throws TxnException{
    // The lookup key is the Pop3Client class name, the same key register uses; the cast requires
    // the registered class to extend Pop3Client.
    Pop3Client pop3 = (Pop3Client) PluginCollection.getObject(Pop3Client.class.getName());
    // Only the POP3 host is copied, not the SMTP host, along with the address and credentials.
    pop3.setMailAddr(property.getMailAddr());
    pop3.setPop3Host(property.getPop3Host());
    pop3.setUserName(property.getUserName());
    pop3.setPassword(property.getPassword());
    return pop3;
  }

  /**
   * 注册POP3客户端实现类，该类必须继承自POP3Client。
   * @param name String 客户端名称
   * @param clazz Class POP3Client的实现类
   */
  public void register(String name, Class clazz) {
    // The entry is stored under the Pop3Client class name whatever name is passed.
    PluginCollection.getInstance().register(Pop3Client.class.getName(), clazz);
  }

  /**
   * 接收及处理邮件的方法
   */
  public abstract void recvMail() throws TxnException;

  /**
   * 获取当前客户端的监听实例
   * @return Pop3Listener
   */
  public Pop3Listener getListener() {
    return listener;
  }

  /**
   * 设定当前客户端的监听对象
   * @param listener Pop3Listener
   */
  public void setListener(Pop3Listener listener) {
    this.listener = listener;
  }
}
