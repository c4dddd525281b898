<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%-- 页签和菜单(交易800005)：菜单文件和菜单项生成的下拉菜单，订单的页签，检索框，按状态显示的图片，页面片段 --%>
<freeze:html>
<body>
<freeze:title caption="页签和菜单"/>
<freeze:toolbar name="fileMenu" src="/WEB-INF/list-menu.xml"/>
<freeze:toolbar name="itemMenu" aspect="horizontal" bgcolor="#dbe6f5">
	<freeze:toolitem id="item-order" caption="订单">
		<freeze:toolitem id="item-grid" caption="订单列表" link="/txn800001.do"/>
		<freeze:toolitem id="item-print" caption="打印订单" link="/txn800002.do?attribute-node:record_page-row=-1" target="_blank"/>
	</freeze:toolitem>
	<freeze:toolitem id="item-home" caption="首页" link="/welcome.jsp"/>
</freeze:toolbar>
<freeze:search property="search" txnCode="800001" scope="order_status"/>
<p>状态图标：<freeze:image name="status_icon" property="select-key:status" border="0" alt="订单状态"
	valueset="#0=/script/tabs/normal-tab.gif;1=/script/tabs/selected-tab.gif;9=/script/tabs/active-tab.gif"/></p>
<freeze:tabs name="orderTabs" focusIndex="2" height="30">
	<freeze:tab caption="订单列表" pageurl="/txn800001.do"/>
	<freeze:tab caption="打印订单" pageurl="/txn800002.do?attribute-node:record_page-row=-1"/>
	<freeze:tab valueset="order_status" pageurl="/txn800001.do?select-key:status="/>
</freeze:tabs>
<freeze:section name="detail" value="/script/list/section.jsp"/>
<freeze:include-section name="detail"/>
<freeze:include-section name="more" defaultPage="/script/list/nav.jsp"/>
</body>
</freeze:html>
