<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html>
<head><title>签退</title></head>
<body>
<h3>您已经签退</h3>
<p><a href="<%= request.getContextPath() %>/index.jsp">重新签到</a></p>
</body>
</html>
