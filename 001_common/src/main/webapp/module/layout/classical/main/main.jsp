<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%-- 布局classical的主页面：转到首页 --%>
<jsp:forward page="/welcome.jsp"/>
