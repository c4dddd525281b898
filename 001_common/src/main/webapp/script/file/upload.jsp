<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ include file="/script/public/util.jspf" %>
<%
	String path = request.getContextPath();
	DataBus context = (DataBus) request.getAttribute("freeze-databus");
%>
<html>
<head><title>文件</title></head>
<body>
<h3>上传文件</h3>
<% if (context != null) { Recordset files = list(context, "record"); %>
<p>说明：<span id="remark"><%= text(record(context, "record").getValue("remark")) %></span></p>
<% for (int ii = 0; ii < files.size(); ii++) if (files.get(ii).getValue("file_name") != null) { %>
<p>文件：<span class="file-name"><%= text(files.get(ii).getValue("file_name")) %></span>
	大小：<span class="file-size"><%= text(files.get(ii).getValue("file_size")) %></span></p>
<% } %>
<% } %>
<form method="post" enctype="multipart/form-data" action="<%= path %>/txn600001.do">
	<p>说明：<input type="text" name="record:remark"/></p>
	<p>文件：<input type="file" name="record:upload"/></p>
	<p><input type="submit" value="上传"/></p>
</form>
<h3>下载文件</h3>
<form method="post" action="<%= path %>/txn600002.do">
	<p>文件名：<input type="text" name="file:name"/></p>
	<p>内容：<textarea name="file:content"></textarea></p>
	<p><input type="submit" value="下载"/></p>
</form>
<p><a href="<%= path %>/welcome.jsp">返回首页</a></p>
</body>
</html>
