<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/oma">
		<html>
			<head><title>Failure</title></head>
			<body>
				<h1>The settings were not saved</h1>
				<xsl:if test="mode = 'port'">
					<p>Port <xsl:value-of select="msg"/> could not be used: it is taken, or not allowed.</p>
				</xsl:if>
				<a href="./DataArea?plugin=com.selnenia.oma.webplugins.SvrPrefWebPlugin">Back to the server preferences</a>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
