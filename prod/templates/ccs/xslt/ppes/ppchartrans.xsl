<?xml version="1.0" encoding="UTF-8"?>
<!-- A PowerPlay report's chart (the gateway's <chart title image> of <series name>s). With
     transformData "true": its layout data page, version 2, the chart's image on the gateway and
     its title and series names as alternate text. Otherwise: its metadata page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:rdsCM="http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904"
    xmlns:rds="http://developer.norbevia.com/schemas/rds/types/2">
  <xsl:param name="transformData"/>
  <xsl:param name="gateway"/>

  <xsl:template match="/">
    <xsl:choose>
      <xsl:when test="$transformData = 'true'">
        <rdsCM:page>
          <rdsCM:id>chartPage</rdsCM:id>
          <rdsCM:body><rdsCM:item><rdsCM:cht>
            <rdsCM:id>chart</rdsCM:id>
            <rdsCM:url><xsl:value-of select="concat($gateway, '?', chart/@image)"/></rdsCM:url>
            <rdsCM:alternateText>
              <xsl:value-of select="chart/@title"/>
              <xsl:for-each select="chart/series">
                <xsl:choose><xsl:when test="position() = 1">: </xsl:when><xsl:otherwise>, </xsl:otherwise></xsl:choose>
                <xsl:value-of select="@name"/>
              </xsl:for-each>
            </rdsCM:alternateText>
          </rdsCM:cht></rdsCM:item></rdsCM:body>
        </rdsCM:page>
      </xsl:when>
      <xsl:otherwise>
        <rds:page>
          <rdsCM:id>chartPage</rdsCM:id>
          <rds:body><rds:item><rds:MChart><rdsCM:id>chart</rdsCM:id></rds:MChart></rds:item></rds:body>
        </rds:page>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
