/*
 * View adapter named velocity. doRequest locates the included page by its include servlet path,
 * merges it with the DataBus stored in the request attribute freeze-databus through the
 * TemplateEngine singleton, and prints the result.
 */
package cn.rensaza.common.web.channel.view;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.template.TemplateEngine;
import cn.rensaza.common.context.DataBus;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Description: 名为velocity的视图，TxnForward把*.vm页面交给它：
 * 从Web应用中读出页面模板，用注册的模板引擎(Velocity)与请求中的交易数据(freeze-databus)合并后输出。</p>
 */
public class VelocityViewAdapter extends ViewAdapter
{
	public String getName()
	{
		return "velocity";
	}

	public void init()
	{
	}

	public void doRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// The servlet container sets this attribute only during a RequestDispatcher include, so
		// the page path is known only when the view is reached that way.
		String page = (String) req.getAttribute("javax.servlet.include.servlet_path");
		// 由plugin.xml注册时没有设置servletContext
		ServletContext context = (servletContext != null) ? servletContext : req.getSession().getServletContext();
		InputStream is = context.getResourceAsStream(page);
		// A page missing from the web application answers 404 instead of throwing.
		if (is == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, "没有找到页面[" + page + "]");
			return;
		}
		DataBus data = (DataBus) req.getAttribute("freeze-databus");
		String text;
		try {
			text = TemplateEngine.getInstance().merge(data, is);
		} catch (TxnException e) {
			throw new ServletException(e.getMessage(), e);
		} finally {
			// The template stream is closed whether or not the merge succeeds; nothing is written
			// until the merge completes, so a failed merge leaves the response empty for the
			// ServletException handling.
			is.close();
		}
		res.getWriter().print(text);
	}
}
