<?xml version="1.0" encoding="UTF-8"?>
<!-- Atom feed of a report: one entry for each named part of its pages (lists, crosstabs, charts,
     texts, images), its output as the entry's content and its id (encoded name) as d:partID. The
     @...@ fields are filled in by the service from the report's content store entry. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:atom="http://www.w3.org/2005/Atom" xmlns:d="@extensionnamespace@"
    xmlns:xf="http://xml.apache.org/xalan/java/com.norbevia.ccs.xslt.XSLTFunctions"
    exclude-result-prefixes="xf">

  <xsl:template match="/">
    <atom:feed>
      <atom:id>tag:norbevia.com,2007:@report_storeid@</atom:id>
      <atom:title>@report_title@</atom:title>
      <atom:updated>@report_updated@</atom:updated>
      <atom:author><atom:name>@report_author@</atom:name>@report_author_email@</atom:author>
      <xsl:text>@report_contributor@</xsl:text>
      <atom:link rel="self" type="application/atom+xml" href="@report_gateway@/rds/atom/report/@report_storeid@?v=@requestversion@"/>
      <xsl:for-each select="report/layouts/layout/reportPages//page//*[@name][self::list or self::crosstab or self::textItem or self::image or self::chart or substring(local-name(), string-length(local-name()) - 4) = 'Chart']">
        <xsl:variable name="id" select="xf:encodeID(string(@name))"/>
        <atom:entry>
          <atom:id>tag:norbevia.com,2007:@report_storeid@:<xsl:value-of select="$id"/></atom:id>
          <atom:title><xsl:value-of select="@name"/></atom:title>
          <atom:updated>@report_updated@</atom:updated>
          <atom:content type="application/xml" src="@report_gateway@/rds/@output@/report/@report_storeid@?selection={$id}&amp;v=@requestversion@"/>
          <d:partID><xsl:value-of select="$id"/></d:partID>
        </atom:entry>
      </xsl:for-each>
    </atom:feed>
  </xsl:template>

</xsl:stylesheet>
