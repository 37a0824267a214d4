<%-- The banner frame: the masthead with its refresh link, the cluster name and the status applet. --%>
<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="/WEB-INF/jato.tld" prefix="jato" %>
<%@ taglib uri="/WEB-INF/cc.tld" prefix="cc" %>
<%@ taglib uri="/WEB-INF/spm.tld" prefix="spm" %>
<cc:i18nbundle id="spmBundle" baseName="com.sun.cluster.spm.resources.Resources"/>
<spm:header title="Banner">
<spm:stylesheet/>
<script type="text/javascript">
function refresh() {
  top.location = '<%= com.sun.cluster.spm.banner.BannerViewBean.REFRESH_URL %>';
}
</script>
<cc:primarymasthead name="Masthead"/>
<div class="cluster"><spm:clustername/></div>
<jato:content name="ClusterStatusApplet"/>
</spm:header>
