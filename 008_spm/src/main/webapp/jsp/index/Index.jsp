<%-- The console: the banner (with the status applet), the navigation tree (menu) and the page shown (content). --%>
<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="/WEB-INF/spm.tld" prefix="spm" %>
<html>
<head><title><spm:clustername/></title></head>
<frameset rows="80,*">
  <frame name="banner" src="../banner/Banner" scrolling="no">
  <frameset cols="25%,*">
    <frame name="menu" src="../tree/Tree">
    <frame name="content" src="../cluster/ClusterStatus?FromTree=yes">
  </frameset>
</frameset>
</html>
