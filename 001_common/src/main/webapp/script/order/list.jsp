<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="cn.rensaza.common.context.TxnContext" %>
<%@ include file="/script/public/util.jspf" %>
<%
	String path = request.getContextPath();
	TxnContext context = (TxnContext) request.getAttribute("freeze-databus");
	DataBus query = record(context, "select-key");
	Recordset list = list(context, "record");
%>
<html>
<head><title>订单列表</title></head>
<body>
<h3>订单列表</h3>
<form method="post" action="<%= path %>/txn100001.do">
	客户：<input type="text" name="select-key:customer" value="<%= text(query.getValue("customer")) %>"/>
	状态：<input type="text" name="select-key:status" value="<%= text(query.getValue("status")) %>"/>
	<input type="submit" value="查询"/>
</form>
<table id="order-list" border="1">
	<tr><th>订单号</th><th>客户</th><th>下单日期</th><th>金额</th><th>状态</th></tr>
<% for (int ii = 0; ii < list.size(); ii++) {
	DataBus order = list.get(ii); %>
	<tr>
		<td><a href="<%= path %>/txn100002.do?record:order_id=<%= text(order.getValue("order_id")) %>"><%= text(order.getValue("order_no")) %></a></td>
		<td><%= text(order.getValue("customer")) %></td>
		<td><%= text(order.getValue("order_date")) %></td>
		<td><%= text(order.getValue("amount")) %></td>
		<td><%= text(order.getValue("status")) %></td>
	</tr>
<% } %>
</table>
<p><a href="<%= path %>/script/order/edit.jsp">新订单</a> <a href="<%= path %>/welcome.jsp">返回首页</a></p>
</body>
</html>
