<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="cn.rensaza.common.context.TxnContext" %>
<% TxnContext context = (TxnContext) request.getAttribute("freeze-databus"); %>
<html>
<body><span id="message"><%= context.getRecord("record").getValue("message") %></span></body>
</html>
