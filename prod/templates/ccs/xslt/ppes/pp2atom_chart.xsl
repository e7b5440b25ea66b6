<?xml version="1.0" encoding="UTF-8"?>
<!-- Atom entry of a PowerPlay report's chart, in a feed whose entries the service moves into the
     report's feed (pp2atom.xsl). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:atom="http://www.w3.org/2005/Atom" xmlns:d="@extensionnamespace@">
  <xsl:template match="/">
    <atom:feed>
      <atom:entry>
        <atom:id>tag:norbevia.com,2007:@report_storeid@:chart</atom:id>
        <atom:title><xsl:value-of select="chart/@title"/></atom:title>
        <atom:updated>@report_updated@</atom:updated>
        <atom:content type="application/xml" src="@report_gateway@/rds/@output@/report/@report_storeid@?selection=chart&amp;v=@requestversion@"/>
        <d:partID>chart</d:partID>
      </atom:entry>
    </atom:feed>
  </xsl:template>
</xsl:stylesheet>
