<?xml version="1.0" encoding="UTF-8"?>
<!-- Data set Atom feed of a report from its metadata (report info of any version): one entry for
     each page with an id, linking to the page's own feed, and that feed as a subFeed (name: the
     page id, type "page") with one entry for each part with an id, linking to its data set. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:atom="http://www.w3.org/2005/Atom"
    xmlns:xf="http://xml.apache.org/xalan/java/com.norbevia.ccs.xslt.XSLTFunctions"
    exclude-result-prefixes="xf">

  <xsl:template match="/">
    <atom:feed>
      <xsl:call-template name="head"/>
      <xsl:for-each select="*/*[local-name() = 'page']/*[local-name() = 'id']">
        <xsl:call-template name="entry">
          <xsl:with-param name="href">@report_gateway@/rds/atom_ds/report/@report_storeid@?eltype=page&amp;selection=</xsl:with-param>
        </xsl:call-template>
      </xsl:for-each>
      <xsl:for-each select="*/*[local-name() = 'page'][*[local-name() = 'id']]">
        <subFeed name="{*[local-name() = 'id']}" type="page">
          <atom:feed>
            <xsl:call-template name="head"/>
            <xsl:for-each select=".//*[starts-with(local-name(), 'M')]/*[local-name() = 'id']">
              <xsl:call-template name="entry">
                <xsl:with-param name="href">@report_gateway@/rds/reportData/report/@report_storeid@?fmt=DatasetAtom&amp;selection=</xsl:with-param>
              </xsl:call-template>
            </xsl:for-each>
          </atom:feed>
        </subFeed>
      </xsl:for-each>
    </atom:feed>
  </xsl:template>

  <xsl:template name="head">
    <atom:id>tag:norbevia.com,2007:@report_storeid@</atom:id>
    <atom:title>@report_title@</atom:title>
    <atom:updated>@report_updated@</atom:updated>
    <atom:author><atom:name>@report_author@</atom:name>@report_author_email@</atom:author>
  </xsl:template>

  <xsl:template name="entry">
    <xsl:param name="href"/>
    <xsl:variable name="id" select="xf:encodeID(string(.))"/>
    <atom:entry>
      <atom:id>tag:norbevia.com,2007:@report_storeid@:<xsl:value-of select="$id"/></atom:id>
      <atom:title><xsl:value-of select="."/></atom:title>
      <atom:updated>@report_updated@</atom:updated>
      <atom:link type="application/atom+xml" href="{$href}{$id}&amp;v=@requestversion@"/>
    </atom:entry>
  </xsl:template>

</xsl:stylesheet>
