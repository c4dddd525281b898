<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%-- 变量和条件(交易800004)：set设置页面变量和数据总线中的值，choose/when按请求参数level选择一段内容 --%>
<freeze:html>
<body>
<freeze:title caption="变量和条件"/>
<freeze:set var="level" value="${param.level}"/>
<freeze:set var="title">订单<freeze:value property="select-key:customer"/></freeze:set>
<freeze:set target="select-key" property="note">级别：${level}</freeze:set>
<p>标题：<span id="title">${title}</span></p>
<p>备注：<span id="note"><freeze:value property="select-key:note"/></span></p>
<p>用户：<span id="user"><freeze:value property="username" scope="session"/></span></p>
<freeze:choose>
	<freeze:when test="${level == 'high'}"><p id="choice">大额订单</p></freeze:when>
	<freeze:when test="${level == 'low'}"><p id="choice">小额订单</p></freeze:when>
	<freeze:otherwise><p id="choice">全部订单</p></freeze:otherwise>
</freeze:choose>
<freeze:if test="${empty level}"><p id="hint">请求参数level可以是high或low</p></freeze:if>
<freeze:include href="nav.jsp"/>
</body>
</freeze:html>
