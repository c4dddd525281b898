<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="cn.rensaza.common.context.Recordset,cn.rensaza.common.context.TxnContext" %>
<%
	TxnContext context = (TxnContext) request.getAttribute("freeze-databus");
	Recordset list = context.getRecordset("record");
%>
<html>
<body><ul id="codes">
<% for (int ii = 0; ii < list.size(); ii++) { %>	<li><%= list.get(ii).getValue("codename") %></li>
<% } %></ul></body>
</html>
