<?xml version="1.0" encoding="UTF-8"?>
<!-- The access settings page: the data agents' replies, and the form that sends each changed setting. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>

	<!-- an input that marks its setting as changed; checked when test is true -->
	<xsl:template name="input">
		<xsl:param name="type"/>
		<xsl:param name="name"/>
		<xsl:param name="value"/>
		<xsl:param name="flag"/>
		<xsl:param name="test" select="false()"/>
		<xsl:param name="onchange"/>
		<input type="{$type}" name="{$name}" value="{$value}"
			onchange="{$onchange}this.form.{$flag}.value='true'">
			<xsl:if test="$test"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
		</input>
	</xsl:template>

	<xsl:template match="/oma">
		<xsl:variable name="rights" select="useraccess/AccessRights"/>
		<html>
			<head><title>Access settings</title></head>
			<body>
				<h1>Access settings</h1>
				<form method="post" action="./DataArea?plugin=com.selnenia.oma.webplugins.SetAccessconfgWebPlugin">
					<input type="hidden" name="usermsk_modified" value="false"/>
					<input type="hidden" name="cmdlog_modified" value="false"/>
					<input type="hidden" name="msgformat_modified" value="false"/>
					<input type="hidden" name="OSlogfilter_modified" value="false"/>
					<input type="hidden" name="autoarchivesellogfilter_modified" value="false"/>
					<h2>User access</h2>
					<label>
						<xsl:call-template name="input">
							<xsl:with-param name="type">checkbox</xsl:with-param>
							<xsl:with-param name="name">accessusrmask</xsl:with-param>
							<xsl:with-param name="value">on</xsl:with-param>
							<xsl:with-param name="flag">usermsk_modified</xsl:with-param>
							<xsl:with-param name="test" select="$rights = 3"/>
						</xsl:call-template>
						Users have access
					</label>
					<label>
						<xsl:call-template name="input">
							<xsl:with-param name="type">checkbox</xsl:with-param>
							<xsl:with-param name="name">accesspwrusrmask</xsl:with-param>
							<xsl:with-param name="value">on</xsl:with-param>
							<xsl:with-param name="flag">usermsk_modified</xsl:with-param>
							<xsl:with-param name="test" select="$rights = 2 or $rights = 3"/>
						</xsl:call-template>
						Power users have access
					</label>
					<h2>Command log size (MB)</h2>
					<xsl:call-template name="input">
						<xsl:with-param name="type">text</xsl:with-param>
						<xsl:with-param name="name">cmdlog</xsl:with-param>
						<xsl:with-param name="value" select="cmdlogmaxsize/logsize"/>
						<xsl:with-param name="flag">cmdlog_modified</xsl:with-param>
					</xsl:call-template>
					<h2>Message format</h2>
					<label>
						<xsl:call-template name="input">
							<xsl:with-param name="type">radio</xsl:with-param>
							<xsl:with-param name="name">Enhanced</xsl:with-param>
							<xsl:with-param name="value">1</xsl:with-param>
							<xsl:with-param name="flag">msgformat_modified</xsl:with-param>
							<xsl:with-param name="test" select="msgformat/msgPref = 1"/>
							<xsl:with-param name="onchange">this.form.Legacy.checked=false;</xsl:with-param>
						</xsl:call-template>
						Enhanced
					</label>
					<label>
						<xsl:call-template name="input">
							<xsl:with-param name="type">radio</xsl:with-param>
							<xsl:with-param name="name">Legacy</xsl:with-param>
							<xsl:with-param name="value">0</xsl:with-param>
							<xsl:with-param name="flag">msgformat_modified</xsl:with-param>
							<xsl:with-param name="test" select="msgformat/msgPref = 0"/>
							<xsl:with-param name="onchange">this.form.Enhanced.checked=false;</xsl:with-param>
						</xsl:call-template>
						Legacy
					</label>
					<h2>OS log filter</h2>
					<xsl:for-each select="oslogfilter/logcritical | oslogfilter/logwarning | oslogfilter/loginformational">
						<label>
							<xsl:call-template name="input">
								<xsl:with-param name="type">checkbox</xsl:with-param>
								<xsl:with-param name="name" select="name()"/>
								<xsl:with-param name="value" select="substring-after(name(), 'log')"/>
								<xsl:with-param name="flag">OSlogfilter_modified</xsl:with-param>
								<xsl:with-param name="test" select=". = 1"/>
							</xsl:call-template>
							<xsl:value-of select="substring-after(name(), 'log')"/>
						</label>
					</xsl:for-each>
					<h2>Auto-archive SEL log filter</h2>
					<select name="AutoArchiveSELLogFilter" onchange="this.form.autoarchivesellogfilter_modified.value='true'">
						<option value="Enable">
							<xsl:if test="autoarchivesellogfilter/autoArchiveSELLogFilter = 1">
								<xsl:attribute name="selected">selected</xsl:attribute>
							</xsl:if>
							Enabled
						</option>
						<option value="Disable">
							<xsl:if test="autoarchivesellogfilter/autoArchiveSELLogFilter != 1">
								<xsl:attribute name="selected">selected</xsl:attribute>
							</xsl:if>
							Disabled
						</option>
					</select>
					<p><input type="submit" value="Apply"/></p>
				</form>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
