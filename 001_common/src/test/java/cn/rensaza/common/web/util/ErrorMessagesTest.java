/*
 * Checks how ErrorMessages renders a stored transaction error through the test message bundle, and
 * how that bundle resolves keys. requestWithError stores one TxnDataException on a fresh fake
 * request. formatMessage then reads it back for a bundle name and a locale tag and wraps each
 * message as a list item.
 */
package cn.rensaza.common.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.web.FakeRequest;
import cn.rensaza.common.web.WebConfig;
import cn.rensaza.common.web.resource.MessageResources;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

public class ErrorMessagesTest
{
	@BeforeClass
	public static void init()
	{
		// Loads the web configuration once, so the test bundle is available to every test.
		FakeRequest.initWebConfig();
	}

	private static HttpServletRequest requestWithError(String errName, String message)
	{
		HttpServletRequest request = FakeRequest.create(new HashMap<String, String[]>());
		ErrorMessages errors = new ErrorMessages();
		// The part of the error name before the colon is the code looked up in the bundle. The
		// second argument is the message text.
		errors.setErrorMessages(new TxnDataException(errName, message));
		errors.saveErrorMessages(request);
		return request;
	}

	@Test
	public void logonErrorIsFormattedWithEscapedArgumentBetweenHeaderAndFooter()
	{
		HttpServletRequest request = requestWithError("AUTH01:用户还没有签到", "a<b");
		// The argument a<b is HTML-escaped to a&lt;b inside the English message.
		assertEquals("<ul><li>Please log in: a&lt;b</li></br></ul>",
				ErrorMessages.formatMessage(request, "test", "en-US"));
	}

	@Test
	public void userLocalePicksItsBundleAndFallsBackToTheBaseOne()
	{
		HttpServletRequest request = requestWithError("AUTH01:用户还没有签到", "x");
		// For zh-CN the bundle has a message for AUTH01, which the argument fills.
		assertEquals("<ul><li>请重新登录：x</li></br></ul>", ErrorMessages.formatMessage(request, "test", "zh-CN"));
		request = requestWithError("SQL301:数据库错误", "y");
		// SQL301 gives no bundle text here, so only the exception's own message is shown.
		assertEquals("<ul><li>y</li></br></ul>", ErrorMessages.formatMessage(request, "test", "zh-CN"));
	}

	@Test
	public void bundleReplacesArgumentsAndMarksMissingKeys()
	{
		MessageResources resources = WebConfig.getInstance().getMessageResources("test");
		assertEquals("Field [name] is longer than 20",
				resources.getMessage(Locale.US, "field.size", new Object[] { "name", "20" }));
		// A missing key comes back as ??? + locale + key + ??? instead of throwing, and isPresent
		// reports false.
		assertEquals("???en_US.no.such.key???", resources.getMessage(Locale.US, "no.such.key"));
		assertFalse(resources.isPresent(Locale.US, "no.such.key"));
	}
}
