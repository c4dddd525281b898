<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%-- 订单列表(交易800001)：分页的表格，复选列的行键是订单编号，订单号、金额和下单日期可以排序 --%>
<freeze:html>
<body>
<freeze:title caption="订单列表"/>
<freeze:errors/>
<freeze:page>
<form name="listForm" method="post" action="<%= request.getContextPath() %>/txn800001.do">
<freeze:queryframe name="select-key" caption="查询条件" columns="2">
	<freeze:text name="customer" caption="客户"/>
	<freeze:select name="status" caption="状态" valueset="order_status"/>
</freeze:queryframe>
<freeze:grid name="record" caption="订单" keylist="order_id" navbar="bottom" sortColumn="order_no,order_date,amount">
	<freeze:cell name="order_no" caption="订单号"/>
	<freeze:cell name="customer" caption="客户"/>
	<freeze:cell name="order_date" caption="下单日期" datatype="日期"/>
	<freeze:cell name="amount" caption="金额" datatype="double" align="right"/>
	<freeze:cell name="status" caption="状态" valueset="order_status"/>
	<freeze:button name="view" caption="查 看" onclick="var keys = grid_selectedKeys(frameName); if (keys.length > 0) location.href = _fullPath('/txn100002.do?record:order_id=' + keys[0]);"/>
</freeze:grid>
</form>
<freeze:include href="nav.jsp"/>
</freeze:page>
</body>
</freeze:html>
