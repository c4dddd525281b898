<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="cn.rensaza.common.web.util.ErrorMessages" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%@ include file="/script/public/util.jspf" %>
<% ErrorMessages errors = ErrorMessages.loadErrorMessages(request); %>
<html>
<head><title>交易失败</title></head>
<body>
<h3>交易失败</h3>
<p>错误代码：<span id="error-code"><%= errors == null ? "" : text(errors.getErrCode()) %></span></p>
<freeze:errors/>
<p><a href="<%= request.getContextPath() %>/welcome.jsp">返回首页</a></p>
</body>
</html>
