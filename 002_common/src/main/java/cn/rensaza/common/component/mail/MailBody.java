/*
 * Holder for one text part of a received message: its name, its text and the charset it declared.
 * All three start null and are set one by one.
 */
package cn.rensaza.common.component.mail;

/**
 * 收到邮件中的一个文本部分：名称、内容及其字符集
 */
public class MailBody {
	private String name = null;

	private String body = null;

	private String charsetName = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}
}
