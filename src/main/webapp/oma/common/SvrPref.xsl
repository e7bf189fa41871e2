<?xml version="1.0" encoding="UTF-8"?>
<!-- The server preferences page: the current settings in the form that saves them. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/oma">
		<html>
			<head><title>Server preferences</title></head>
			<body>
				<h1>Server preferences</h1>
				<form method="post" action="./DataArea?plugin=com.selnenia.oma.webplugins.SetSvrPrefWebPlugin">
					<input type="hidden" name="restart" value="false"/>
					<input type="hidden" name="clbrowser" value="false"/>
					<input type="hidden" name="isCiphersChanged" value="false"/>
					<input type="hidden" name="isProtocolChanged" value="false"/>
					<input type="hidden" name="isJREChanged" value="false"/>
					<input type="hidden" name="supportflag" value="false"/>
					<input type="hidden" name="oldcustomdelimiter" value="{delimiter}"/>
					<h2>Web server</h2>
					<p>Session timeout
						<select name="sessionvalue">
							<option value="enable">enabled</option>
							<option value="disable">
								<xsl:if test="sessiontimeout = -1"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
								disabled
							</option>
						</select>
						<input type="text" name="timer" value="{sessiontimeout}"/> minutes (-1 to 30)
					</p>
					<p>HTTPS port <input type="text" name="httpsport" value="{port}"/></p>
					<p>IP address to bind to
						<select name="ipaddr">
							<option value="all">all</option>
							<option value="specific">
								<xsl:if test="ipaddress != ''"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
								specific
							</option>
						</select>
						<input type="text" name="IPAddress" value="{ipaddress}"/>
					</p>
					<p>Ciphers <input type="text" name="ciphers" value="{ciphers}" size="60"
						onchange="this.form.isCiphersChanged.value='true'"/></p>
					<p>SSL protocols <input type="text" name="sslEnabledProtocols" value="{sslprotocols}"
						onchange="this.form.isProtocolChanged.value='true'"/></p>
					<p>Key signing algorithm <input type="text" name="setSignAlgo" value="{keysignalgorithm}"/>
						(one of <xsl:value-of select="supportedkeysignalgorithms"/>)</p>
					<p>Java runtime
						<select name="jre" onchange="this.form.isJREChanged.value='true'">
							<option value="default">default</option>
							<option value="specific">specific</option>
						</select>
						<input type="text" name="JREList" onchange="this.form.isJREChanged.value='true'"/>
					</p>
					<p>Support link <input type="text" name="supportLink" value="{supportlink}" size="60"
						onchange="this.form.supportflag.value='true'"/></p>
					<h2>E-mail</h2>
					<p>SMTP server <input type="text" name="smtp" value="{smtp}"/></p>
					<p>Delimiter <input type="text" name="newcustomdelimiter" value="{delimiter}"/></p>
					<p>DNS suffix <input type="text" name="dns" value="{dnssuffix}"/></p>
					<p>To address <input type="text" name="mailto" value="{toaddress}"/></p>
					<p><input type="submit" value="Apply"/></p>
				</form>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
