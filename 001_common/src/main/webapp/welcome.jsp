<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ include file="/script/public/util.jspf" %>
<% String path = request.getContextPath(); %>
<html>
<head><title>欢迎</title></head>
<body>
<h3>欢迎 <%= text((String) session.getAttribute("username")) %></h3>
<ul>
	<li><a href="<%= path %>/txn100001.do">订单列表</a></li>
	<li><a href="<%= path %>/script/order/edit.jsp">新订单</a></li>
	<li><a href="<%= path %>/txn700001.do?select-key:chart_id=demo">报表</a></li>
	<li><a href="<%= path %>/txn999998.do">签退</a></li>
</ul>
</body>
</html>
