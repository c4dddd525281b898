/*
 * Receives mail over POP3 with JavaMail. recvMail opens the INBOX for writing, turns each message
 * into a MailMessage through toMailMessage and the recursive addPart, passes it to the listener,
 * then flags it deleted. The finally block closes the folder with expunge, so a message is removed
 * only after its listener call returned. Parts are split into text bodies and attachments.
 */
package cn.rensaza.common.component.mail.plugin;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.mail.Attachment;
import cn.rensaza.common.component.mail.MailMessage;
import cn.rensaza.common.component.mail.Pop3Client;
import cn.rensaza.common.component.util.DateUtil;
import cn.rensaza.common.component.util.FileUtil;

import java.io.InputStream;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Store;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

/**
 * <p>Description: 用JavaMail实现的POP3客户端插件。收件箱中的每封邮件交给监听对象处理，
 * 处理成功的邮件从服务器上删除(没有监听对象时不处理)。主机可以写成"主机:端口"。</p>
 */
public class JavaMailPop3Client extends Pop3Client
{
	protected static Logger log = TxnLogger.getLogger(JavaMailPop3Client.class.getName());

	public void recvMail() throws TxnException
	{
		Store store = null;
		Folder inbox = null;
		try {
			// The session comes from JavaMailSmtpClient.openSession with protocol pop3 and the
			// configured POP3 host.
			store = JavaMailSmtpClient.openSession("pop3", getPop3Host()).getStore("pop3");
			store.connect(getUserName(), getPassword());
			inbox = store.getFolder("INBOX");
			// Read-write mode is needed for the DELETED flags to take effect.
			inbox.open(Folder.READ_WRITE);
			Message[] list = inbox.getMessages();
			for (int ii = 0; ii < list.length; ii++) {
				// Without a listener the loop does nothing and all messages stay on the server.
				if (listener != null) {
					listener.processMail(toMailMessage((MimeMessage) list[ii]));
					// Set only after processMail returns. A message whose processing throws stays
					// on the server, but earlier ones are still removed when the folder closes.
					list[ii].setFlag(Flags.Flag.DELETED, true);
				}
			}
		} catch (TxnException e) {
			// Listener errors pass through unchanged; any other error is wrapped with the host
			// name.
			throw e;
		} catch (Exception e) {
			throw new TxnDataException("MAIL02:接收邮件时错误", "从[" + getPop3Host() + "]接收邮件时错误", e);
		} finally {
			try {
				if (inbox != null && inbox.isOpen()) {
					// Closing with true expunges the messages flagged as deleted.
					inbox.close(true);
				}
				if (store != null) {
					store.close();
				}
			} catch (Exception e) {
				// Close errors are only logged, so they do not replace the outcome of the main
				// block.
				log.warn("关闭POP3连接时错误", e);
			}
		}
	}

	private MailMessage toMailMessage(MimeMessage msg) throws Exception
	{
		MailMessage mail = new MailMessage();
		mail.setMailid(msg.getMessageID());
		// The sent date is optional; without it the mail time stays unset.
		if (msg.getSentDate() != null) {
			mail.setMailtime(DateUtil.longDateTime(msg.getSentDate().getTime()));
		}
		mail.setMailsend(toString(msg.getFrom()));
		mail.setMailto(toString(msg.getRecipients(Message.RecipientType.TO)));
		mail.setMailcc(toString(msg.getRecipients(Message.RecipientType.CC)));
		mail.setMailreplyto(toString(msg.getReplyTo()));
		mail.setMailsubject(msg.getSubject());
		mail.setContenttype(msg.getContentType());
		addPart(mail, msg);
		return mail;
	}

	/**
	 * 文本部分加为邮件内容，有文件名或声明为附件的部分加为附件
	 */
	private void addPart(MailMessage mail, Part part) throws Exception
	{
		if (part.isMimeType("multipart/*")) {
			// Nested multiparts are walked depth-first, keeping the order of their parts.
			Multipart multi = (Multipart) part.getContent();
			for (int ii = 0; ii < multi.getCount(); ii++) {
				addPart(mail, multi.getBodyPart(ii));
			}
		} else if (part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())
				|| !part.isMimeType("text/*")) {
			// A part with a file name, an attachment disposition or a non-text type is read whole
			// as an attachment. Its file name is MIME-decoded and may be null.
			InputStream is = part.getInputStream();
			try {
				String name = (part.getFileName() == null) ? null : MimeUtility.decodeText(part.getFileName());
				mail.addAttachment(new Attachment(FileUtil.readFile(is), name));
			} finally {
				FileUtil.closeInputStream(is);
			}
		} else {
			// Remaining text parts are added under their lowercased base type, such as text/plain,
			// with the declared charset, which may be null.
			ContentType type = new ContentType(part.getContentType());
			mail.addMailBody(type.getBaseType().toLowerCase(), (String) part.getContent(), type.getParameter("charset"));
		}
	}

	private static String toString(Address[] list)
	{
		if (list == null || list.length == 0) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		for (int ii = 0; ii < list.length; ii++) {
			if (ii > 0) {
				result.append(",");
			}
			// InternetAddress uses its Unicode form so encoded display names are readable.
			// Addresses are joined by commas, and a null or empty list gives null.
			result.append(list[ii] instanceof InternetAddress ? ((InternetAddress) list[ii]).toUnicodeString() : list[ii].toString());
		}
		return result.toString();
	}
}
