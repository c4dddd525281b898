<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="cn.rensaza.common.component.TxnConstants" %>
<%@ include file="/script/public/util.jspf" %>
<%
	String path = request.getContextPath();
	DataBus order = record((DataBus) request.getAttribute("freeze-databus"), "record");
	String orderId = text(order.getValue("order_id"));
%>
<html>
<head><title>订单</title></head>
<body>
<h3>订单 <span id="order-no"><%= text(order.getValue("order_no")) %></span></h3>
<form method="post" action="<%= path %>/txn100004.do">
	<input type="hidden" name="inner-flag:flowno" value="<%= TxnConstants.getFlowNo() %>"/>
	<input type="hidden" name="record:order_id" value="<%= orderId %>"/>
	<p>订单号：<input type="text" name="record:order_no" value="<%= text(order.getValue("order_no")) %>"/></p>
	<p>客户：<input type="text" name="record:customer" value="<%= text(order.getValue("customer")) %>"/></p>
	<p>下单日期：<%= text(order.getValue("order_date")) %></p>
	<p>金额：<input type="text" name="record:amount" value="<%= text(order.getValue("amount")) %>"/></p>
	<p>状态：<input type="text" name="record:status" value="<%= text(order.getValue("status")) %>"/></p>
	<p>备注：<input type="text" name="record:remark" value="<%= text(order.getValue("remark")) %>"/></p>
	<p><input type="submit" value="修改"/></p>
</form>
<form method="post" action="<%= path %>/txn100005.do">
	<input type="hidden" name="inner-flag:flowno" value="<%= TxnConstants.getFlowNo() %>"/>
	<input type="hidden" name="record:order_id" value="<%= orderId %>"/>
	<input type="submit" value="删除"/>
</form>
<p><a href="<%= path %>/txn100001.do">订单列表</a></p>
</body>
</html>
