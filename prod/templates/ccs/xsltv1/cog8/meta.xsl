<?xml version="1.0" encoding="UTF-8"?>
<!-- Report metadata, version 1: the specification's pages, their header, body and footer, and
     the report parts in them (lists with their columns, crosstabs with their edges, texts, images,
     charts), each with its id (the part's name). The input is a specification without namespace. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:rds="http://developer.norbevia.com/schemas/rds/types/1"
    xmlns:rdsCM="http://developer.norbevia.com/schemas/rds/contentmodel/1">

  <xsl:template match="/">
    <rds:document>
      <xsl:apply-templates select="report/layouts/layout/reportPages//page"/>
    </rds:document>
  </xsl:template>

  <xsl:template match="page">
    <rds:page>
      <xsl:call-template name="id"/>
      <xsl:apply-templates select="pageHeader|pageBody|pageFooter"/>
    </rds:page>
  </xsl:template>

  <xsl:template match="pageHeader"><rds:header><xsl:apply-templates select="*"/></rds:header></xsl:template>
  <xsl:template match="pageBody"><rds:body><xsl:apply-templates select="*"/></rds:body></xsl:template>
  <xsl:template match="pageFooter"><rds:footer><xsl:apply-templates select="*"/></rds:footer></xsl:template>

  <!-- contents, blocks and tables only hold the parts -->
  <xsl:template match="*"><xsl:apply-templates select="*"/></xsl:template>

  <xsl:template match="textItem">
    <rds:item><rds:MTextFrame><xsl:call-template name="id"/></rds:MTextFrame></rds:item>
  </xsl:template>

  <xsl:template match="image">
    <rds:item><rds:MImage><xsl:call-template name="id"/></rds:MImage></rds:item>
  </xsl:template>

  <xsl:template match="chart|*[substring(local-name(), string-length(local-name()) - 4) = 'Chart']">
    <rds:item><rds:MChart><xsl:call-template name="id"/></rds:MChart></rds:item>
  </xsl:template>

  <xsl:template match="list">
    <rds:item>
      <rds:MListFrame>
        <xsl:call-template name="id"/>
        <rds:columns>
          <xsl:for-each select="listColumns/listColumn">
            <rds:column>
              <rds:title><xsl:value-of select="(listColumnTitle//staticValue | listColumnTitle//@refDataItem | listColumnBody//@refDataItem)[1]"/></rds:title>
              <rds:contents><xsl:apply-templates select="listColumnBody/contents/*"/></rds:contents>
            </rds:column>
          </xsl:for-each>
        </rds:columns>
      </rds:MListFrame>
    </rds:item>
  </xsl:template>

  <xsl:template match="crosstab">
    <rds:item>
      <rds:MCrossTab>
        <xsl:call-template name="id"/>
        <rds:rows><xsl:apply-templates select="crosstabRows/crosstabNode"/></rds:rows>
        <rds:columns><xsl:apply-templates select="crosstabColumns/crosstabNode"/></rds:columns>
      </rds:MCrossTab>
    </rds:item>
  </xsl:template>

  <xsl:template match="crosstabNode">
    <rds:crosstabNode>
      <rds:members>
        <xsl:for-each select="crosstabNodeMembers/crosstabNodeMember">
          <rds:member>
            <rds:title>
              <xsl:choose>
                <xsl:when test="contents/textItem/dataSource/staticValue"><xsl:value-of select="contents/textItem/dataSource/staticValue"/></xsl:when>
                <xsl:otherwise><xsl:value-of select="@refDataItem"/></xsl:otherwise>
              </xsl:choose>
            </rds:title>
          </rds:member>
        </xsl:for-each>
      </rds:members>
      <xsl:if test="crosstabNestedNodes/crosstabNode">
        <rds:nestedNodes><xsl:apply-templates select="crosstabNestedNodes/crosstabNode"/></rds:nestedNodes>
      </xsl:if>
    </rds:crosstabNode>
  </xsl:template>

  <xsl:template name="id">
    <xsl:if test="@name"><rdsCM:id><xsl:value-of select="@name"/></rdsCM:id></xsl:if>
  </xsl:template>

</xsl:stylesheet>
