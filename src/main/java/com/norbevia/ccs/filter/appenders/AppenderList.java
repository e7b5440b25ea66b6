/*
 * Holds one annotation, one drill and one drill-through appender, set and read only through plain
 * accessors.
 */
package com.norbevia.ccs.filter.appenders;

public class AppenderList {
	/**
	 * Each field stays null until its setter is called, so callers of the matching getter must be
	 * ready for null.
	 */
	AnnotationAppender m_annotationAppender;
	DrillThroughAppender m_drillThroughAppender;
	DrillAppender m_drillAppender;

	/**
	 * Returns null if setAnnotationAppender was never called.
	 */
	public AnnotationAppender getAnnotationAppender() {
		return m_annotationAppender;
	}

	public void setAnnotationAppender(AnnotationAppender annotationAppender) {
		this.m_annotationAppender = annotationAppender;
	}
	
	public DrillAppender getDrillAppender() {
		return m_drillAppender;
	}

	public void setDrillAppender(DrillAppender drillAppender) {
		this.m_drillAppender = drillAppender;
	}
	
	public DrillThroughAppender getDrillThroughAppender() {
		return m_drillThroughAppender;
	}

	public void setDrillThroughAppender(DrillThroughAppender drillThroughAppender) {
		this.m_drillThroughAppender = drillThroughAppender;
	}

}
