<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="cn.rensaza.common.component.TxnConstants,cn.rensaza.common.context.TxnContext" %>
<%@ page import="cn.rensaza.common.context.vo.VoCodeItem,cn.rensaza.common.txn.report.CodeMap,cn.rensaza.common.web.tag.util.ListData" %>
<%@ include file="/script/public/util.jspf" %>
<%
	String path = request.getContextPath();
	TxnContext context = (TxnContext) request.getAttribute("freeze-databus");
	DataBus query = record(context, "select-key");
	Recordset orders = list(context, "record");
	Recordset items = list(context, "item");
	// 状态按代码表翻译；状态的选项取自代码表
	CodeMap codes = new CodeMap();
	codes.setContext(context);
	Recordset statusList = ListData.getInstance().getCodeList("order_status", request, context);
	if (statusList == null) statusList = new Recordset();
	// 选中的订单：主键等于selected-key的记录
	String selectedKey = context.getAttribute("record", "selected-key");
	String selectedNo = "";
	for (int ii = 0; ii < orders.size(); ii++) {
		if (orders.get(ii).getValue("primary-key").equals(selectedKey)) selectedNo = orders.get(ii).getValue("order_no");
	}
%>
<html>
<head><title>订单及明细</title></head>
<body>
<h3>订单及明细</h3>
<form method="post" action="<%= path %>/txn500001.do">
	<input type="hidden" name="inner-flag:flowno" value="<%= TxnConstants.getFlowNo() %>"/>
	客户：<input type="text" name="select-key:customer" value="<%= text(query.getValue("customer")) %>"/>
	状态：<select id="status" name="select-key:status">
		<option value=""></option>
<% for (int ii = 0; ii < statusList.size(); ii++) {
	VoCodeItem item = new VoCodeItem(statusList.get(ii)); %>
		<option value="<%= text(item.getCodevalue()) %>"><%= text(item.getCodename()) %></option>
<% } %>
	</select>
	<input type="submit" value="查询"/>
	<%-- 导出时每页行数为-1：查到的订单全部导出 --%>
	<button type="submit" name="attribute-node:record_page-row" value="-1" formaction="<%= path %>/txn500002.do">导出Excel</button>
</form>
<table id="order-list" border="1">
	<tr><th>订单号</th><th>客户</th><th>金额</th><th>状态</th></tr>
<% for (int ii = 0; ii < orders.size(); ii++) {
	DataBus order = orders.get(ii); %>
	<tr><td><%= text(order.getValue("order_no")) %></td><td><%= text(order.getValue("customer")) %></td>
		<td><%= text(order.getValue("amount")) %></td><td><%= text(codes.getName("order_status", order.getValue("status"))) %></td></tr>
<% } %>
</table>
<h4>订单 <span id="selected-no"><%= text(selectedNo) %></span> 的明细</h4>
<table id="item-list" border="1">
	<tr><th>品名</th><th>数量</th><th>单价</th></tr>
<% for (int ii = 0; ii < items.size(); ii++) {
	DataBus item = items.get(ii); %>
	<tr><td><%= text(item.getValue("item_name")) %></td><td><%= text(item.getValue("quantity")) %></td><td><%= text(item.getValue("price")) %></td></tr>
<% } %>
</table>
<p><a href="<%= path %>/welcome.jsp">返回首页</a></p>
</body>
</html>
