<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%
	// 签退后单点登录令牌作废，否则下一个请求又按令牌签到
	Cookie token = new Cookie("SSOTOKEN", "");
	token.setMaxAge(0);
	response.addCookie(token);
%>
<html>
<head><title>签退</title></head>
<body>
<h3>您已经签退</h3>
<p><a href="<%= request.getContextPath() %>/index.jsp">重新签到</a></p>
</body>
</html>
