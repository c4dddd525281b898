<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%-- 选择一项(标签服务 /freeze.tag?txn-code=option 的缺省页面)：点击一项后把代码和名称写回打开本窗口的页面 --%>
<freeze:html>
<body>
<freeze:get name="codebox" property="input-data:codebox"/>
<freeze:get name="namebox" property="input-data:namebox"/>
<script language="javascript">
/** 选中一项：写入打开本窗口的页面中codebox和namebox字段，然后关闭窗口 */
function selectOption(code, name) {
	var doc = window.opener ? window.opener.document : null;
	if (doc && codebox && doc.getElementById(codebox)) doc.getElementById(codebox).value = code;
	if (doc && namebox && doc.getElementById(namebox)) doc.getElementById(namebox).value = name;
	window.returnValue = code;
	window.close();
}
</script>
<table id="options" border="1">
<freeze:loop property="options" prefix="<tr>" postfix="</tr>">
	<td><freeze:value property="options:codevalue"/></td>
	<td><a href="#" onclick="selectOption('<freeze:value property="options:codevalue"/>', '<freeze:value property="options:codename"/>'); return false;"><freeze:value property="options:codename"/></a></td>
</freeze:loop>
</table>
</body>
</freeze:html>
