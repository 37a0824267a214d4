<%-- The system log of a node with its filters, under the node's header (Evacuate only where the header allows it). --%>
<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="/WEB-INF/jato.tld" prefix="jato" %>
<%@ taglib uri="/WEB-INF/cc.tld" prefix="cc" %>
<%@ taglib uri="/WEB-INF/spm.tld" prefix="spm" %>
<spm:header title="NodeSyslog" onLoad="reloadTree();">
<spm:stylesheet/>
<jato:form name="scForm" method="post">
<cc:tabs name="GenericTabs"/>
<spm:alertinline name="DateAlert"/>
<cc:pagetitle name="GenericPageTitle"/>
<jato:containerView name="NodeHeaderView">
<jato:content name="Evacuate"><jato:containerView name="EvacuateButton"/></jato:content>
<jato:containerView name="SummaryAlarmStatus"/>
<jato:containerView name="StaticText"/>
<jato:containerView name="NodeText"/>
<jato:containerView name="StatusText"/>
<jato:containerView name="TelnetHost"/>
</jato:containerView>
<jato:containerView name="TableView">
<jato:containerView name="Table"/>
<jato:containerView name="FilterMenuHref"/>
</jato:containerView>
<cc:hidden name="TreeNodeHiddenField"/>
</jato:form>
</spm:header>
