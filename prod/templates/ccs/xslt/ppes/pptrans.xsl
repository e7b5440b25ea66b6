<?xml version="1.0" encoding="UTF-8"?>
<!-- A PowerPlay report's crosstab (the gateway's <crosstab title> of <corner>, <column>s and
     <row name>s of <cell>s). With transformData "true": its layout data page, version 2, a cell's
     <exception> (textColor, bgColor, fontSize, bold, italic, underline, textAlign) left as an
     unprocessedException that the service turns into a style. Otherwise: its metadata page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:rdsCM="http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904"
    xmlns:rds="http://developer.norbevia.com/schemas/rds/types/2">
  <xsl:param name="transformData"/>

  <xsl:template match="/">
    <xsl:choose>
      <xsl:when test="$transformData = 'true'"><xsl:apply-templates select="crosstab"/></xsl:when>
      <xsl:otherwise><xsl:apply-templates select="crosstab" mode="meta"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="crosstab">
    <rdsCM:page>
      <rdsCM:id>page</rdsCM:id>
      <rdsCM:body><rdsCM:item><rdsCM:ctab>
        <rdsCM:id>crosstab</rdsCM:id>
        <rdsCM:corner><xsl:apply-templates select="corner"/></rdsCM:corner>
        <xsl:for-each select="column"><rdsCM:column><rdsCM:name><xsl:apply-templates select="."/></rdsCM:name></rdsCM:column></xsl:for-each>
        <xsl:for-each select="row"><rdsCM:row><rdsCM:name><xsl:apply-templates select="@name"/></rdsCM:name></rdsCM:row></xsl:for-each>
        <rdsCM:table>
          <xsl:for-each select="row"><rdsCM:row><xsl:apply-templates select="cell"/></rdsCM:row></xsl:for-each>
        </rdsCM:table>
      </rdsCM:ctab></rdsCM:item></rdsCM:body>
    </rdsCM:page>
  </xsl:template>

  <xsl:template match="corner|column|@name">
    <rdsCM:item><rdsCM:txt><rdsCM:style>ppHeader</rdsCM:style><rdsCM:val><xsl:value-of select="."/></rdsCM:val></rdsCM:txt></rdsCM:item>
  </xsl:template>

  <xsl:template match="cell">
    <rdsCM:cell><rdsCM:item><rdsCM:txt><rdsCM:style>ppCell</rdsCM:style><rdsCM:val>
      <xsl:value-of select="normalize-space(text())"/>
      <xsl:for-each select="exception"><rdsCM:unprocessedException><xsl:copy-of select="*"/></rdsCM:unprocessedException></xsl:for-each>
    </rdsCM:val></rdsCM:txt></rdsCM:item></rdsCM:cell>
  </xsl:template>

  <xsl:template match="crosstab" mode="meta">
    <rds:page>
      <rdsCM:id>page</rdsCM:id>
      <rds:body><rds:item><rds:MCrossTab>
        <rdsCM:id>crosstab</rdsCM:id>
        <rds:rows><rds:crosstabNode><rds:members>
          <xsl:for-each select="row"><rds:member><rds:title><xsl:value-of select="@name"/></rds:title></rds:member></xsl:for-each>
        </rds:members></rds:crosstabNode></rds:rows>
        <rds:columns><rds:crosstabNode><rds:members>
          <xsl:for-each select="column"><rds:member><rds:title><xsl:value-of select="."/></rds:title></rds:member></xsl:for-each>
        </rds:members></rds:crosstabNode></rds:columns>
      </rds:MCrossTab></rds:item></rds:body>
    </rds:page>
  </xsl:template>
</xsl:stylesheet>
