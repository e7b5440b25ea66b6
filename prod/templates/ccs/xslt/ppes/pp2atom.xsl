<?xml version="1.0" encoding="UTF-8"?>
<!-- Atom feed of a PowerPlay report, from its crosstab: the feed and one entry for the crosstab
     (the chart's entry comes from pp2atom_chart.xsl). The @...@ fields are filled in by the
     service from the report's content store entry. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:atom="http://www.w3.org/2005/Atom" xmlns:d="@extensionnamespace@">
  <xsl:template match="/">
    <atom:feed>
      <atom:id>tag:norbevia.com,2007:@report_storeid@</atom:id>
      <atom:title>@report_title@</atom:title>
      <atom:updated>@report_updated@</atom:updated>
      <atom:author><atom:name>@report_author@</atom:name>@report_author_email@</atom:author>
      <atom:link rel="self" type="application/atom+xml" href="@report_gateway@/rds/atom/report/@report_storeid@?v=@requestversion@"/>
      <atom:entry>
        <atom:id>tag:norbevia.com,2007:@report_storeid@:crosstab</atom:id>
        <atom:title><xsl:value-of select="crosstab/@title"/></atom:title>
        <atom:updated>@report_updated@</atom:updated>
        <atom:content type="application/xml" src="@report_gateway@/rds/@output@/report/@report_storeid@?selection=crosstab&amp;v=@requestversion@"/>
        <d:partID>crosstab</d:partID>
      </atom:entry>
    </atom:feed>
  </xsl:template>
</xsl:stylesheet>
