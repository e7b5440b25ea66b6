/* Stand-in for the BI server SDK type HierarchicalParmValueItem: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class HierarchicalParmValueItem extends ParmValueItem {
}
