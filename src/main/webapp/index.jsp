<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="f" uri="http://www.fenbenix.com/tags" %>
<%
	// The tags take the uploader's id from this session attribute; a real application sets it at login.
	if (session.getAttribute("SYSUSER_ID_IN_SESSION") == null) {
		session.setAttribute("SYSUSER_ID_IN_SESSION", "demo-user");
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Component tags</title>
</head>
<body>
<form method="post" action="${pageContext.request.contextPath}/index.jsp">
	<h3>attachment</h3>
	<f:attachment inputId="attachment" allowType="doc,pdf,xls" maxSize="5" btnText="添加附件"/>
	<h3>attachmentNew</h3>
	<f:attachmentNew inputId="attachmentNew" isIndiDoc="true" viewable="true" printable="true"/>
	<h3>attachmentZW</h3>
	<f:attachmentZW inputId="attachmentZW" downloadBtn="true" printBtn="false"/>
	<h3>import</h3>
	<f:import xmlFile="userImport" btnText="导入用户" succFun="importDone"/>
	<h3>download</h3>
	<f:download url="/download/file" files="report.xls" renames="报表.xls" baseDir="reports" destFileName="reports" displayText="下载报表"/>
	<p><input type="submit" value="保存"/></p>
</form>
</body>
</html>
