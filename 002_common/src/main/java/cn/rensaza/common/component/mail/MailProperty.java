package cn.rensaza.common.component.mail;

/**
 * Connection settings that the POP3 and SMTP clients copy into themselves in getInstance.
 */
public interface MailProperty {

  /**
   * 返回发送邮件的服务器
   * @return String
   */
  public String getSmtpHost();

  /**
   * 返回接收邮件的服务器
   * @return String
   */
  public String getPop3Host();

  /**
   * 返回用于接收收件或发邮件的用户名
   * @return String
   */
  public String getUserName();

  /**
   * 返回用于接收收件或发邮件的用户口令
   * @return String
   */
  public String getPassword();

  /**
   * 返回用于接收收件或发邮件的邮件地址
   * @return String
   */
  public String getMailAddr();

}
