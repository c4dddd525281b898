<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="cn.rensaza.common.web.util.ErrorMessages" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%@ include file="/script/public/util.jspf" %>
<%
	ErrorMessages errors = ErrorMessages.loadErrorMessages(request);
	String fatal = (String) request.getAttribute("javax.servlet.error.message");
%>
<html>
<head><title>系统错误</title></head>
<body>
<h3>系统错误</h3>
<p>错误代码：<span id="error-code"><%= errors == null ? "" : text(errors.getErrCode()) %></span></p>
<freeze:errors/>
<% if (fatal != null) { %><p><%= text(fatal) %></p><% } %>
<p><a href="<%= request.getContextPath() %>/welcome.jsp">返回首页</a></p>
</body>
</html>
