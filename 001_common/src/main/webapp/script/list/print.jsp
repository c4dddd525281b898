<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%-- 打印订单(交易800002)：查到的订单分页打印，每页3行，页头是页号，金额也用大写 --%>
<freeze:html>
<body>
<script language="javascript">
/** 每页的页头：记录数、每页行数、页数、页号 */
function printHead(rows, pageRows, pages, page) {
	document.write("<span class='print-page'>订单清单 第" + page + "/" + pages + "页，共" + rows + "条</span>");
}
</script>
<freeze:print name="record" pageRows="3" headscript="printHead" note="金额单位：元">
	<freeze:cell name="order_no" caption="订单号"/>
	<freeze:cell name="customer" caption="客户"/>
	<freeze:cell name="order_date" caption="下单日期" datatype="日期"/>
	<freeze:cell name="amount" caption="金额" datatype="money" locale="en-US"/>
	<freeze:cell name="amount_text" property="amount" caption="大写金额" datatype="金额"/>
	<freeze:cell name="status" caption="状态" valueset="order_status"/>
</freeze:print>
</body>
</freeze:html>
