<%-- A node's status, reloaded when a cluster event arrives. --%>
<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="/WEB-INF/jato.tld" prefix="jato" %>
<%@ taglib uri="/WEB-INF/cc.tld" prefix="cc" %>
<%@ taglib uri="/WEB-INF/spm.tld" prefix="spm" %>
<spm:header title="NodeDetail" onLoad="reloadTree();" event="ESC_cluster_">
<spm:stylesheet/>
<jato:form name="scForm" method="post">
<cc:tabs name="GenericTabs"/>
<spm:alertinline name="CommandResultAlert"/>
<spm:alertinline name="StatusAlert"/>
<cc:pagetitle name="GenericPageTitle"/>
<jato:containerView name="NodeHeaderView"/>
<spm:rbac auths="cluster.quorum.read"><jato:containerView name="QuorumVoteView"/></spm:rbac>
<spm:rbac auths="cluster.device.read"><jato:containerView name="StatusTableView"/></spm:rbac>
<spm:rbac auths="cluster.resource.read"><jato:containerView name="ResourceGroupsStatusView"/></spm:rbac>
<spm:rbac auths="cluster.transport.read"><jato:containerView name="PrivateInteconnectsView"/></spm:rbac>
<spm:rbac auths="cluster.network.read"><jato:containerView name="PublicInterfacesView"/></spm:rbac>
<jato:content name="Odyssey"><jato:containerView name="OdysseyContainer"/></jato:content>
<cc:hidden name="TreeNodeHiddenField"/>
</jato:form>
</spm:header>
