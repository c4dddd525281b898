<%@ page pageEncoding="UTF-8" %>
<%-- 页签和菜单页面的片段(section detail)：页签的用法 --%>
<p id="section-detail">点击页签在下面打开订单列表；按状态的页签只列出该状态的订单。</p>
