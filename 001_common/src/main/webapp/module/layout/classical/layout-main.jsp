<%@ page pageEncoding="UTF-8" %>
<%@ include file="/script/public/util.jspf" %>
<%-- 布局classical的主窗口：页面内容之后的页脚 --%>
<% String path = request.getContextPath(); %>
<div class="layout-foot">
	用户：<%= text((String) session.getAttribute("username")) %>
	| <a href="<%= path %>/welcome.jsp">首页</a>
	| <a href="<%= path %>/txn999998.do">签退</a>
</div>
