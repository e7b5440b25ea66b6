/*
 * Parses style definitions into StyleGroup objects and caches each one under its source text,
 * which is either a CSS string or an element's serialized XML. Repeated input reuses the first
 * group and returns its name. Both unnamed parse methods draw generated names from one shared
 * counter.
 */
package com.norbevia.ccs.content;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.Collection;
import java.util.HashMap;

import org.dom4j.Element;

public class StyleParser {
  /**
   * Raw map from source text to StyleGroup.
   */
  protected HashMap styles = null;
  protected int styleCount = 0;
  protected final Constants.NamespaceVersion namespaceVersion;

  public StyleParser(Constants.NamespaceVersion version)
  {
    this.styles = new HashMap();
    namespaceVersion = version;
  }

  protected void storeStyle(String css, StyleGroup sg)
  {
    styles.put(css, sg);
  }

  protected StyleGroup getStyle(String css)
  {
    return (StyleGroup) styles.get(css);
  }

  protected String getNextName()
  {
    // The counter increments before use, so names run "stl1", "stl2", and so on. It advances only
    // when a new group is created.
    styleCount++;
    return "stl" + styleCount;
  }

  /**
   * Keyed by the css text. A later call with the same css is ignored, even if its name differs.
   */
  public void parseNamedCSSStyle(String css, String name) throws CCSGeneralException
  {
    StyleGroup sg = getStyle(css);
    if (sg == null)
    {
      sg = new StyleGroup(namespaceVersion);
      sg.parseCSS(name, css);
      // The group is stored only after parseCSS returns, so a parse that throws caches nothing.
      storeStyle(css, sg);
    }
  }

  public String parseSingleCSSStyle(String css) throws CCSGeneralException
  {
    StyleGroup sg = getStyle(css);
    if (sg == null)
    {
      sg = new StyleGroup(namespaceVersion);
      String name = getNextName();
      sg.parseCSS(name, css);
      storeStyle(css, sg);
      return name;
    }
    return sg.getName();
  }

  public String parsePPStyle(Element sty) throws CCSGeneralException
  {
    // The key is the element's serialized XML, so equal markup from different elements hits the
    // same entry.
    StyleGroup sg = getStyle(sty.asXML());
    if (sg == null)
    {
      sg = new StyleGroup(namespaceVersion);
      String name = getNextName();
      sg.parsePPStyle(name, sty);
      storeStyle(sty.asXML(), sg);
      return name;
    }
    return sg.getName();
  }

  public Collection getStyles()
  {
    // Returns a live view of the map's values, not a copy.
    return styles.values();
  }

}
