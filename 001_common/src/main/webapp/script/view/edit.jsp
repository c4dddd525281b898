<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%-- 编辑订单(交易400002)：保存提交到交易400003，出错时回到本页面显示出错信息 --%>
<freeze:html>
<body>
<freeze:title caption="修改订单"/>
<freeze:errors/>
<freeze:page>
<form name="editForm" method="post" action="<%= request.getContextPath() %>/txn400003.do">
<freeze:block name="record" caption="订单" columns="2">
	<freeze:hidden name="order_id"/>
	<freeze:text name="order_no" caption="订单号" maxlength="20" notnull="true"/>
	<freeze:text name="customer" caption="客户" notnull="true"/>
	<freeze:datebox name="order_date" caption="下单日期"/>
	<freeze:text name="amount" caption="金额"/>
	<freeze:select name="status" caption="状态" valueset="order_status" notnull="true"/>
	<freeze:textarea name="remark" caption="备注" colspan="2" rows="3"/>
	<freeze:submit name="save" caption="保 存"/>
	<freeze:reset name="reset"/>
	<freeze:button name="back" caption="返 回" onclick="history.back()"/>
</freeze:block>
</form>
<freeze:include href="nav.jsp"/>
</freeze:page>
</body>
</freeze:html>
