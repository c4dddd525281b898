<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ include file="/script/public/util.jspf" %>
<html>
<head><title>当前用户</title></head>
<body>
<h3>当前用户：<span id="user"><%= text((String) request.getAttribute("login-user-name")) %></span></h3>
</body>
</html>
