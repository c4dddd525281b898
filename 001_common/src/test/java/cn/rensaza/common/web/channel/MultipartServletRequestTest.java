/*
 * Checks how TxnServlet.process hands the request to processAction. A servlet subclass captures
 * the request it receives and reports no transaction code. When the request carries a parsed
 * multipart map under a known attribute, the captured request answers parameters only from that
 * map. Without the attribute, the very same request object is passed through.
 */
package cn.rensaza.common.web.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.FakeRequest;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.util.TxnForward;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class MultipartServletRequestTest
{
	/** 记下processAction收到的请求 */
	private HttpServletRequest seen;

	private TxnServlet servlet = new TxnServlet()
	{
		// Records the request and returns no forward, so process has nothing further to dispatch
		// here.
		protected TxnForward processAction(ActionDefine action, TxnContext context, HttpServletRequest request,
				HttpServletResponse response)
		{
			seen = request;
			return null;
		}

		protected String getTxnCode(HttpServletRequest request)
		{
			return null;
		}
	};

	@Test
	public void actionSeesParametersOfTheParsedMultipartMap() throws Exception
	{
		HashMap<String, String[]> raw = new HashMap<String, String[]>();
		raw.put("name", new String[] { "raw" });
		raw.put("other", new String[] { "o" });
		// The raw parameters stand for what the container parsed from the request itself. name is
		// present in both maps so the test can see which one wins.
		HttpServletRequest request = FakeRequest.create(raw);
		HashMap<String, String[]> parsed = new HashMap<String, String[]>();
		parsed.put("name", new String[] { "张三" });
		parsed.put("tags", new String[] { "a", "b" });
		// Under this attribute name the servlet looks for the already parsed multipart parameters.
		request.setAttribute("cn.rensaza.common.web.util.request", parsed);

		// The action definition is empty and the response null. The captured request is all this
		// test checks.
		servlet.process(new ActionDefine(null, null), new TxnContext(), request, null);

		assertEquals("张三", seen.getParameter("name"));
		assertArrayEquals(new String[] { "a", "b" }, seen.getParameterValues("tags"));
		// A parameter that exists only in the raw request is not visible through the wrapper.
		assertNull(seen.getParameter("other"));
		assertEquals(parsed.keySet(), new HashSet<Object>(Collections.list(seen.getParameterNames())));
	}

	@Test
	public void plainRequestIsNotWrapped() throws Exception
	{
		HttpServletRequest request = FakeRequest.create(new HashMap<String, String[]>());
		servlet.process(new ActionDefine(null, null), new TxnContext(), request, null);
		// assertSame checks identity, not equal contents, so any wrapper would fail here.
		assertSame(request, seen);
	}
}
