<%@ page contentType="text/plain; charset=UTF-8" import="com.talletia.dpg.ssostatus.client.SsoClientAccess" %>
SsoUser: <%= SsoClientAccess.getSsoUser(session) %>
ZTEDPGSSOLanguage: <%= SsoClientAccess.getSsoLanguage(session) %>
ZTEDPGSSOPARAMS: <%= SsoClientAccess.getSsoParams(session) %>
isCertificate: <%= session.getAttribute("isCertificate") %>
