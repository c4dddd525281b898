/*
 * Abstract base holding the SMTP host, POP3 host, user name, password and mail address shared by
 * mail clients. Each starts null until set, and subclasses read them through the getters when
 * connecting.
 */
package cn.rensaza.common.component.mail;

/**
 * POP3和SMTP客户端的基类，保存连接邮件服务器的参数
 */
public abstract class MailClient implements MailProperty {
	private String smtpHost = null;

	private String pop3Host = null;

	private String userName = null;

	/**
	 * Kept as plain text in memory and returned unchanged by getPassword.
	 */
	private String password = null;

	private String mailAddr = null;

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getPop3Host() {
		return pop3Host;
	}

	public void setPop3Host(String pop3Host) {
		this.pop3Host = pop3Host;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMailAddr() {
		return mailAddr;
	}

	public void setMailAddr(String mailAddr) {
		this.mailAddr = mailAddr;
	}
}
