<?xml version="1.0" encoding="UTF-8"?>
<!-- Id upgrade: for each named element of the specification's layouts, the id it has in the
     metadata and the name it has now. Metadata ids are the names, so both are the same. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="/">
    <ids>
      <xsl:for-each select="report/layouts//*[@name]">
        <part><id><xsl:value-of select="@name"/></id><name><xsl:value-of select="@name"/></name></part>
      </xsl:for-each>
    </ids>
  </xsl:template>

</xsl:stylesheet>
