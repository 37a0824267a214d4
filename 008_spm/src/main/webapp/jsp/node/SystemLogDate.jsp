<%-- The system log filter's date picker, in its own window: OK writes the date shown into the filter's date field that opened it (its name in the opener's systemLogDateField), Cancel only closes. --%>
<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="/WEB-INF/jato.tld" prefix="jato" %>
<%@ taglib uri="/WEB-INF/spm.tld" prefix="spm" %>
<spm:header title="SystemLogDate">
<spm:stylesheet/>
<script type="text/javascript">
function setDate() {
    var date = document.scForm.elements[document.getElementById("SystemLogDate.DateName").textContent].value;
    var fields = (opener && opener.systemLogDateField) ? opener.document.getElementsByName(opener.systemLogDateField) : [];
    for (var i = 0; i < fields.length; i++) {
        fields[i].value = date;
    }
    window.close();
}
</script>
<jato:form name="scForm" method="post">
<jato:containerView name="DateTime"/>
<div style="display: none"><jato:containerView name="DateName"/></div>
<input type="button" value="OK" onclick="setDate()">
<input type="button" value="Cancel" onclick="window.close()">
</jato:form>
</spm:header>
