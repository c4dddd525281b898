<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%-- 页面中调用交易(交易800003)：调用订单列表(交易800001)只查已确认的订单，逐条显示；代码列表由标签服务延迟下载 --%>
<freeze:html>
<body>
<freeze:title caption="页面中调用交易"/>
<freeze:callservice txncode="800001">
	<freeze:parameter name="select-key:status" value="1"/>
	<freeze:parameter name="attribute-node:record_page-row" value="100"/>
</freeze:callservice>
<freeze:get name="customer" property="select-key:customer"/>
<freeze:data name="orders" property="record" fields="order_no,amount"/>
<script language="javascript">
/** 代码列表下载后显示代码的个数 */
function showCodes(name, errCode, errDesc) {
	document.getElementById('code-count').innerHTML = errCode == '000000' ? order_status.length : errDesc;
}
</script>
<freeze:data name="order_status" property="code" fields="codevalue,codename" txnCode="800006" parameter="input-data:codetype=order_status" onload="showCodes"/>
<p>客户<freeze:value property="select-key:customer" prefix="[" postfix="]"/>已确认的订单，订单状态有<span id="code-count"></span>种：</p>
<table id="orders" border="1">
<tr><th>订单号</th><th>金额</th></tr>
<freeze:loop property="record" prefix="<tr>" postfix="</tr>">
	<td><freeze:value property="record:order_no"/></td><td><freeze:value property="record:amount"/></td>
</freeze:loop>
</table>
<freeze:include href="nav.jsp"/>
</body>
</freeze:html>
