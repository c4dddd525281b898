/*
 * Sends a text mail and an HTML mail with a GBK attachment to an in-process GreenMail server over
 * SMTP, then reads them back over POP3 through a listener and checks sender, subject, body type,
 * body text and attachment name and bytes.
 */
package cn.rensaza.common.component.mail;

import static org.junit.Assert.assertEquals;

import cn.rensaza.common.component.plugin.PluginCollection;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

public class MailTest {

	@Rule
	public GreenMailRule server = new GreenMailRule(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));

	@Test
	public void textAndHtmlMailSentThenReceivedByListener() throws Exception {
		PluginCollection.getInstance().loadModules();
		server.setUser("me@localhost", "me", "pw");
		// An empty anonymous subclass used only to carry account and host settings for both
		// clients.
		MailClient property = new MailClient() {};
		property.setMailAddr("me@localhost");
		property.setUserName("me");
		property.setPassword("pw");
		property.setSmtpHost("localhost:" + server.getSmtp().getPort());
		property.setPop3Host("localhost:" + server.getPop3().getPort());

		SmtpClient smtp = SmtpClient.getInstance(property);
		smtp.sendText("me@localhost", "文本邮件", "你好");
		smtp.sendHTML("me@localhost", "网页邮件", "<b>你好</b>", new Attachment[] { new Attachment("附件内容".getBytes("GBK"), "说明.txt") });

		final List<MailMessage> mails = new ArrayList<MailMessage>();
		Pop3Client pop3 = Pop3Client.getInstance(property);
		// Every message received by recvMail is added to the list.
		pop3.setListener(mails::add);
		pop3.recvMail();
		assertEquals(2, mails.size());
		// Arrival order is not relied on: the text mail is picked by subject and the other one is
		// taken as the HTML mail.
		MailMessage text = mails.get(0).getMailsubject().equals("文本邮件") ? mails.get(0) : mails.get(1);
		MailMessage html = (text == mails.get(0)) ? mails.get(1) : mails.get(0);
		assertEquals("me@localhost", text.getMailsend());
		assertEquals("你好", text.getMailbody()[0].getBody().trim());
		assertEquals("text/plain", text.getMailbody()[0].getName());
		assertEquals("网页邮件", html.getMailsubject());
		assertEquals("text/html", html.getMailbody()[0].getName());
		assertEquals("<b>你好</b>", html.getMailbody()[0].getBody().trim());
		assertEquals("说明.txt", html.getAttachs()[0].getShowFileName());
		// The attachment was encoded as GBK bytes when sent, so the same charset is needed to
		// compare its text.
		assertEquals("附件内容", new String(html.getAttachs()[0].getData(), "GBK"));

		// 收到的邮件已从服务器上删除
		mails.clear();
		pop3.recvMail();
		assertEquals(0, mails.size());
	}
}
