/*
 * Loads a Struts-style action and form file into StrutsConfig, checks the parsed form definition,
 * then parses StrutsConfig.toString() as XML and checks the dumped elements. The dump must keep
 * escaped values such as a&b intact and write form properties as record:field names.
 */
package cn.rensaza.common.web.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.rensaza.common.web.FakeRequest;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StrutsConfigTest
{
	/** 取dump中属性name为value的第一个tag元素 */
	private static Element find(Document dump, String tag, String name, String value)
	{
		// A linear scan over all elements with the tag. It returns null when none matches, so the
		// caller's next access throws.
		NodeList list = dump.getElementsByTagName(tag);
		for (int ii = 0; ii < list.getLength(); ii++) {
			Element e = (Element)list.item(ii);
			if (value.equals(e.getAttribute(name))) return e;
		}
		return null;
	}

	@Test
	public void loadsActionAndFormAndDumpsThemAsStrutsXml() throws Exception
	{
		// Sets up the web configuration the loaded file needs, including the message resources
		// checked below.
		FakeRequest.initWebConfig();
		StrutsConfig conf = StrutsConfig.getInstance();
		// The first argument is the name the file is registered under. The content comes from the
		// test resources.
		conf.loadFile("/WEB-INF/struts/test-struts.xml", getClass().getResourceAsStream("/web/test-struts.xml"));

		FormDefine form = conf.getActionDefine("TEST01").getFormDefine();
		assertEquals("testUserForm", form.getName());
		// The initial value contains an ampersand, so it is escaped when dumped and unescaped when
		// parsed again.
		assertEquals("a&b", form.getInitValues()[0].getValue());
		assertNotNull(form.getFormProperty("user", "name"));

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keeps the parser from fetching the DTD named in the dump's doctype, so the test needs no
		// network access.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document dump = factory.newDocumentBuilder().parse(
				new ByteArrayInputStream(conf.toString().getBytes("UTF-8")));

		Element formBean = find(dump, "form-bean", "name", "testUserForm");
		Element setProperty = (Element)formBean.getElementsByTagName("set-property").item(0);
		assertEquals("title", setProperty.getAttribute("property"));
		assertEquals("a&b", setProperty.getAttribute("value"));
		assertNotNull(find(dump, "form-property", "name", "user:name"));
		// The action with code TEST01 is dumped under path /txnTEST01.
		Element action = find(dump, "action", "path", "/txnTEST01");
		assertEquals("/test/edit.jsp", action.getAttribute("input"));
		assertEquals("web.messages", find(dump, "message-resources", "key", "test").getAttribute("parameter"));
	}
}
