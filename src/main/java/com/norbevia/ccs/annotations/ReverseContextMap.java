package com.norbevia.ccs.annotations;

import com.norbevia.ccs.context.ContextIterator;
import com.norbevia.ccs.drill.ContextItem;
import com.norbevia.ccs.drill.MetadataMap;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Inverts the context list so the context ids matching an annotation's query, level and value can
 * be looked up. It is filled once, in the constructor.
 */
public class ReverseContextMap {

	//   Query name -> level name -> use/member -> context IDs
	Hashtable<String, Hashtable <String, Hashtable <String, ArrayList<String>>>> map = new Hashtable <String, Hashtable <String, Hashtable <String, ArrayList<String>>>> ();
	
	// Constructor takes a context iterator, a Metadata map and the annotation list
	public ReverseContextMap(ContextIterator iter, 
							 MetadataMap cmap, 
							 List<AnnotationConnector.Annotation> annotationList)  
		throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		
		// Build a HashSet of all annotation keys 
		HashSet<String> annSet = buildAnnotationSet(annotationList);
		
		// Iterate through context items and create reverse map
		while (iter.hasNext() ) {
			ContextItem ci = iter.next();

			// Skip items that do not have a query
			if(ci.getQuery() == null || ci.getQuery().equals("null") ) {
				continue;
			}
			// Get the query name
			String queryName = cmap.getMetadataItem(ci.getQuery()).getValue("q");

			// Skip items that do not have a RDI item such as dates
			if(ci.getRdi() == null || ci.getRdi().equals("null")) {
				continue;
			}
			
			// When we descend the HashTable by layer, what's the key value? 
			String levelName = cmap.getMetadataItem(ci.getRdi()).getValue("r");
			// Later lookups override earlier ones, so the level key comes from lun first, then
			// mun, hun and qmid. The rdi "r" value is used only when none of those is present.
			if(ci.getQmid() != null && ! ci.getQmid().equals("null")) {
				levelName = cmap.getMetadataItem(ci.getQmid()).getValue("i");
			}
			if(ci.getHun() != null && !ci.getHun().equals("null")) {
				levelName = cmap.getMetadataItem(ci.getHun()).getValue("h");
			}
			if(ci.getMun() != null && !ci.getMun().equals("null")) {
				levelName = cmap.getMetadataItem(ci.getMun()).getValue("m");
			}
			if(ci.getLun() != null && ! ci.getLun().equals("null"))  {
				levelName = cmap.getMetadataItem(ci.getLun()).getValue("l");
			}
			
			// Annotation level names and values share one set, so a level is kept if its name
			// matches either column of any dilist row.
			if(!annSet.contains(levelName)) {
				continue; // The level name doesn't have an annotation, so toss it.
			}
			// Hashtable rejects null keys, so a null query name from the metadata throws here.
			Hashtable <String, Hashtable <String, ArrayList<String>>>  queryLevel = map.get(queryName);
			if(queryLevel == null) {
				queryLevel = new Hashtable <String, Hashtable <String, ArrayList<String>>> ();
				map.put(queryName, queryLevel);
			}

			
			// A level table may stay empty when neither use nor member matches; getContextNumber
			// treats that as not found.
			Hashtable <String, ArrayList<String>> levelUse = queryLevel.get(levelName);
			if(levelUse == null) {
				levelUse = new Hashtable <String, ArrayList<String>> ();
				queryLevel.put(levelName, levelUse);
			}

			// Now get a list of context IDs that annotate this level
			ArrayList<String> annIDs = null;
		
			// The description
			String desc = ci.getUse();
			if(desc != null && annSet.contains(desc)) {
				annIDs = levelUse.get(desc);
				if(annIDs == null) {
					// Create a new list of context IDs for this level description
					annIDs = new ArrayList<String>();
					levelUse.put(desc, annIDs);
				}
			}
			// The member name should be added to the table
			String mem = ci.getMun();
			// A blank or "null" member id keeps its raw text instead of being looked up.
			if(mem != null && !mem.equals("") && ! mem.equals("null")) {
				mem = cmap.getMetadataItem(ci.getMun()).getValue("m");
			}
			// When both the use and the member match, the member list replaces annIDs, so the
			// context id is recorded only under the member.
			if(mem != null && annSet.contains(mem)) {
				annIDs = levelUse.get(mem);
				if(annIDs == null) {
					// Create a new list of context IDs for this member
					annIDs = new ArrayList<String>();
					levelUse.put(mem, annIDs);
				}
			}
			
			if(annIDs != null) {
				// getId refers to the item just returned by next(), so it must be read before
				// advancing.
				String ansID = iter.getId(); // Get the current context ID
				annIDs.add(ansID); 
					
			}
		}
	}
	

	private HashSet<String> buildAnnotationSet(List<AnnotationConnector.Annotation> annotationList) {
		
		HashSet<String> set = new HashSet<String>();

		for(AnnotationConnector.Annotation ann : annotationList) {
			String [][] dilist = ann.dilist;
			// Each dilist row needs at least two entries; only columns 0 and 1 are read.
			for(int i=0; i<dilist.length; i++) {				
				set.add(dilist[i][0]);
				set.add(dilist[i][1]);
			}
		}
		return set;
	}


	// After constructing the reverse mapping with the constructor
	// the getContextNumber method returns the pipe-separated context numbers for a query, level and description
	public String getContextNumber(String query, String levelName, String desc) {
		
		// Returns null when any key is missing or the list is empty. Otherwise the ids are joined
		// in insertion order, so ["4","9"] gives "4|9". A null argument throws, since Hashtable
		// rejects null keys.
		Hashtable <String, Hashtable <String, ArrayList<String>>> mapquery = map.get(query);
		if(mapquery == null) {
			return null; // not found
		}

		Hashtable <String, ArrayList<String>> maplevel = mapquery.get(levelName);
		if(maplevel == null) {
			return null;
		}
		
		ArrayList<String> alist = maplevel.get(desc);
		if(alist == null || alist.isEmpty()) {
			return null;
		}
		String annotationsOut = "";
		
		boolean first=true;
		for(String ansID : alist) {
			if(first) {
				first = false;
			} else { // separate adjacent IDs with pipes
				annotationsOut += "|";
			}
			annotationsOut += ansID;
			
		}
		return annotationsOut;
	}
	
	
}
