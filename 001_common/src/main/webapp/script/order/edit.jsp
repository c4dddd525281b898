<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="cn.rensaza.common.component.TxnConstants" %>
<% String path = request.getContextPath(); %>
<html>
<head><title>新订单</title></head>
<body>
<h3>新订单</h3>
<form method="post" action="<%= path %>/txn100003.do">
	<input type="hidden" name="inner-flag:flowno" value="<%= TxnConstants.getFlowNo() %>"/>
	<p>订单号：<input type="text" name="record:order_no"/></p>
	<p>客户：<input type="text" name="record:customer"/></p>
	<p>金额：<input type="text" name="record:amount"/></p>
	<p>备注：<input type="text" name="record:remark"/></p>
	<p><input type="submit" value="增加"/></p>
</form>
<p><a href="<%= path %>/txn100001.do">订单列表</a></p>
</body>
</html>
