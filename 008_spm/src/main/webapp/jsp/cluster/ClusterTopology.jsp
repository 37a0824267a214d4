<%-- A topology diagram: the topology applet with the requested mode. --%>
<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="/WEB-INF/jato.tld" prefix="jato" %>
<%@ taglib uri="/WEB-INF/spm.tld" prefix="spm" %>
<spm:header title="ClusterTopology">
<spm:stylesheet/>
<jato:form name="scForm" method="post">
<spm:topologyapplet mode='<%= request.getParameter("mode") %>'/>
</jato:form>
</spm:header>
