<?xml version="1.0" encoding="UTF-8"?>
<!-- Tree prompt node (V3): the children the report service answers for a node of a tree prompt, each
     with its use and display values and whether it has children of its own. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:rds="http://www.ibm.com/xmlns/prod/norbevia/rds/types/201310">

  <xsl:template match="/">
    <rds:treePromptNode>
      <rds:name><xsl:value-of select="*/@parameter"/></rds:name>
      <xsl:for-each select="*/node">
        <rds:node>
          <rds:use><xsl:value-of select="@use"/></rds:use>
          <rds:display><xsl:value-of select="@display"/></rds:display>
          <rds:hasChildren><xsl:value-of select="@children &gt; 0"/></rds:hasChildren>
        </rds:node>
      </xsl:for-each>
    </rds:treePromptNode>
  </xsl:template>

</xsl:stylesheet>
