<?xml version="1.0" encoding="UTF-8"?>
<!-- Prompt description: one prompt for each named select or input of an XHTML prompt page, with
     whether it is required, whether it is a tree (class "tree") and the values it offers. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:rds="http://developer.norbevia.com/schemas/rds/types/2">

  <xsl:template match="/">
    <rds:prompts>
      <xsl:for-each select="//*[(local-name()='select' or local-name()='input') and @name]">
        <rds:prompt>
          <rds:name><xsl:value-of select="@name"/></rds:name>
          <rds:required><xsl:value-of select="boolean(@required)"/></rds:required>
          <rds:tree><xsl:value-of select="@class='tree'"/></rds:tree>
          <xsl:for-each select="*[local-name()='option']">
            <rds:value><rds:use><xsl:value-of select="@value"/></rds:use><rds:display><xsl:value-of select="."/></rds:display></rds:value>
          </xsl:for-each>
        </rds:prompt>
      </xsl:for-each>
    </rds:prompts>
  </xsl:template>

</xsl:stylesheet>
