<%@ page pageEncoding="UTF-8" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%-- 示例页面共用的导航框架 --%>
<freeze:frame name="nav" caption="页面示例" tail="rensaza" headstyle="block-head" border="1" align="center">
	<freeze:link name="query" href="/txn400001.do" value="订单查询"/>
	<freeze:link name="fields" href="/txn400004.do" value="输入字段"/>
</freeze:frame>
