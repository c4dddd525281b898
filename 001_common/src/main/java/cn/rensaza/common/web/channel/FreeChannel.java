/*
 * Servlet whose service method ignores the request and response, writing nothing and throwing
 * nothing, so the container finishes each request with an empty body.
 */
package cn.rensaza.common.web.channel;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class FreeChannel extends GenericServlet {
    private static final long serialVersionUID = 200511110101011201L;

    public FreeChannel() {
    }

	/**
	 * 空实现,不做任何处理
     * 
     * @param request
     *            HTTP请求
     * @param response
     *            HTTP应答
     */
    public void service(ServletRequest request,ServletResponse response)
    		throws ServletException, IOException {
	}
}
