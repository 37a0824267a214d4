<%-- The faulted parts of the cluster: each section only when it has faults, else the no-error section. --%>
<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="/WEB-INF/jato.tld" prefix="jato" %>
<%@ taglib uri="/WEB-INF/cc.tld" prefix="cc" %>
<%@ taglib uri="/WEB-INF/spm.tld" prefix="spm" %>
<cc:i18nbundle id="spmBundle" baseName="com.sun.cluster.spm.resources.Resources"/>
<spm:header title="ClusterError" onLoad="reloadTree();">
<spm:stylesheet/>
<jato:form name="scForm" method="post">
<cc:tabs name="GenericTabs"/>
<cc:pagetitle name="GenericPageTitle"/>
<jato:content name="Node"><jato:containerView name="NodeInfoView"/></jato:content>
<jato:content name="ResourceGroups"><jato:containerView name="ResourceGroupsStatusView"/></jato:content>
<jato:content name="Quorum"><jato:containerView name="QuorumVoteView"/></jato:content>
<jato:content name="GlobalDevice"><jato:containerView name="StatusTableView"/></jato:content>
<jato:content name="Interconnects"><jato:containerView name="PrivateInteconnectsView"/></jato:content>
<jato:content name="PublicInterfaces"><jato:containerView name="PublicInterfacesView"/></jato:content>
<jato:content name="NoError"><p>No part of the cluster is faulted.</p></jato:content>
<jato:content name="Odyssey"><jato:containerView name="OdysseyContainer"/></jato:content>
<cc:hidden name="TreeNodeHiddenField"/>
</jato:form>
</spm:header>
