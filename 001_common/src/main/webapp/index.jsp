<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<html>
<head><title>用户签到</title></head>
<body>
<h3>用户签到</h3>
<freeze:errors/>
<form method="post" action="<%= request.getContextPath() %>/txn999999.do">
	<p>用户名：<input type="text" name="username"/></p>
	<p>口令：<input type="password" name="password"/></p>
	<p><input type="submit" value="签到"/></p>
</form>
</body>
</html>
