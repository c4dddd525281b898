/*
 * Builds a MIME message from recipients, subject, body and optional attachments, then hands it to
 * the SMTP transport. Every public send and save method funnels into the eight-argument send. That
 * method opens a new Session for each message through openSession, fills the headers through
 * setRecipients and appends each attachment built by createAttachment. Host, sender address, user
 * name and password come from the SmtpClient getters. Any failure other than a TxnException is
 * wrapped as a MAIL01 TxnDataException naming the host and subject.
 */
package cn.rensaza.common.component.mail.plugin;

import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.mail.Attachment;
import cn.rensaza.common.component.mail.SmtpClient;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

/**
 * <p>Description: 用JavaMail实现的SMTP客户端插件。主机可以写成"主机:端口"；
 * 保存邮件是把邮件只投递到本人的邮件地址，邮件头中的收件人不变。</p>
 */
public class JavaMailSmtpClient extends SmtpClient
{
	public void sendText(String to, String cc, String bcc, String subject, String body, Attachment[] attachlist) throws TxnException
	{
		// "plain" becomes the text subtype, so the body goes out as text/plain; false delivers to
		// the header recipients.
		send(to, cc, bcc, subject, body, "plain", attachlist, false);
	}

	public void sendHTML(String to, String cc, String bcc, String subject, String body, Attachment[] attachlist) throws TxnException
	{
		send(to, cc, bcc, subject, body, "html", attachlist, false);
	}

	public void saveText(String to, String cc, String bcc, String subject, String body, Attachment[] attachlist) throws TxnException
	{
		// true makes send deliver only to getMailAddr(), whatever the To, Cc and Bcc arguments
		// say.
		send(to, cc, bcc, subject, body, "plain", attachlist, true);
	}

	public void saveHTML(String to, String cc, String bcc, String subject, String body, Attachment[] attachlist) throws TxnException
	{
		send(to, cc, bcc, subject, body, "html", attachlist, true);
	}

	public void saveMail(DataBus databus, Attachment[] attach) throws TxnException
	{
		send(databus, attach, true);
	}

	public void sendMail(DataBus message, Attachment[] attach) throws TxnException
	{
		send(message, attach, false);
	}

	public void sendMail(DataBus message) throws TxnException
	{
		// A null attachment array takes the single-part path in send.
		send(message, null, false);
	}

	/**
	 * 数据项与MailMessage的属性同名：mailto、mailcc、mailbcc、mailsubject、mailbody，
	 * contenttype含有html时按HTML发送
	 */
	private void send(DataBus data, Attachment[] attach, boolean save) throws TxnException
	{
		String type = data.getValue("contenttype");
		// The match ignores case and looks for a substring, so "text/HTML; charset=UTF-8" gives
		// html; null or any value without html gives plain.
		String subtype = (type != null && type.toLowerCase().indexOf("html") >= 0) ? "html" : "plain";
		send(data.getValue("mailto"), data.getValue("mailcc"), data.getValue("mailbcc"),
			data.getValue("mailsubject"), data.getValue("mailbody"), subtype, attach, save);
	}

	private void send(String to, String cc, String bcc, String subject, String body, String subtype,
		Attachment[] attachlist, boolean save) throws TxnException
	{
		// The one charset encodes the subject, the body text and the attachment file names.
		String charset = TxnConstants.CHARSET_NAME;
		try {
			// getSmtpHost() may carry a ":port" suffix, which openSession splits off.
			MimeMessage msg = new MimeMessage(openSession("smtp", getSmtpHost()));
			// With no configured address, no From header is set here.
			if (getMailAddr() != null) {
				msg.setFrom(new InternetAddress(getMailAddr()));
			}
			// Null or blank lists are skipped, so a header is added only when it has addresses.
			setRecipients(msg, Message.RecipientType.TO, to);
			setRecipients(msg, Message.RecipientType.CC, cc);
			setRecipients(msg, Message.RecipientType.BCC, bcc);
			// A null subject becomes an empty string.
			msg.setSubject(subject == null ? "" : subject, charset);
			msg.setSentDate(new Date());
			String text = (body == null) ? "" : body;
			// With no attachments the body is the whole content; otherwise it is the first part of
			// a multipart, followed by the attachments in array order.
			if (attachlist == null || attachlist.length == 0) {
				msg.setText(text, charset, subtype);
			} else {
				MimeMultipart multi = new MimeMultipart();
				MimeBodyPart part = new MimeBodyPart();
				part.setText(text, charset, subtype);
				multi.addBodyPart(part);
				for (int ii = 0; ii < attachlist.length; ii++) {
					multi.addBodyPart(createAttachment(attachlist[ii], charset));
				}
				msg.setContent(multi);
			}
			// Brings the message headers, such as Content-Type, in line with the content before it
			// is sent.
			msg.saveChanges();
			// Delivery follows this envelope list, not the headers: save parses getMailAddr()
			// alone, while getAllRecipients returns To, Cc and Bcc together.
			Address[] rcpt = save ? InternetAddress.parse(getMailAddr()) : msg.getAllRecipients();
			// Sends with user and password, in line with the mail.smtp.auth=true that openSession
			// sets.
			Transport.send(msg, rcpt, getUserName(), getPassword());
		} catch (TxnException e) {
			// Rethrown as is, so a TxnException from a helper keeps its own code instead of
			// becoming MAIL01.
			throw e;
		} catch (Exception e) {
			throw new TxnDataException("MAIL01:发送邮件时错误", "通过[" + getSmtpHost() + "]发送邮件[" + subject + "]时错误", e);
		}
	}

	private static void setRecipients(MimeMessage msg, Message.RecipientType type, String list) throws Exception
	{
		if (list != null && list.trim().length() != 0) {
			// Semicolons are turned into commas, so "a@x;b@y" parses as two addresses; false
			// selects non-strict parsing.
			msg.setRecipients(type, InternetAddress.parse(list.replace(';', ','), false));
		}
	}

	private static MimeBodyPart createAttachment(Attachment attach, String charset) throws Exception
	{
		InputStream is = attach.getInputStream();
		byte[] data;
		try {
			// The whole attachment is read into memory, and the finally closes the stream even
			// when reading fails.
			data = FileUtil.readFile(is);
		} finally {
			FileUtil.closeInputStream(is);
		}
		MimeBodyPart part = new MimeBodyPart();
		// Content is always labelled application/octet-stream, whatever the file name.
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(data, "application/octet-stream")));
		// The display name is MIME-encoded in the message charset, so non-ASCII file names survive
		// in the headers.
		part.setFileName(MimeUtility.encodeText(attach.getShowFileName(), charset, null));
		part.setDisposition(MimeBodyPart.ATTACHMENT);
		return part;
	}

	/**
	 * 建立邮件会话，host可以是"主机:端口"
	 */
	static Session openSession(String protocol, String host)
	{
		Properties props = new Properties();
		props.put("mail." + protocol + ".auth", "true");
		// For "mailhost:25", lastIndexOf gives 8, so the port is "25" and the host is "mailhost";
		// ptr > 0 also leaves a name that starts with ':' unsplit.
		int ptr = (host == null) ? -1 : host.lastIndexOf(':');
		if (ptr > 0) {
			props.put("mail." + protocol + ".port", host.substring(ptr + 1));
			host = host.substring(0, ptr);
		}
		if (host != null) {
			props.put("mail." + protocol + ".host", host);
		}
		// getInstance, unlike getDefaultInstance, builds a new Session for every call.
		return Session.getInstance(props);
	}
}
