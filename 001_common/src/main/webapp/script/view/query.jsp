<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="cn.rensaza.common.web.tag.util.DataForm" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%-- 订单查询(交易400001)：查询条件和查到的订单，订单号链接到编辑页面 --%>
<freeze:html>
<body>
<freeze:title caption="订单查询"/>
<freeze:errors/>
<freeze:page>
<form name="queryForm" method="post" action="<%= request.getContextPath() %>/txn400001.do">
<freeze:queryframe name="select-key" caption="查询条件" columns="3">
	<freeze:text name="customer" caption="客户"/>
	<freeze:select name="status" caption="状态" valueset="order_status"/>
	<freeze:radio name="min_amount" caption="金额" valueset="order_amount"/>
</freeze:queryframe>
</form>
<freeze:loop property="record">
<freeze:block name="record" columns="4">
	<freeze:link name="order_no" caption="订单号" href='<%= "/txn400002.do?record:order_id=" + DataForm.getValue(request, "record:order_id") %>'/>
	<freeze:cell name="customer" caption="客户"/>
	<freeze:cell name="amount" caption="金额"/>
	<freeze:cell name="status" caption="状态" valueset="order_status"/>
</freeze:block>
</freeze:loop>
<freeze:include href="nav.jsp"/>
</freeze:page>
</body>
</freeze:html>
