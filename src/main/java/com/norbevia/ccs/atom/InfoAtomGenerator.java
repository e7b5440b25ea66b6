/*
 * Converts with info stylesheets instead of spec ones. Its constructor first runs the superclass
 * constructor, which loads the three shared spec transforms, and then loads its own two info
 * transforms into static fields with the same test-mode and ConfigMgr lookup. Both overridden
 * converters send every result through processSubFeeds, so they never filter by part ID, and they
 * print any exception and return null.
 */
package com.norbevia.ccs.atom;

import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.Transform;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.dom4j.Element;

public class InfoAtomGenerator extends AtomGenerator {

	protected static Transform Info2Atom = null;
	protected static Transform Info2Atom_DS = null;

	public InfoAtomGenerator() {
		init();
	}

	/**
	 * Private, so it does not replace the superclass's private static init; both run, the
	 * superclass's first.
	 */
	private synchronized void init () {
		if (Info2Atom == null) {
			if (System.getProperty("ccstestrun") != null) {
				String ippath = System.getProperty("ccstestpath");
				if (ippath == null) {
					ippath = "";
				}
				ippath += "prod/templates/ccs/xslt/raas/";
				FileInputStream xsl;
				try {
					xsl = new FileInputStream(ippath + "info2atom.xsl");
					Info2Atom = new Transform(xsl);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Info2Atom = new Transform(ConfigMgr.getInstance()
						.getFileStream("/xslt/raas/info2atom.xsl"), null, null);
			}
		}
		if (Info2Atom_DS == null) {
			if (System.getProperty("ccstestrun") != null) {
				String ippath = System.getProperty("ccstestpath");
				if (ippath == null) {
					ippath = "";
			}
			ippath += "prod/templates/ccs/xslt/raas/";
				FileInputStream xsl;
				try {
					xsl = new FileInputStream(ippath + "info2atom_ds.xsl");
					Info2Atom_DS = new Transform(xsl);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Info2Atom_DS = new Transform(ConfigMgr
						.getInstance().getFileStream("/xslt/raas/info2atom_ds.xsl"),
						null, null);
			}
		}
	}
	
	@Override
	public Element convertSpec_DS (String specXML, String partId, String listAggType){
		
		try {
			
			// Inherited converters that use the spec transforms, such as convertSpec_DSFlat, still
			// work on instances of this class.
			Element atom = this.Info2Atom_DS.convert(specXML);

			return processSubFeeds (partId, listAggType, atom);
				
		} catch (Exception e){
			
			e.printStackTrace();
			return (null);
		}

	}
	
	@Override
	public Element convertSpec (String specXML, String partId, String listAggType){
		
		try {
			
			Element atom = this.Info2Atom.convert(specXML);

			return processSubFeeds (partId, listAggType, atom);
				
		} catch (Exception e){
			
			e.printStackTrace();
			return (null);
		}

	}
	
	
}
