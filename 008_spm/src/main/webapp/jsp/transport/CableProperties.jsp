<%-- A transport cable's properties: Disable while it is enabled, Enable while it is disabled. --%>
<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="/WEB-INF/jato.tld" prefix="jato" %>
<%@ taglib uri="/WEB-INF/cc.tld" prefix="cc" %>
<%@ taglib uri="/WEB-INF/spm.tld" prefix="spm" %>
<spm:header title="CableProperties" onLoad="reloadTree();">
<spm:stylesheet/>
<jato:form name="scForm" method="post">
<jato:containerView name="BreadCrumb"/>
<spm:alertinline name="CommandResultAlert"/>
<cc:pagetitle name="GenericPageTitle"/>
<jato:containerView name="StatusAlarm"/>
<jato:containerView name="CableLabel"/>
<jato:containerView name="CableValue"/>
<jato:containerView name="EnabledLabel"/>
<jato:content name="Enabled"><jato:containerView name="EnabledValue"/><jato:containerView name="DisableButton"/></jato:content>
<jato:content name="Disabled"><jato:containerView name="DisabledValue"/><jato:containerView name="EnableButton"/></jato:content>
<jato:containerView name="RemoveButton"/>
<jato:containerView name="TableView"/>
<cc:hidden name="TreeNodeHiddenField"/>
</jato:form>
</spm:header>
