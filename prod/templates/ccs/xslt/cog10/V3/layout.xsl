<?xml version="1.0" encoding="UTF-8"?>
<!-- Report layout, version 3: the pages, their sections and parts as in the metadata, each part
     referred to by its id with its style: a class (RefStyle), a CSS text (CSSStyle); and the
     specification's class styles (ClassStyle). The service turns these into styles and style groups. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:rds="http://www.ibm.com/xmlns/prod/norbevia/rds/types/201310"
    xmlns:ldx="http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310">

  <xsl:template match="/">
    <rds:layout>
      <xsl:apply-templates select="report/layouts/layout/reportPages//page"/>
      <xsl:for-each select="report/classStyles/classStyle">
        <rds:ClassStyle><Name><xsl:value-of select="@name"/></Name><Value><xsl:value-of select="CSS/@value"/></Value></rds:ClassStyle>
      </xsl:for-each>
    </rds:layout>
  </xsl:template>

  <xsl:template match="page">
    <rds:page><xsl:call-template name="ref"/><xsl:apply-templates select="pageHeader|pageBody|pageFooter"/></rds:page>
  </xsl:template>

  <xsl:template match="pageHeader"><rds:header><xsl:call-template name="ref"/><xsl:apply-templates select="*"/></rds:header></xsl:template>
  <xsl:template match="pageBody"><rds:body><xsl:call-template name="ref"/><xsl:apply-templates select="*"/></rds:body></xsl:template>
  <xsl:template match="pageFooter"><rds:footer><xsl:call-template name="ref"/><xsl:apply-templates select="*"/></rds:footer></xsl:template>

  <xsl:template match="*"><xsl:apply-templates select="*"/></xsl:template>

  <xsl:template match="textItem|image|list|crosstab|chart|*[substring(local-name(), string-length(local-name()) - 4) = 'Chart']">
    <rds:item><rds:LReference><xsl:call-template name="ref"/></rds:LReference></rds:item>
  </xsl:template>

  <xsl:template name="ref">
    <xsl:if test="@name"><ldx:id><xsl:value-of select="@name"/></ldx:id></xsl:if>
    <xsl:if test="@class"><rds:RefStyle><xsl:value-of select="@class"/></rds:RefStyle></xsl:if>
    <xsl:if test="style/CSS/@value"><rds:CSSStyle><xsl:value-of select="style/CSS/@value"/></rds:CSSStyle></xsl:if>
  </xsl:template>

</xsl:stylesheet>
