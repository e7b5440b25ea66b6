/*
 * Supplies a parsed context list together with a metadata map.
 */
package com.norbevia.ccs.drill;

public interface ContextData {
	public ContextList contextList();
	public MetadataMap metadataMap();
}
