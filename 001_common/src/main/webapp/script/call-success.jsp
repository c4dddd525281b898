<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html>
<head><title>交易成功</title></head>
<body>
<h3>交易成功</h3>
<p><a href="<%= request.getContextPath() %>/welcome.jsp">返回首页</a></p>
</body>
</html>
