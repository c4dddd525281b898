<%@ page pageEncoding="UTF-8" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%-- 列表示例页面共用的导航框架；打印订单时每页行数为-1，打印查到的全部订单 --%>
<freeze:frame name="nav" caption="列表示例" tail="rensaza">
	<freeze:link name="grid" href="/txn800001.do" value="订单列表"/>
	<freeze:link name="print" href="/txn800002.do?attribute-node:record_page-row=-1" value="打印订单"/>
	<freeze:link name="call" href="/txn800003.do" value="页面中调用交易"/>
	<freeze:link name="set" href="/txn800004.do" value="变量和条件"/>
	<freeze:link name="tabs" href="/txn800005.do" value="页签和菜单"/>
</freeze:frame>
