/*
 * Wraps a multipart request so parameter reads come from the parsed String[] map stored under
 * WebConstants.REQUEST_NODE instead of the container's own parameters.
 */
package cn.rensaza.common.web.util;

import cn.rensaza.common.web.WebConstants;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * <p>Description: Multi-part请求的包装，参数取自请求属性
 * cn.rensaza.common.web.util.request中已解析的参数表(参数名 ==> String[])</p>
 */
public class MultipartServletRequest extends HttpServletRequestWrapper
{
	/** 已解析的参数表 */
	private HashMap params;

	public MultipartServletRequest(HttpServletRequest request)
	{
		super(request);
		params = (HashMap)request.getAttribute(WebConstants.REQUEST_NODE);
	}

	public String getParameter(String name)
	{
		String[] values = (String[])params.get(name);
		// A missing name and an empty array both read as null; otherwise only the first value is
		// returned.
		if (values == null || values.length == 0) {
			return null;
		}
		return values[0];
	}

	public String[] getParameterValues(String name)
	{
		return (String[])params.get(name);
	}

	public Enumeration getParameterNames()
	{
		return Collections.enumeration(params.keySet());
	}

	public Map getParameterMap()
	{
		// Read-only view, so callers cannot change the parsed parameters through it.
		return Collections.unmodifiableMap(params);
	}
}
