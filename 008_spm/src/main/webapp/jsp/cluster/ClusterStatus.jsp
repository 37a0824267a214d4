<%-- The cluster's status: its nodes and resource groups, each to a user holding its read authorization. --%>
<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="/WEB-INF/jato.tld" prefix="jato" %>
<%@ taglib uri="/WEB-INF/cc.tld" prefix="cc" %>
<%@ taglib uri="/WEB-INF/spm.tld" prefix="spm" %>
<spm:header title="ClusterStatus" onLoad="reloadTree();">
<spm:stylesheet/>
<jato:form name="scForm" method="post">
<cc:tabs name="GenericTabs"/>
<spm:alertinline name="StatusAlert"/>
<spm:alertinline name="InstallModeAlert"/>
<cc:pagetitle name="GenericPageTitle"/>
<jato:containerView name="NameValue"/>
<spm:rbac auths="cluster.node.read"><jato:containerView name="NodeInfoView"/></spm:rbac>
<spm:rbac auths="cluster.resource.read"><jato:containerView name="ResourceGroupsStatusView"/></spm:rbac>
<jato:content name="Odyssey"><jato:containerView name="OdysseyContainer"/></jato:content>
<cc:hidden name="TreeNodeHiddenField"/>
</jato:form>
</spm:header>
