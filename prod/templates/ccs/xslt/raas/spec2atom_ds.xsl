<?xml version="1.0" encoding="UTF-8"?>
<!-- Data set Atom feed of a report: one entry for each page, linking to the page's own feed, and
     that feed as a subFeed (name: the page's name, type "page") with one entry for each named part
     of the page, linking to the part's data set (DatasetAtom output). The service keeps the
     subFeed asked for by selection and eltype, or drops all subFeeds. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:atom="http://www.w3.org/2005/Atom"
    xmlns:xf="http://xml.apache.org/xalan/java/com.norbevia.ccs.xslt.XSLTFunctions"
    exclude-result-prefixes="xf">

  <xsl:template match="/">
    <atom:feed>
      <xsl:call-template name="head"/>
      <xsl:for-each select="report/layouts/layout/reportPages//page[@name]">
        <xsl:variable name="id" select="xf:encodeID(string(@name))"/>
        <atom:entry>
          <atom:id>tag:norbevia.com,2007:@report_storeid@:<xsl:value-of select="$id"/></atom:id>
          <atom:title><xsl:value-of select="@name"/></atom:title>
          <atom:updated>@report_updated@</atom:updated>
          <atom:link type="application/atom+xml" href="@report_gateway@/rds/atom_ds/report/@report_storeid@?selection={$id}&amp;eltype=page&amp;v=@requestversion@"/>
        </atom:entry>
      </xsl:for-each>
      <xsl:for-each select="report/layouts/layout/reportPages//page[@name]">
        <subFeed name="{@name}" type="page">
          <atom:feed>
            <xsl:call-template name="head"/>
            <xsl:apply-templates select=".//*[@name][self::list or self::crosstab or self::textItem or self::image or self::chart or substring(local-name(), string-length(local-name()) - 4) = 'Chart']"/>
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

  <xsl:template match="*">
    <xsl:variable name="id" select="xf:encodeID(string(@name))"/>
    <atom:entry>
      <atom:id>tag:norbevia.com,2007:@report_storeid@:<xsl:value-of select="$id"/></atom:id>
      <atom:title><xsl:value-of select="@name"/></atom:title>
      <atom:updated>@report_updated@</atom:updated>
      <atom:link type="application/atom+xml" href="@report_gateway@/rds/reportData/report/@report_storeid@?fmt=DatasetAtom&amp;selection={$id}&amp;v=@requestversion@"/>
    </atom:entry>
  </xsl:template>

</xsl:stylesheet>
