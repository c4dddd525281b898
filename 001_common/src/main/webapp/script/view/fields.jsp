<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%-- 输入字段(交易400004)：各种输入字段，提交后原样显示 --%>
<freeze:html>
<body>
<freeze:title caption="输入字段"/>
<freeze:errors/>
<freeze:page>
<form name="fieldForm" method="post" action="<%= request.getContextPath() %>/txn400004.do">
<freeze:block name="field" caption="输入字段" columns="2">
	<freeze:text name="text" caption="文本"/>
	<freeze:hidden name="hidden" value="隐藏的值"/>
	<freeze:password name="password" caption="口令" redisplay="true"/>
	<freeze:file name="file" caption="文件"/>
	<freeze:datebox name="date" caption="日期" value="@DATE"/>
	<freeze:select name="select" caption="下拉列表" valueset="order_status"/>
	<freeze:browsebox name="browse" caption="选择框" valueset="order_status"/>
	<freeze:check name="check" caption="复选框" valueset="order_flag"/>
	<freeze:radio name="radio" caption="单选框" valueset="yes_no"/>
	<freeze:textarea name="textarea" caption="多行文本" colspan="2" rows="2"/>
	<freeze:edit name="edit" caption="编辑框" colspan="2" rows="2"/>
	<freeze:richedit name="richedit" caption="富文本" colspan="2" rows="3"/>
	<freeze:submit name="submit" caption="提 交"/>
	<freeze:reset name="reset"/>
</freeze:block>
</form>
<freeze:include href="nav.jsp"/>
</freeze:page>
</body>
</freeze:html>
