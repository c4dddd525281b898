<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ taglib prefix="freeze" uri="/WEB-INF/freeze.tld" %>
<%!
	private static String param(HttpServletRequest request, String name, String defaultValue)
	{
		String value = request.getParameter(name);
		return value == null || value.length() == 0 ? defaultValue : value;
	}
%>
<%
	// 报表类型、图片大小和横轴字段(分类报表是序列字段，饼图是名称字段)由请求参数给出
	String type = param(request, "type", "timeseries");
	String xvalue = param(request, "xvalue", "x_value");
	boolean xy = type.endsWith("xy");
%>
<html>
<head><title>报表</title>
<script type="text/javascript">
function showPoint() { alert(Array.prototype.join.call(arguments, ' ')); }
</script>
</head>
<body>
<h3>报表</h3>
<% if (type.startsWith("overlaid")) { %>
<freeze:overlaid-chart id="chart" type="<%= type %>" xtype='<%= xy ? "date" : "category" %>' title="示例报表">
	<freeze:plot type='<%= xy ? "xyverticalbar" : "verticalbar" %>' property="record" xvalue="<%= xvalue %>" yvalue="y_value" category="category" legendtitle="柱"/>
	<freeze:plot type='<%= xy ? "xyline" : "line" %>' property="record" xvalue="<%= xvalue %>" yvalue="y_value" category="category" legendtitle="线"/>
</freeze:overlaid-chart>
<% } else if (type.startsWith("combined")) { %>
<freeze:combined-chart id="chart" type="<%= type %>" xtype="date" layout='<%= param(request, "layout", "vertical") %>' title="示例报表">
	<freeze:plot type="xyverticalbar" property="record" xvalue="<%= xvalue %>" yvalue="y_value" legendtitle="柱"/>
	<freeze:plot type="xyline" property="record" xvalue="<%= xvalue %>" yvalue="y_value" legendtitle="线"/>
</freeze:combined-chart>
<% } else { %>
<freeze:chart id="chart" type="<%= type %>" property="record" xvalue="<%= xvalue %>" yvalue="y_value" category="category" legendtitle="数据" title="示例报表"/>
<% } %>
<freeze:chartimg chartid="chart" width='<%= param(request, "width", "600") %>' height='<%= param(request, "height", "400") %>' onmapclick="showPoint"/>
<p><a href="<%= request.getContextPath() %>/welcome.jsp">返回首页</a></p>
</body>
</html>
