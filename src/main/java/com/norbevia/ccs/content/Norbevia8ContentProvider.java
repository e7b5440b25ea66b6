/*
 * Fetches content for one report path through the connector and keeps the latest result for
 * getInputStreams to return. Report specifications become metadata XML through shared XSLT
 * stylesheets that initTransforms builds once. Layout-referenced elements are copied in from their
 * own specs, and CSS style text is rewritten into style elements and groups. Prompt pages and tree
 * prompt nodes are converted the same way. Data runs go through a Conversation: beginRetrieveData
 * fills its properties, checkDataStatus is called until "status" is "complete", and
 * retrieveDataOutput then stores the output as an attachment.
 */
package com.norbevia.ccs.content;

import com.norbevia.ccs.atom.AtomGenerator;
import com.norbevia.ccs.cache.ConversationCache;
import com.norbevia.ccs.cache.PromptAnswersCache;
import com.norbevia.ccs.drill.ContextData;
import com.norbevia.ccs.drill.ContextList;
import com.norbevia.ccs.drill.MetadataMap;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.BaseRDSSession;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.CCSSession;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.ManagedAttachment;
import com.norbevia.ccs.service.Transform;
import com.norbevia.ccs.utility.OutputFormatEnums;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.ccs.wsdl.SpecValidator;
import com.norbevia.developer.schemas.bibus._3.Analysis;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.XPath;
import org.jaxen.SimpleNamespaceContext;

/**
 * Serves one report path and keeps its latest result either as XML text in m_SavedXML or as a
 * stored attachment in m_attachment. Each retrieve method overwrites one of them, one that
 * stores an attachment also clears m_SavedXML, and getInputStreams reads whichever applies.
 */
public class Norbevia8ContentProvider extends ContentProvider {

    /**
     * Output stored by the data, drill, forward and saved-output calls. getInputStreams returns
     * its stream only while m_SavedXML is null, and finalize deletes it.
     */
    protected ManagedAttachment     m_attachment = null;
    /**
     * XML text result of the metadata, prompt, tree-prompt and ID-upgrade calls. Every call that
     * stores an attachment sets it back to null, so it never shadows a newer attachment.
     */
    protected String                m_SavedXML;
    
    /**
     * Shared stylesheets, one per spec, layout, prompt or tree-prompt conversion and request
     * version. Every field here starts null and is filled by initTransforms, so each converting
     * method calls initTransforms before using one.
     */
    protected static Transform      MetaTransform = null,
                                    V1MetaTransform = null,
                                    ColoradoMetaTransform = null,
                                    V3MetaTransform = null,
                                    PromptsTransform = null,
                                    V3PromptsTransform = null,
                                    LayoutTransform = null,
                                    V1LayoutTransform = null,
                                    ColoradoLayoutTransform = null,
                                    V3LayoutTransform = null,
                                    UpgradeMetaTransform = null,
                                    TreePromptTranform = null,
                                    V3TreePromptTranform = null;

    /**
     * Holds entity text for getXHTMLEntities, which returns it at once when it is set.
     */
    protected static String         m_XHTMLEntities = null;
    
	protected static Transform Spec2Atom = null;
    
    /**
     * Parameter names already written by addFilterParameters on this instance, so a name appears
     * once per provider even across several getParameters calls.
     */
    private HashSet<String> addedParameters = null;
    
    /**
     * Values of the conversation's "initialize" property that checkDataStatus reads to decide
     * whether to start a run or a drill instead of polling.
     */
    private static String INIT_OUTPUT = "output";
    private static String INIT_DRILL = "drill";
    
    /**
     * Optional. When setWSDLValidator has set it, retrieveMetaContent validates each fetched spec
     * before converting it.
     */
    private SpecValidator wsdlValidator = null;
    
    // Set for the time of a retrieveV1MetaContent call, so that its conversion uses the V1 stylesheets
    private boolean m_V1 = false;

	/**
	 * Package-private. The provider starts with no stored result and the V1 schema, whose QNames
	 * the legacy conversion and upgradeIDs use for element names.
	 */
	Norbevia8ContentProvider(String reportPath,
                           Norbevia8Connector connection)
    {
        m_ReportPath = reportPath;
        m_Connection = connection;
        m_Schema = RDSSchema.getInstance (Constants.NamespaceVersion.V1);
        m_attachment = null;
        m_SavedXML = null;
        
        addedParameters = new HashSet<String>();
	}
    
    /**
     * Synchronized so that concurrent first callers build each shared stylesheet once. A field
     * that is already set is left as is.
     */
    protected static synchronized void initTransforms() {
    	// Each stylesheet is read from the configured file stream only while its field is still
    	// null, so repeated calls after the first do no I/O.
    	if (null == MetaTransform) {
    		MetaTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/cog8/meta.xsl"));
    	}
    	if(null == PromptsTransform) {
    		PromptsTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/cog8/prompts.xsl"));
    	}
    	if(null == LayoutTransform) {
    		LayoutTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/cog8/layout.xsl"));
    	}
    	if (null == V1MetaTransform) {
    		V1MetaTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xsltv1/cog8/meta.xsl"));
    	}
    	if (null == V1LayoutTransform) {
    		V1LayoutTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xsltv1/cog8/layout.xsl"));
    	}
    	if(null == UpgradeMetaTransform) {
    		UpgradeMetaTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/cog8/upgradeMeta.xsl"));
    	}
    	if (Spec2Atom == null)
    	{
    		Spec2Atom = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/raas/spec2atom.xsl"),null,null);
    	}
    	if (TreePromptTranform == null) {
    		TreePromptTranform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/cog8/treeprompts.xsl"),null,null);
    	}
    	// The cog10 meta and layout stylesheets serve every non-legacy request version other than
    	// V3 in convertSpecToInfoV2orV3.
    	if (ColoradoMetaTransform == null){
    		ColoradoMetaTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/cog10/meta.xsl"));
    	}
    	if (ColoradoLayoutTransform == null){
    		ColoradoLayoutTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/cog10/layout.xsl"));
    	}
		if (V3MetaTransform == null){
			V3MetaTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/cog10/V3/meta.xsl"));
		}
		if (V3LayoutTransform == null){
			V3LayoutTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/cog10/V3/layout.xsl"));
		}
		if(null == V3PromptsTransform) {
			V3PromptsTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/cog8/V3/prompts.xsl"));
		}
		if (V3TreePromptTranform == null) {
			V3TreePromptTranform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/cog8/V3/treeprompts.xsl"),null,null);
		}
	}

    /** {@inheritDoc} */
    public InputStream[] getInputStreams() throws CCSGeneralException
    {
    	try
    	{
	    	// The XML text is checked first, so it wins over an attachment when both are set. It
	    	// is encoded as UTF-8 into memory and returned as a single stream.
	    	if (null != m_SavedXML)
	    	{
	    		ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    		try
	    		{
	    			OutputStreamWriter writer	=	new OutputStreamWriter(stream,"UTF-8");
	    			writer.write(m_SavedXML);
	    			writer.flush();
	    		}
	    		catch (Exception e){}
	    		
	    		byte[] b	=	stream.toByteArray();
	    		InputStream is = new ByteArrayInputStream(b);
	    		
	    		return new InputStream[]{is};
	    	}
	    	
	    	// With neither result stored, the method returns null rather than an empty array.
	    	if (m_attachment == null)
	    	{
	    		return null;
	    	}
    	
    		// A failure getting the attachment stream lands in the outer catch and becomes
    		// PARSE_STREAM_ERROR with status 500.
    		InputStream stream = m_attachment.getStream();
    		return new InputStream[]{stream};
    	}
    	catch (Exception e)
    	{
    		// unable to parse stream
    		throw new CCSGeneralException("PARSE_STREAM_ERROR", 500);
    	}
    }

	/**
	 * Deprecated - use the overload with more arguments instead.
	 *
	 * {@inheritDoc}
	 */
    @Deprecated
    public Conversation retrieveDataContent(String versionType, String versionPath, String versionName, String burstKey, String burstID,
                                                PromptValue[] promptValues, boolean usePaging, boolean isDrill, Conversation conversation)
        throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	// Passes false for generateRelativeUri, useGatewayUri and overrideCanUpgradeRDS.
    	return retrieveDataContent(versionType, versionPath, versionName, burstKey, burstID, promptValues, usePaging, isDrill, conversation, false, false, false);
    }

	/**
	 * Deprecated - use the overload with more arguments instead.
	 *
	 * {@inheritDoc}
	 */
	@Deprecated
    public Conversation retrieveDataContent(String versionType, String versionPath, String versionName, String burstKey, String burstID,
                                                PromptValue[] promptValues, boolean usePaging, boolean isDrill, Conversation conversation, boolean generateRelativeUri)
        throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	// Passes false for useGatewayUri and overrideCanUpgradeRDS.
    	return retrieveDataContent(versionType, versionPath, versionName, burstKey, burstID, promptValues, usePaging, isDrill, conversation, generateRelativeUri, false, false);
    }

	/**
	 * Deprecated - use the overload with more arguments instead.
	 *
	 * {@inheritDoc}
	 */
    @Deprecated
    public Conversation retrieveDataContent(String versionType, String versionPath, String versionName, String burstKey, String burstID,
                                                PromptValue[] promptValues, boolean usePaging, boolean isDrill, Conversation conversation, boolean generateRelativeUri, boolean useGatewayUri)
        throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	// Passes false for overrideCanUpgradeRDS.
    	return retrieveDataContent(versionType, versionPath, versionName, burstKey, burstID, promptValues, usePaging, isDrill, conversation, generateRelativeUri, useGatewayUri, false);
    }

    /** {@inheritDoc} */
    public Conversation retrieveDataContent(String versionType, String versionPath, String versionName, String burstKey, String burstID,
                                                PromptValue[] promptValues, boolean usePaging, boolean isDrill, Conversation conversation, boolean generateRelativeUri, boolean useGatewayUri, boolean overrideCanUpgradeRDS)
        throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
        // Runs a data request to completion in one call: prepare the conversation, poll it, then
        // store the output in m_attachment.
        try
        {
            Conversation newConversation = beginRetrieveData(versionType, versionPath, versionName, burstKey, burstID, promptValues, usePaging, isDrill, conversation, overrideCanUpgradeRDS);
            // Both flags are set on the conversation before polling, so they are already present
            // for checkDataStatus and retrieveDataOutput.
            newConversation.setProperty("GENERATE_RELATIVE_URL",generateRelativeUri);
            newConversation.setProperty("useGatewayURI",useGatewayUri);
            // Each checkDataStatus call returns the conversation to test next. A versioned
            // conversation is already "complete" from beginRetrieveData, so the loop body never
            // runs for it.
            while (!newConversation.getProperty("status").equals("complete"))
            {
            	newConversation = checkDataStatus (newConversation);
            }
           	retrieveDataOutput (newConversation);
           	return newConversation;
        }
        catch (CCSPromptException ex)
        {
        	// A prompt exception is tagged with this provider before it is rethrown. Other
        	// exception types pass through unchanged.
        	ex.setProvider (this);
        	throw ex;
        }
    }

	/**
	 * Deprecated - use the overload with more arguments instead.
	 *
	 * {@inheritDoc}
	 */
    @Deprecated
    public void retrieveMetaContent(PromptValue[] promptValues, boolean legacy) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	retrieveMetaContent(promptValues, legacy, false, false);
    }

	/**
	 * Deprecated - use the overload with more arguments instead.
	 *
	 * {@inheritDoc}
	 */
    @Deprecated
    public void retrieveMetaContent(PromptValue[] promptValues, boolean legacy, boolean modified) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	retrieveMetaContent(promptValues, legacy, modified, false);
    }

	/** {@inheritDoc} */
    public void retrieveMetaContent(PromptValue[] promptValues, boolean legacy, boolean modified, boolean overrideCanUpgradeRDS) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
        try
        {
            // The gateway URL comes from the legacy and modified flags.
            String gatewayURL = getSession().getGatewayURL(legacy, modified);
            
            String spec = m_Connection.getReportSpecification(m_ReportPath,
                                                              PromptValue.toPValueArray(promptValues),
                                                              getSession(), true, gatewayURL);
            if (null != wsdlValidator) {
                //validate report spec against WSDL
                wsdlValidator.validateSpec(spec);
            }
            // The spec is always converted with legacy true, so here the legacy argument only
            // picks the gateway URL. The V2/V3 conversion is reached through retrieveMetaOutput.
            convertSpecToInfo(promptValues, spec, true);
            
        }
        catch (CCSPromptException ex)
        {
        	ex.setProvider (this);
        	throw ex;
        }
    }
    
    /** {@inheritDoc} */
    public void retrieveV1MetaContent(PromptValue[] promptValues, boolean legacy) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	// Delegates with modified false.
    	this.retrieveV1MetaContent(promptValues, legacy, false);
    }

    /** {@inheritDoc} */
    public void retrieveV1MetaContent(PromptValue[] promptValues, boolean legacy, boolean modified) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	try
        {
    		// Only this call's legacy conversion uses the V1 stylesheets; other calls and
    		// instances keep the shared ones.
    		m_V1 = true;
    		
    		// convertSpecToInfo reads m_V1 during this call to pick V1MetaTransform and
    		// V1LayoutTransform.
    		this.retrieveMetaContent(promptValues, legacy, modified, false);
        }
        catch (CCSPromptException ex)
        {
        	ex.setProvider (this);
        	throw ex;
        }
        finally
        {
        	// Resetting in finally keeps the flag from staying set after an exception. Without it,
        	// later metadata calls on this instance would keep using the V1 stylesheets.
        	m_V1 = false;
        }
    }

    /**
     * Builds the non-legacy metadata XML into m_SavedXML. Meta and layout conversions of the spec
     * are joined and filter parameters are added. Each layout lcr is replaced by the element it
     * references, copied from that element's own spec. Style text becomes style elements and style
     * groups.
     */
    private void convertSpecToInfoV2orV3(PromptValue[] promptValues, String spec, Constants.RequestVersion version) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
    {
    	initTransforms();
    	String responseNamespace = "http://developer.norbevia.com/schemas/rds/types/2";
    	String layoutNamespace = "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904";

    	// The cog10 stylesheets and the types/2 namespace are the defaults, kept for any version
    	// other than V3.
    	Transform metaTransform = ColoradoMetaTransform;
    	Transform layoutTransform = ColoradoLayoutTransform;
    	
    	if (version == Constants.RequestVersion.V3){
    		responseNamespace = "http://www.ibm.com/xmlns/prod/norbevia/rds/types/201310";
    		layoutNamespace = "http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310";
    		
        	metaTransform = V3MetaTransform;
        	layoutTransform = V3LayoutTransform;
    	}
    	
    	// Both stylesheets convert the same spec text.
    	Element doc = metaTransform.convert(spec);
    	Element layout = layoutTransform.convert(spec);
    	
    	// The layout is attached under the meta root so that the lcr search and the final asXML
    	// cover both parts.
    	doc.add(layout);
    	
    	doc.getNamespaceForURI(responseNamespace);

    	// copy spec parameters to metadoc/parameters
    	Constants.NamespaceVersion nsVers = Constants.NamespaceVersion.V2;
    	if (version == Constants.RequestVersion.V3)
    		nsVers = Constants.NamespaceVersion.V3;
        // Filter parameters get the namespace version that matches the request version.
        // getParameters returns null when the spec has none, and then nothing is added.
        Element parameters = getParameters(spec, nsVers);
        if (null != parameters)
            doc.add(parameters);

    	// build a full copy of each of the spec report elements
    	// referenced by the layout lcr's
    	SimpleNamespaceContext nsc = new SimpleNamespaceContext();
    	// The rds prefix is bound to the version's response namespace and ldx to its layout
    	// namespace. Every XPath below resolves its prefixes through this context.
    	nsc.addNamespace("rds", responseNamespace);
    	nsc.addNamespace("ldx", layoutNamespace);
    	
    	XPath xpath = doc.createXPath("./rds:document/rds:page//rds:lcr");
    	xpath.setNamespaceContext(nsc);

    	// The lcr list is taken before the loop, so detaching each lcr inside the loop does not
    	// disturb the iteration.
    	List lst = xpath.selectNodes(doc);
    	Iterator it = lst.iterator();

    	String path = null;
    	List found = null;
    	Document exSpecDoc = null;
    	
    	String id = null;

    	// Converted specs are cached per path for this call only. For example, three lcrs pointing
    	// at two report paths cause two fetches and conversions, not three.
    	HashMap<String, Document> documents = new HashMap<String, Document>();
        
        while (it.hasNext())
        {
        	Element e = (Element)it.next();
        	
        	// Both values are the trimmed text of the lcr's lcrID and path children.
        	id = e.element("lcrID").getTextTrim();
        	path = e.element("path").getTextTrim();
        	
        	exSpecDoc = documents.get(path);
        	
        	if (null == exSpecDoc)
        	{
        		// Referenced specs are fetched with the session's absolute gateway URL and the
        		// caller's prompt values. They are converted with the same meta stylesheet, and
        		// getDocument lets the absolute /temp path below be evaluated.
        		String absoluteGatewayUrl = getSession().getAbsoluteGatewayURL();
        		exSpecDoc = metaTransform.convert(m_Connection.getReportSpecification(path,
				        PromptValue.toPValueArray(promptValues),
				        getSession(), true,
				        absoluteGatewayUrl)).getDocument();
        		
        		documents.put(path, exSpecDoc);
        	}
        	
        	// Finds the ldx:id elements in the referenced spec's pages. The first one whose
        	// trimmed text equals the lcr id is used.
        	XPath ck = exSpecDoc.createXPath("/temp/rds:document/rds:page//ldx:id");
        	ck.setNamespaceContext(nsc);
        	
        	found = ck.selectNodes(exSpecDoc);
        	Iterator chk = found.iterator();

        	while (chk.hasNext())
        	{
        		Element e2 = (Element)chk.next();
        		
        		if (id.equals(e2.getTextTrim()))
        		{
        			// The element that carries the matching id is cloned and added under the lcr's
        			// parent, so the copy takes the lcr's place once the lcr is detached.
        			e.getParent().add((Element)e2.getParent().clone());
        			break;
        		}
        	}
        	
        	// The lcr is removed whether or not a match was found. With no match, it simply
        	// disappears from the output.
        	e.detach();
        }

        lst.clear();
        documents.clear();
        
        // Only the layout is searched. RefStyle text is copied as is, while CSSStyle text is first
        // normalised by the parser. Both become an ldx:style element beside the original, and the
        // original is then detached.
        xpath = layout.createXPath("//rds:CSSStyle | //rds:RefStyle");
    	xpath.setNamespaceContext(nsc);
    	
        it = xpath.selectNodes(layout).iterator();
        
        StyleParser parser = new StyleParser(nsVers);
        
    	while (it.hasNext())
    	{
    		Element style = (Element)it.next();
    		
    		// convert CSS string to child elements
    		
    		if (style.getName().equals("RefStyle"))
    		{
	    		String str = style.getTextTrim();
	    		style.getParent().addElement(new QName("style", new Namespace("ldx",layoutNamespace))).setText(str);
    		}
    		else
    		{
	    		String str = parser.parseSingleCSSStyle(style.getTextTrim());
	    		style.getParent().addElement(new QName("style", new Namespace("ldx",layoutNamespace))).setText(str);
    		}
    			
    		style.detach();
    	}
    	
        // A ClassStyle with both Name and Value children registers a named group with the parser.
        // One missing either child is still removed but registers nothing.
        xpath = layout.createXPath("//rds:ClassStyle");
    	xpath.setNamespaceContext(nsc);

    	it = xpath.selectNodes(layout).iterator();
    	
    	while (it.hasNext())
    	{
    		Element style = (Element)it.next();
    		Element value = style.element("Value");
    		Element name = style.element("Name");
    		// convert CSS string to stylegroups
    		if (null != name && null != value)
	    		parser.parseNamedCSSStyle(value.getTextTrim(), name.getTextTrim());
    		
    		style.detach();
    	}
    	
    	// Every group the parser collected is appended to the layout as XML.
    	Collection<StyleGroup> c = parser.getStyles();
    	it = c.iterator();
    	
    	while (it.hasNext())
    	{
    		StyleGroup sg = (StyleGroup)it.next();
    		
    		// add stylegroup xml to layout element
    		layout.add(sg.toXML());
    	}
    	
    	// The namespace is swapped as text after serialising, so the session's response namespace
    	// URI replaces the version URI wherever it appears, including in text and attribute
    	// values.
    	m_SavedXML = doc.asXML();
    	
    	m_SavedXML = m_SavedXML.replaceAll(responseNamespace, getSession().getResponseNamespace().getURI());
    }    
    
    // legacy selects the V1 transforms; otherwise the V2 or V3 conversion for the request version is used
	private void convertSpecToInfo(PromptValue[] promptValues, String spec, boolean legacy) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
    {
    	// Only the legacy branch below honours m_V1. The non-legacy path picks its stylesheets
    	// from the request version alone.
    	if (!legacy)
    	{
    		this.convertSpecToInfoV2orV3(promptValues, spec, getRequestVersion());
    	}
    	else
    	{
	    	initTransforms();
	    	String responseNamespace = "http://developer.norbevia.com/schemas/rds/types/1";
	    	// m_V1 is true only inside retrieveV1MetaContent. Every other caller gets the shared
	    	// cog8 stylesheets.
	    	Transform metaTransform = m_V1 ? V1MetaTransform : MetaTransform;
	    	
	    	Element doc = metaTransform.convert(spec);
	    	Element layout = (m_V1 ? V1LayoutTransform : LayoutTransform).convert(spec);
	    	
	    	doc.add(layout);
	
	    	// copy spec parameters to metadoc/parameters
	        Element parameters = getParameters(spec, Constants.NamespaceVersion.V1);
	        if (null != parameters)
	            doc.add(parameters);
	
	    	// build a full copy of each of the spec report elements
	    	// referenced by the layout lcr's
	    	SimpleNamespaceContext nsc = new SimpleNamespaceContext();
	    	// In this branch, ids in referenced specs are matched under the rdsCM content-model
	    	// namespace instead of ldx.
	    	nsc.addNamespace("rds", responseNamespace);
	    	nsc.addNamespace("rdsCM", "http://developer.norbevia.com/schemas/rds/contentmodel/1");
	    	
	    	XPath xpath = doc.createXPath("./rds:document/rds:page//rds:lcr");
        	xpath.setNamespaceContext(nsc);

	    	List lst = xpath.selectNodes(doc);
	    	Iterator it = lst.iterator();
	
	    	String path = null;
	    	List found = null;
	    	Document exSpecDoc = null;
	    	
	    	String id = null;
	
	    	HashMap<String, Document> documents = new HashMap<String, Document>();
	        
	        while (it.hasNext())
	        {
	        	Element e = (Element)it.next();
	        	
	        	id = e.element("lcrID").getTextTrim();
	        	path = e.element("path").getTextTrim();
	        	
	        	exSpecDoc = documents.get(path);
	        	
	        	if (null == exSpecDoc)
	        	{
	        		String absoluteGatewayUrl = getSession().getAbsoluteGatewayURL();
	        		
	        		String exSpecDocStr = m_Connection.getReportSpecification(path,
					        PromptValue.toPValueArray(promptValues),
					        getSession(), true, absoluteGatewayUrl);
	        		// The same meta stylesheet that converted the main spec also converts each
	        		// referenced spec.
	        		exSpecDoc = metaTransform.convert(exSpecDocStr).getDocument();
	        		
	        		documents.put(path, exSpecDoc);
	        	}
	        	
	        	XPath ck = exSpecDoc.createXPath("/temp/rds:document/rds:page//rdsCM:id");
	        	ck.setNamespaceContext(nsc);
	        	
	        	found = ck.selectNodes(exSpecDoc);
	        	Iterator chk = found.iterator();
	
	        	while (chk.hasNext())
	        	{
	        		Element e2 = (Element)chk.next();
	        		
	        		if (id.equals(e2.getTextTrim()))
	        		{
	        			e.getParent().add((Element)e2.getParent().clone());
	        			break;
	        		}
	        	}
	        	
	        	e.detach();
	        }
	
	        lst.clear();
	        documents.clear();
	        
	        xpath = layout.createXPath("//rds:CSSStyle | //rds:RefStyle");
        	xpath.setNamespaceContext(nsc);

	        it = xpath.selectNodes(layout).iterator();
	        
	        StyleParser parser = new StyleParser(Constants.NamespaceVersion.V1);
	        
	    	while (it.hasNext())
	    	{
	    		Element style = (Element)it.next();
	    		
	    		// convert CSS string to child elements
	    		
	    		if (style.getName().equals("RefStyle"))
	    		{
		    		String str = style.getTextTrim();
		    		// Legacy style text goes into the element named by the V1 schema's style-ID
		    		// QName rather than ldx:style.
		    		style.getParent().addElement(m_Schema.getStyleIDQN()).setText(str);
	    		}
	    		else
	    		{
		    		String str = parser.parseSingleCSSStyle(style.getTextTrim());
		    		style.getParent().addElement(m_Schema.getStyleIDQN()).setText(str);
	    		}
	    			
	    		style.detach();
	    	}
	
	        xpath = layout.createXPath("//rds:ClassStyle");
        	xpath.setNamespaceContext(nsc);

	        
	    	it = xpath.selectNodes(layout).iterator();
	    	
	    	while (it.hasNext())
	    	{
	    		Element style = (Element)it.next();
	    		Element value = style.element("Value");
	    		Element name = style.element("Name");
	    		// convert CSS string to stylegroups
	    		if (null != name && null != value)
		    		parser.parseNamedCSSStyle(value.getTextTrim(), name.getTextTrim());
	    		
	    		style.detach();
	    	}
	    	
	    	Collection<StyleGroup> c = parser.getStyles();
	    	it = c.iterator();
	    	
	    	while (it.hasNext())
	    	{
	    		StyleGroup sg = (StyleGroup)it.next();
	    		
	    		// add stylegroup xml to layout element
	    		layout.add(sg.toXML());
	    	}
	    	
	    	m_SavedXML = doc.asXML();
	    	
	    	// The fixed types/1 URI is replaced in the text by the session's response namespace
	    	// URI.
	    	m_SavedXML = m_SavedXML.replaceAll("http://developer.norbevia.com/schemas/rds/types/1", getSession().getResponseNamespace().getURI());
    	}
    }    
    
    /**
     * Static and synchronized, so concurrent prompt requests read the entity file one at a time.
     */
    private static synchronized String getXHTMLEntities() {
    	try {
    		if (null != m_XHTMLEntities) {
    			return m_XHTMLEntities;
    		}
    	
    		// read the XHTML entity definitions that are prepended to the prompt XML
    		BufferedReader stream = new BufferedReader(new InputStreamReader(ConfigMgr.getInstance().getFileStream("/xslt/misc/xhtml.txt"), "UTF-8"));
            
            StringBuffer strBuffer = new StringBuffer();
            // Lines are joined without separators, so the result is the file's text with its line
            // breaks removed.
            String line = stream.readLine();
            
            while (null != line) {
            	strBuffer.append(line);
            	line = stream.readLine();
            } // while
            return strBuffer.toString();
    	} catch (Exception ex) {
    		// On failure the error is logged and null is returned. retrievePromptDescription then
    		// converts the prompt XML without the entity prefix.
    		CCSGeneralException ccsex = new CCSGeneralException("FLRESP_ERROR", ex, 500);
    		String message = ccsex.getServerLocaleMessage();
    		CCSLogger.getInstance().logRuntimeErrorMessage(message, null, null, null, ccsex.getSourceTrace());
    		return null;
    	}
    }
    
	/** {@inheritDoc} */
    public Conversation retrievePromptDescription(PromptValue[] promptValues, SearchPromptValue searchPrompt, Conversation conversation) throws CCSGeneralException, CCSAuthenticationException
    {
    	// Delegates with overrideCanUpgradeRDS false.
    	return retrievePromptDescription(promptValues, searchPrompt, conversation, false);
    }

    /** {@inheritDoc} */
    public Conversation retrievePromptDescription(PromptValue[] promptValues, SearchPromptValue searchPrompt, Conversation conversation, boolean overrideCanUpgradeRDS) throws CCSGeneralException, CCSAuthenticationException
    {
    	initTransforms();
    	
        ParameterValue[] pValues = null;
        // A null prompt array stays null rather than becoming an empty array. Each element is
        // converted in order.
        if (promptValues != null) {
            pValues = new ParameterValue[promptValues.length];
            
            for (int i=0; i<promptValues.length; i++) {
                pValues[i] = promptValues[i].toPValue();
            }
        }
        
        // A null prompt page means the connector returned no page to show. The empty-prompts
        // branch below handles that case.
        PromptPage promptPage = m_Connection.getPromptPages(m_ReportPath, conversation, pValues, searchPrompt, getSession(), overrideCanUpgradeRDS);
        
        if (promptPage != null) {
            String entities = getXHTMLEntities();
            StringBuffer strBuffer = new StringBuffer(promptPage.getPromptXML());
            
            if (null != entities) {
            	// The entity definitions are put in front of the prompt XML text, so entity
            	// references in it are defined when the stylesheet parses it.
            	strBuffer.insert(0, entities);
            } // if
                
            // V3 requests use the V3 prompt stylesheet. Every other version uses the shared one.
            Element promptElement = (getRequestVersion() == Constants.RequestVersion.V3) ? V3PromptsTransform.convert(strBuffer.toString()) : PromptsTransform.convert(strBuffer.toString());
            
            PromptValue[] answers = promptPage.getAnswers();
            // Each answer already held by the page is appended to the converted prompts as an
            // element in the session's response namespace.
            if (null != answers) {
            	for (int i=0; i<answers.length; i++) {
                    Element u = answers[i].toXML(getSession().getResponseNamespace(), true);
                    promptElement.add(u);
                }
            }
            
            m_SavedXML = promptElement.asXML();
            
            // The page's own conversation is returned so the caller can continue the prompt
            // exchange with it.
            return promptPage.getConversation();
        }
        
        // With no page, an empty prompts element in the version's namespace is stored, so
        // getInputStreams still has XML to return while the method returns null.
        if(getRequestVersion() == Constants.RequestVersion.V3) {
        	m_SavedXML = "<rds:prompts xmlns:rds=\"http://www.ibm.com/xmlns/prod/norbevia/rds/types/201310\"/>";
        }
        else {
        	m_SavedXML = "<rds:prompts xmlns:rds=\"http://developer.norbevia.com/schemas/rds/types/2\"/>";
    	}
        
        return null;
    }

	/** {@inheritDoc} */
    public void upgradeIDs(String reportPath, String[] ids, BaseRDSSession session, boolean legacy) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
    {
    	// Delegates with modified false.
    	upgradeIDs(reportPath, ids, session, legacy, false);
    }

	/** {@inheritDoc} */
    public void upgradeIDs(String reportPath, String[] ids, BaseRDSSession session, boolean legacy, boolean modified) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
    {
        // m_SavedXML starts empty and gets one mapping element appended per requested id. The
        // result is a run of sibling elements with no single root, and it stays "" when ids is
        // empty.
        m_SavedXML = "";
    	Document temp = DocumentHelper.createDocument();
    	Element top = temp.addElement("temp");
    	
    	boolean found = false;

        String gatewayURL = getSession().getGatewayURL(legacy, modified);
        
    	// The spec is fetched through the passed session's connector but with this provider's
    	// session and gateway URL, and without prompt values.
    	String spec = session.getC8Connector().getReportSpecification(reportPath,
    			null,
    			getSession(), true, gatewayURL);
    	
    	initTransforms();
    	// The upgrade stylesheet writes its output under the temporary "temp" root, which
    	// getIdNodes then searches.
    	UpgradeMetaTransform.convertToCCS(spec, top);
    	
    	List nodes = getIdNodes(temp.getRootElement());
    	
    	// For each requested id, the node scan stops at the first id element whose text equals it,
    	// or whose sibling "name" element's text equals it. The flags are reset per id, so one
    	// id's result never carries over to the next.
    	for (int i=0; i<ids.length; i++) {
    		Iterator it = nodes.iterator();
    		
    		String useName = null;
    		boolean useOldId = false;
    		found = false;
    		
    		Element e = null;
    		
    		while (it.hasNext()) {
    			e = (Element)it.next();
    			
    			// if id matches
    			if (ids[i].equals(e.getTextTrim())) {
    				found = true;
    				break;
    			} else {
    				Element nameElement = e.getParent().element("name");
    				
    				if (null != nameElement && nameElement.getTextTrim().equals(ids[i])) {
    					found = true;
    					useName = ids[i];
    					useOldId = true;
    					break;
    				}
    			}
    		}
    		
    		// A match on the id text maps to the sibling name's text, or to an empty new element
    		// when the node has no name. A match on the name keeps the requested string as the new
    		// value.
    		if (!useOldId && found) {
    			Element nameElement = e.getParent().element("name");
    			
    			if (null == nameElement) {
    				useName = null;
    			} else {
    				useName = nameElement.getTextTrim();
    			}	
    		}
    		
    		// Example: ids {"a1", "zz"} where a1's sibling name is "Sales" yields old a1, new
    		// Sales, found true. It then yields old zz, an empty new element, and found false.
    		Element mapping = DocumentHelper.createElement(m_Schema.getUMappingQN());
    		
    		mapping.addElement(m_Schema.getUOldQN()).addText(ids[i]);
    		Element newElement = mapping.addElement(m_Schema.getUNewQN());
    		if (null != useName) {
    			newElement.addText(useName);
    		}
    		mapping.addElement(m_Schema.getUFoundQN()).addText(found ? "true" : "false");
    		
    		m_SavedXML += mapping.asXML();
    	}
    }
    
    /**
     * Matches elements by local name, so any namespace prefix is found. The path starts with //,
     * so it searches the whole document of the given element, not only below it.
     */
    public static List getIdNodes(Element root) {
    	return root.selectNodes("//*[local-name()='id']");
    }

    /**
     * Deletes the stored attachment when this provider is garbage-collected, after the superclass
     * finalizer has run.
     */
    @Override
    protected void finalize() throws Throwable
    {
    	super.finalize();
    	
        if (m_attachment != null)
        {
            m_attachment.delete();
        }
    }

	/** 
	 * Deprecated - use the overload with more arguments instead.
	 */
    @Deprecated
    public Conversation beginRetrieveData(String versionType, String versionPath, String versionName, String burstKey, String burstID, PromptValue[] promptValues, boolean usePaging, boolean isDrill, Conversation conversation)
        throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	// Delegates with overrideCanUpgradeRDS false.
    	return beginRetrieveData(versionType, versionPath, versionName, burstKey, burstID, promptValues, usePaging, isDrill, conversation, false);
    }
    
    /** {@inheritDoc} */
    public Conversation beginRetrieveData(String versionType, String versionPath, String versionName, String burstKey, String burstID, PromptValue[] promptValues, boolean usePaging, boolean isDrill, Conversation conversation, boolean overrideCanUpgradeRDS)
        throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
        // Only prepares the conversation. No run is started here, and the connector is contacted
        // only for the hasVersion lookups.
        boolean useVersioned = false,
                setFormat = false;
        
        // The format defaults to layoutDataXML. A non-empty PROVIDER_OUTPUT_FORMAT on the passed
        // conversation overrides it, and it is used in the hasVersion checks.
        String reqOutputFormat = "layoutDataXML";
        
        if (conversation != null)
        {
	    	String outputFormat = (String) conversation.getProperty("PROVIDER_OUTPUT_FORMAT");
			if (!Utilities.isNullOrEmpty(outputFormat))
			{
				setFormat = true;
				reqOutputFormat = outputFormat;
			}
        }

        // A VERSION_NAME type or any burst id or key asks for a saved version rather than a live
        // run.
        if ("VERSION_NAME".equals(versionType) ||
            !Utilities.isNullOrEmpty(burstID) ||
            !Utilities.isNullOrEmpty(burstKey))
            useVersioned = true;

        // Mode is 100 by default, 101 for LIMITED_DATA, and 102 for both NO_DATA and LOND.
        int mode = 100;
        
        if ("LIMITED_DATA".equals(versionType)) {
            mode = 101;
        } else if( "NO_DATA".equals(versionType)) {
            mode = 102;
        }
        else if ("LATEST".equals(versionType) && !overrideCanUpgradeRDS ) {
        	// For LATEST, the connector's answer replaces the earlier choice. For example, LATEST
        	// with a burst id but no saved version in the requested format runs live. With
        	// overrideCanUpgradeRDS, LATEST matches no branch and keeps the earlier value.
        	useVersioned = m_Connection.hasVersion (m_ReportPath, reqOutputFormat);
        }        
        else if ( "LOND".equals(versionType))
        {
        	 // LOND sets the mode and also checks for a saved version. Unlike LATEST, it ignores
        	 // overrideCanUpgradeRDS.
        	 mode = 102;
        	 useVersioned = m_Connection.hasVersion (m_ReportPath, reqOutputFormat);
        }
        
        ParameterValue[] pValues = PromptValue.toPValueArray(promptValues);
        
        if (conversation==null)
        {
            // Without a conversation, a new one is built on the connector's bus header.
            conversation = new Conversation(m_Connection.getRSBus());
        }
        
        conversation.setProperty("searchPath", m_ReportPath);
        conversation.setProperty("promptValues", pValues);

        // A versioned conversation is marked complete at once, so polling ends immediately and
        // retrieveDataOutput fetches the saved version. Mode, paging and prompt keys are set only
        // for live runs.
        if (useVersioned)
        {
            conversation.setProperty("burstID", burstID);
            conversation.setProperty("burstKey", burstKey);
            conversation.setProperty("versionName", versionName);
            conversation.setProperty("versionPath", versionPath);
            conversation.setProperty("versionType", versionType);
            conversation.setProperty("versioned", "true");
            conversation.setProperty("status", "complete");
        }
        else
        {
	        conversation.setProperty("DATA_MODE_KEY", new Integer(mode));
	        // initialize=output makes the first checkDataStatus call start the run. Later calls
	        // then poll it.
	        conversation.setProperty("initialize", INIT_OUTPUT);
	        conversation.setProperty("PAGED_KEY", new Boolean(usePaging));
	        conversation.setProperty("PROMPT_KEY", new Boolean(isDrill));
	        conversation.setProperty("status", "working");
        }
        // The format is written back only when it came from the conversation in the first place.
        if (setFormat)
        {
        	conversation.setProperty("PROVIDER_OUTPUT_FORMAT", reqOutputFormat);
        }
        
        return conversation;
    }

    /** {@inheritDoc} */
    public void retrieveDrillOutput(Conversation conversation) throws CCSGeneralException, CCSAuthenticationException
    {
    	// Replaces the attachment and clears the XML, so getInputStreams returns the drill output.
    	m_attachment = m_Connection.getDrillOutput(conversation, getSession());
    	m_SavedXML = null;
    }

	/** {@inheritDoc} */
    public Conversation checkDataStatus(Conversation conversation) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
    {
    	String initialize = (String) conversation.getProperty("initialize");
        String gatewayURL = this.getGatewayURL(conversation);
        
    	if (INIT_OUTPUT.equals(initialize))
    	{
            // The marker is removed before starting the run, so the next call on this conversation
            // polls with checkRunRequest instead of starting another run.
            conversation.removeProperty("initialize");
            
    	    String path = (String) conversation.getProperty("searchPath");
    	    
            Boolean hasPagingKey = (Boolean) conversation.getProperty("PAGED_KEY");
            Boolean hasPromptKey = (Boolean) conversation.getProperty("PROMPT_KEY");
            
            Integer mode = (Integer) conversation.getProperty("DATA_MODE_KEY");
            
            ParameterValue[] pValues = (ParameterValue[]) conversation.getProperty("promptValues");
            
            // The arguments come from the properties beginRetrieveData stored. m_Compatability is
            // the inherited compatibility setting.
            return m_Connection.beginRunRequest(path,
                    pValues,
                    hasPagingKey,
                    mode,
                    conversation,
                    hasPromptKey,
                    m_Compatability,
                    gatewayURL);
    	} else if (INIT_DRILL.equals(initialize)) {
    		// The conversation's context property is passed as the drill id and sourceID as the
    		// cached conversation's id. beginDrill returns that cached conversation, not the one
    		// passed here.
    		String id = (String)conversation.getProperty("sourceID");
    		return beginDrill((String)conversation.getProperty("context"),
    					id,
    					(String)conversation.getProperty("direction"));
    	}
        else
        {
    		// With no marker, this is a status poll on a run that has already started.
    		return m_Connection.checkRunRequest(conversation, gatewayURL);
    	}
    }

	/** {@inheritDoc} */
    public void retrieveDataOutput(Conversation conversation) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
    {
    	try
    	{
	        // Any non-null "versioned" value selects the saved-version path. The version base is
	        // computed first, then the saved output is fetched for page index 0.
	        if (null != (String) conversation.getProperty("versioned"))
	        {                 
	            String versionType = (String) conversation.getProperty("versionType");
	            String versionPath = (String) conversation.getProperty("versionPath");
	            String versionName = (String) conversation.getProperty("versionName");
	            
	            String burstKey = (String) conversation.getProperty("burstKey");
	            String burstID = (String) conversation.getProperty("burstID");
	            
	            ParameterValue[] pValues = (ParameterValue[]) conversation.getProperty("promptValues");
	            m_VersionBase = m_Connection.generateBaseVersion(m_ReportPath, versionType,
	                                                                 versionName, versionPath, burstKey, burstID);
	            
	            m_attachment = m_Connection.getReportVersion (m_ReportPath,
	                    pValues,
	                    0,
	                    versionType,
	                    versionName,
	                    versionPath,
	                    burstKey,
	                    burstID,
	                    getSession(),
	                    conversation);
	        }
	        else
	        {
	            Boolean generatePageBreaks = (Boolean) conversation.getProperty("includePageBreaks");
	            // When page breaks are requested, the version base is built from the
	            // conversation's report store id.
	            if (generatePageBreaks != null && generatePageBreaks)
	            {
	                String itemID = (String) conversation.getProperty("reportStoreId");
	                m_VersionBase = m_Connection.generateVersionBaseWithPGBreaks(itemID);
	            }
	            // An attachment already carried by the conversation is taken, and ATTACHMENTS_KEY
	            // is removed. Only when none is present is the output fetched with getRunOutput.
	            m_attachment = conversation.getAttachment();
	            
	            if (m_attachment != null)
	            {
	                conversation.removeProperty("ATTACHMENTS_KEY");
	            }
	            else
	            {
	                String gatewayURL = this.getGatewayURL(conversation);
	                m_attachment = m_Connection.getRunOutput(conversation, gatewayURL);
	            }
	        }
	        // Cleared on both paths so that getInputStreams returns the new attachment rather than
	        // earlier XML.
	        m_SavedXML = null;
    	} catch (CCSPromptException ex) {
    		ex.setProvider(this);
    		throw ex;
    	}
    }
    
    /** {@inheritDoc} */
    public void saveDataContent(Conversation conversation) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
        // Saving is left wholly to the connector and does not change m_attachment or m_SavedXML.
        m_Connection.saveOutput(conversation);
    }

    /** {@inheritDoc} */
    public void cancelConversation(Conversation conversation) throws CCSGeneralException
    {
        m_Connection.cancelRunRequest(conversation);
    }

    /** {@inheritDoc} */
    public void releaseConversation(Conversation conversation) throws CCSGeneralException
    {
        // Null conversations and ones that beginRetrieveData marked versioned are skipped. Only
        // live runs are released through the connector.
        if(conversation != null && !("true".equals((String)conversation.getProperty("versioned")))){
        	m_Connection.releaseConversation(conversation);
        }
    }
    
    /** {@inheritDoc} */
    public Conversation beginDrill(String drillID, String convID, String direction) throws CCSGeneralException
    {
    	// Looks up the conversation by convID in the connector's cache and starts the drill on it.
    	// It removes initialize so the next checkDataStatus polls rather than starting the drill
    	// again, then writes the conversation back to the cache.
    	try {
	    	CCSSession m_Session = getSession();
	    	ConversationCache cache = m_Connection.conversationCache();
	    	Conversation conversation = cache.getConversation(convID);
	    	m_Connection.beginDrill(conversation, drillID, direction, m_Session);
	    	conversation.removeProperty("initialize");
	    	cache.updateConversation(convID, conversation);
	    	return conversation;
    	} catch (Exception ex) {
            // Any failure, including a missing cached conversation, becomes DRILL_REQUEST_ERROR
            // with status 500.
            throw new CCSGeneralException("DRILL_REQUEST_ERROR", 500);
        }
    }
    
	/** {@inheritDoc} */
    public void drill(String drillID, String convID, String direction) throws CCSGeneralException
    {
    	try
    	{
	        // Synchronous drill: begin, poll until complete, then store the drill output in
	        // m_attachment.
	        Conversation c = beginDrill(drillID, convID, direction);
	        while (!c.getProperty("status").equals("complete"))
	        {
	            c = checkDataStatus (c);
	        }
	        retrieveDrillOutput (c);
    	}
    	catch (Exception ex)
    	{
            // Authentication and prompt errors are also turned into DRILL_REQUEST_ERROR here, so
            // callers see one error type.
            throw new CCSGeneralException("DRILL_REQUEST_ERROR", 500);
    	}
    }

    public String generateAtomFeed (String safeURL,
                                    String newJobId,
                                    String media,                                                   
                                    String gatewayURL)
    throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
    {
    	try
        {	
    	    	// The spec is fetched without prompt values, using the caller's gateway URL. The
    	    	// generated Atom element is finished by prepareFeed with the same URL.
    	    	String spec = m_Connection.getReportSpecification (m_ReportPath,
    	                                                           null,
    	                                                           getSession(), true, gatewayURL);
    			
    	    	Element atom = new AtomGenerator().convertSpec(spec,newJobId,media);
    	    	return prepareFeed(safeURL,atom,gatewayURL);
        }
        catch (CCSPromptException ex)
        {
        	ex.setProvider (this);
        	throw ex;
        }
    }

	public Conversation beginRetrieveMeta(PromptValue[] promptValues, boolean legacy) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
    {
        // Delegates with modified false.
        return beginRetrieveMeta(promptValues, legacy, false);
    }
	
	/**
	 * Asynchronous counterpart of retrieveMetaContent. It only starts the spec request, and
	 * retrieveMetaOutput later converts what the conversation holds.
	 */
	public Conversation beginRetrieveMeta(PromptValue[] promptValues, boolean legacy, boolean modified) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		String gatewayURL = getSession().getGatewayURL(legacy, modified);
		
        Conversation retVal = m_Connection.beginReportSpecRequest(m_ReportPath,
                                                                      PromptValue.toPValueArray(promptValues),
                                                                      gatewayURL);
        // searchPath is recorded on the returned conversation alongside whatever the connector
        // set.
        retVal.setProperty("searchPath", m_ReportPath);
        
        return retVal;
	}
    
	public void retrieveMetaOutput(Conversation conversation) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
    {
		try
    	{
	        // strip namespace for the sake of xslt parsing
	        final String spec = Utilities.removeNamespaceFormSpec ((String) conversation.getProperty("reportspec")); 
	        // The legacy choice comes from ReportInfoLegacyCall and defaults to true when the
	        // property is absent. No prompt values are passed, so referenced specs are fetched
	        // with null prompt values.
	        boolean legacy = Utilities.parseOptionalObjectBoolean (conversation.getProperty("ReportInfoLegacyCall"), true);
	        this.convertSpecToInfo(null, spec,legacy);
    	}
        catch (CCSPromptException ex)
    	{
        	ex.setProvider (this);
        	throw ex;
    	}
    }
    
	/** {@inheritDoc} */
    public Conversation retrieveTreePromptNode(Conversation conversation, PromptValue[] pvalues) throws CCSGeneralException, CCSAuthenticationException
    {
    	// A null array is rejected with REQUEST_ERROR and status 400, while an empty array is
    	// passed on.
    	if (null == pvalues)
    	{
    		throw new CCSGeneralException("REQUEST_ERROR", 400);
    	}
    	
    	initTransforms();
    	
    	PromptPage promptPage = m_Connection.getTreePromptNodeChildren(conversation, PromptValue.toPValueArray(pvalues));
    			
		// Unlike prompt pages, tree-prompt XML gets no entity prefix. The V3 stylesheet is used
		// only for V3 requests.
		Element doc = (getRequestVersion() == Constants.RequestVersion.V3)? V3TreePromptTranform.convert(promptPage.getPromptXML()) : TreePromptTranform.convert(promptPage.getPromptXML());
		
    	m_SavedXML = doc.asXML();
    	
    	return promptPage.getConversation();
    }
    
    public String getViewerURL(String context) throws CCSGeneralException, CCSAuthenticationException
    {
    	return m_Connection.getViewerURL(m_ReportPath, context);
    }
    
    /**
     * Collects the parameter names used in the spec's filter expressions into one parameters
     * element. Returns null when no expression contains a '?'-delimited name.
     */
    protected Element getParameters(String spec, Constants.NamespaceVersion version) throws CCSGeneralException
    {
        try
        {
            Document doc = Utilities.parseText(spec);
            
            // filterExpression elements are matched by local name, so the spec's namespace does
            // not matter.
            List parameter = doc.selectNodes("//*[local-name()='filterExpression']");

            Element params;
            
            // V3 and V2 use their fixed types namespace as the default namespace. V1 uses the
            // session's response namespace.
            if (version == Constants.NamespaceVersion.V3)
            	params = DocumentHelper.createElement(new QName("parameters", new Namespace("","http://www.ibm.com/xmlns/prod/norbevia/rds/types/201310")));
            else if (version == Constants.NamespaceVersion.V2)
            	params =  DocumentHelper.createElement(new QName("parameters", new Namespace("","http://developer.norbevia.com/schemas/rds/types/2")));
            else
            	params = DocumentHelper.createElement(new QName("parameters", getSession().getResponseNamespace()));
           
            String tmp[];
            boolean found = false;

            int i;

            for (i = 0; i < parameter.size(); i++) 
            {
                Element elem = (Element)parameter.get(i);

                // Example: "[Year] = ?pYear? and [Region] in ?pRegion?" splits into "[Year] = ",
                // "pYear", " and [Region] in ", "pRegion". Trailing empty parts are dropped, and
                // the odd-indexed names are pYear and pRegion.
                tmp = elem.getText().split("\\?");

                // split returns an empty array for text made only of '?' characters, such as "??".
                // Such text is skipped.
                if (tmp.length > 0) 
                {
                	if (addFilterParameters (params, tmp, version))
                		found = true;
                }
            }

            if (!found)
                return null;
            
            return params;
        }
        catch (Exception e)
        {
            // Any failure, including a spec that does not parse, becomes PARSE_STREAM_ERROR with
            // status 500.
            throw new CCSGeneralException("PARSE_STREAM_ERROR", 500);
        }
    }
    
    protected boolean addFilterParameters(Element params, String[] values, Constants.NamespaceVersion version) {
        // Returns true whenever the array has an odd index, that is, two or more parts, even if
        // every name was added earlier. A call that only repeats known names therefore yields an
        // empty parameters element rather than null.
        boolean found_filterParam = false;
        for (int i = 0; i < values.length; i++) {
            // odd-indexed parts lie between '?' markers and are parameter names
                if ((i & 1 ) != 0) {
                    found_filterParam = true;
                    
                    if (!addedParameters.contains(values[i]))
                    {                     
                    	Element e;
                    	// Non-V1 versions add the element by local name only. V1 gives it the
                    	// session's response namespace.
                    	if (version !=  Constants.NamespaceVersion.V1)
                         e = params.addElement("parameter");
                    	else
                    	  e = params.addElement(new QName("parameter", getSession().getResponseNamespace()));
                    		
                        e.setText(values[i]);
                        addedParameters.add(values[i]);
                }
            }
        }
        return found_filterParam;
    } 
    
    
    public PromptStruct getPromptPage(String evalID, PromptValue[] pvalues) throws CCSGeneralException, CCSAuthenticationException
    {
    	PromptAnswersCache cache = m_Connection.promptAnswersCache();
    	String extraParams = "";
    	String ansID = "";
    	String url = "";
    	
    	// Answers that are supplied are stored in the connector's prompt-answer cache. Otherwise a
    	// fresh empty prompt entry is made, and either way its id goes into the prompt URL.
    	if (null != pvalues && pvalues.length > 0)
    	{
    		ansID = cache.addPromptAnswers(pvalues);
    	}
    	else
    	{
    		ansID = cache.newPrompt();
    	}
    	
    	url = m_Connection.formCCSPromptURL(evalID, m_ReportPath, ansID);
        
    	return new PromptStruct(url, ansID);
    }
    
    public String generateAtomFeed_DS (String safeURL,
                   String tableName,
                   String sessionURL,
                   String media,                                       
                   String gatewayURL,
                   boolean isFlat)
    throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
    {
    	// The timer is stopped in finally, so it closes on success and on every exception.
    	Object timerTag = CCSLogger.getInstance().startTimer (0, "execute", "Norbevia8ContentProvider:generateAtomFeed_DS", null);
    	
    	try
        {	    
    	
    			// Only the permissions property is requested for the report path.
    			PropEnum propEnums[] = new PropEnum[1];
    			propEnums[0] = PropEnum.permissions;
    			
    			BaseClass[] classes = m_Connection.queryCM (m_ReportPath, propEnums);
    			
    			boolean isAnalysis = false;
    			boolean hasRead = false;
    			
    			// Only the first returned object is inspected. Its type decides whether it is an
    			// Analysis, and its permission values are searched for "read".
    			if(classes.length > 0){
    				// check for analysis
    				if(classes[0] instanceof Analysis)
    					isAnalysis = true;
    				
    				String[] perms = classes[0].getPermissions().getValue();
    				
    				for(int i=0; i < perms.length; i++){
    					if(perms[i].equals("read")){
    						hasRead = true;
    						break;
    					}
    				}
    				
    			}
    			
    			// No returned object, or no read permission, fails with INSUFFICIENT_PERMISSIONS
    			// and status 400 before any spec is fetched.
    			if(!hasRead)
    				throw new CCSGeneralException("INSUFFICIENT_PERMISSIONS",400);
    		
    	    	// The spec is fetched with the session's absolute gateway URL, while prepareFeed
    	    	// gets the caller's gatewayURL.
    	    	String spec = m_Connection.getReportSpecification (m_ReportPath,
    	                                                           null,
    	                                                           getSession(), true, getSession().getAbsoluteGatewayURL());
    			
    	    	AtomGenerator feedGen = new AtomGenerator();
    	    	Element atom = null;
    	    	
    	    	// isFlat and whether the object is an Analysis choose among the four feed
    	    	// builders. Only the Analysis variants take the locale (media).
    	    	if(isFlat){ // flat feed
    	    		if(isAnalysis) // analysis flat feed
    	    			atom = feedGen.convertSpec_DS_AnalysisFlat(spec, tableName, sessionURL, media);
   	    		else
   	    			atom = feedGen.convertSpec_DSFlat(spec,tableName,sessionURL);
    	    	}
    	    	else{
    	    		if(isAnalysis) // analysis feed
    	    			atom = feedGen.convertSpec_DS_Analysis(spec, tableName, sessionURL, media);
    	    		else
    	    			atom = feedGen.convertSpec_DS(spec,tableName,sessionURL);
    	    	}
    	    	
    	    	return prepareFeed(safeURL,atom,gatewayURL);
        }
        catch (CCSPromptException ex)
        {
        	ex.setProvider (this);
        	throw ex;
        }
		finally {
			CCSLogger.getInstance().stopTimer (timerTag);
		}
    }
    
    public Conversation restoreConversation(Conversation cache) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	String gatewayURL = this.getGatewayURL(cache);
        // The restored conversation is checked once before being returned, so the caller gets its
        // current status.
        Conversation c = m_Connection.restoreConversation (cache, gatewayURL);
        return m_Connection.checkRunRequest(c, gatewayURL);
    }
    
    @Override
	public ContextList getContextList(Conversation conversation, String[] ids)
			throws CCSGeneralException, CCSAuthenticationException,
			CCSPromptException {
		return m_Connection.getContext(conversation, this.getSession(), ids);
	}

    @Override
	public MetadataMap getMetaDataMap(Conversation conversation)
			throws CCSGeneralException, CCSAuthenticationException,
			CCSPromptException {
		return m_Connection.getMetadata(conversation, this.getSession());
	}
    
    @Override
    public ContextData getDataContext(Conversation conversation, String drillId) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
        ContextList ctxList = null; 
        MetadataMap metaMap = null;
        // The context list is fetched only when a drill id is given; otherwise contextList()
        // returns null. Metadata is always fetched.
        if(drillId != null){
    	String[] ids = ContextList.extractIds(drillId);
        // call getContext and getMetadata
    	
        ctxList = m_Connection.getContext(conversation, this.getSession(), ids);
        }
        final ContextList contextsFinal = ctxList;
        metaMap = m_Connection.getMetadata(conversation, this.getSession());
        final MetadataMap metadataMap = metaMap;

        // The returned object only hands back the values captured above and makes no further
        // calls.
        return new ContextData() {
            @Override
            public MetadataMap metadataMap() {
                return metadataMap;
            }
            @Override
            public ContextList contextList() {
                return contextsFinal;
            }
            
        };

	}
    
    @Override
    public Element collectPrompts (Conversation session)
            throws CCSGeneralException, CCSAuthenticationException
    {
        // Collection is left to the connector, which uses this report path and session.
        return m_Connection.collectParameterValues(session, m_ReportPath, getSession());
    }
    
    @Override
    public Element promptForward(Conversation session, PromptValue[] pvalues) throws CCSGeneralException, CCSAuthenticationException {
    	Object reprompt = session.getProperty("reprompt");
    	SearchPromptValue search = null; 
    	boolean isReprompt = false;
    	
    	// The presence of a "reprompt" property, whatever its value, marks a reprompt. Only then
    	// is the stored "search" value passed on.
    	if (reprompt != null) {
    		isReprompt = true;
    	}
    	
    	if (isReprompt) {
    		search = (SearchPromptValue)session.getProperty("search");
    	}
        
        ParameterValue[] pValues = PromptValue.toPValueArray(pvalues);
        
    	return m_Connection.nextPromptPage(session, isReprompt, pValues, search, getSession());
    }
    
    @Override
    public void runForward(Conversation session, PromptValue[] pvalues) throws CCSGeneralException, CCSAuthenticationException {
        Object reprompt = session.getProperty("reprompt");
        SearchPromptValue search = null; 
        boolean isReprompt = false;
        
        if (reprompt != null) {
            isReprompt = true;
        }
        
        if (isReprompt) {
            search = (SearchPromptValue)session.getProperty("search");
        }
        
        ParameterValue[] pValues = PromptValue.toPValueArray(pvalues);
        
        // As in retrieveDataOutput, an attachment already on the conversation is taken and
        // ATTACHMENTS_KEY removed. Otherwise the next page is fetched as an attachment, and the
        // XML is cleared either way.
        m_attachment = session.getAttachment();
        
        if (m_attachment != null) {
            session.removeProperty("ATTACHMENTS_KEY");
        }
        else {
            m_attachment = m_Connection.forwardPageAsAttachment(session, isReprompt, pValues, search, getSession());            
        }
        m_SavedXML = null;
    }

    @Override
    public Element promptBack(Conversation session, PromptValue[] pvalues) throws CCSGeneralException, CCSAuthenticationException {
    	ParameterValue[] pValues = PromptValue.toPValueArray(pvalues);
        // Steps back one prompt page with the given answers and returns the connector's page
        // element.
        return m_Connection.perviousPromptPage(session, pValues, getSession());
    }

    @Override
    public Conversation nextPage(Conversation session) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
    	// Each page move derives the gateway URL from the conversation and returns the
    	// conversation the connector gives back.
    	String gatewayURL = this.getGatewayURL(session);
        return m_Connection.nextReportPage(session, gatewayURL);
    }
    
    @Override
    public Conversation previousPage(Conversation session) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
    	String gatewayURL = this.getGatewayURL(session);
        return m_Connection.previousReportPage(session, gatewayURL);
    }
    
    @Override
    public Conversation firstPage(Conversation session) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
    	String gatewayURL = this.getGatewayURL(session);
        return m_Connection.firstReportPage(session, gatewayURL);
    }
    
    @Override
    public Conversation lastPage(Conversation session) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
    	String gatewayURL = this.getGatewayURL(session);
        return m_Connection.lastReportPage(session, gatewayURL);
    }
    
    @Override
	public String getSavedOutputStoreID(String format, String burstID, String burstKey)
			throws CCSGeneralException, CCSAuthenticationException {
    	// The connector takes burstKey before burstID, the reverse of this method's parameters,
    	// and format last.
    	return m_Connection.getSavedOutputStoreID(m_ReportPath, burstKey, burstID, format);
	}

    @Override
	public String getSavedOutput(String format, String burstID, String burstKey)
			throws CCSGeneralException, CCSAuthenticationException {
    	// Stores the saved output as the current attachment, clears the XML, and returns its
    	// content type.
    	m_attachment = m_Connection.getSavedOutput(m_ReportPath, burstKey, burstID, format);
    	m_SavedXML = null;
    	
		return m_attachment.getContentType();
	}
    
    public void setWSDLValidator(SpecValidator specValidator) {
        wsdlValidator = specValidator;
    }

    @Override
    public String getReportOutputContentType(String format) {
    	// Upper-casing is followed by case-insensitive name checks. For example, "csv" gives
    	// text/csv, several spreadsheet formats share one type, and an unknown format gives ""
    	// rather than null.
    	String formatUpper = format.toUpperCase();
		if (OutputFormatEnums.formatXML.equalsIgnoreCaseName(formatUpper) ||
			OutputFormatEnums.formatLDX.equalsIgnoreCaseName(formatUpper) ||
			OutputFormatEnums.formatPagedLDX.equalsIgnoreCaseName(formatUpper) ) {
			return "text/xml";
		}
		else if (OutputFormatEnums.formatPDF.equalsIgnoreCaseName(formatUpper)   ) {
			return "application/pdf";
		}
		else if ( OutputFormatEnums.formatCSV.equalsIgnoreCaseName(formatUpper) ) {
			return "text/csv";
		}
		else if ( OutputFormatEnums.formatSingleXLS.equalsIgnoreCaseName(formatUpper)||
				  OutputFormatEnums.formatXLS.equalsIgnoreCaseName(formatUpper) ||
				  OutputFormatEnums.formatXLWA.equalsIgnoreCaseName(formatUpper) ||
				  OutputFormatEnums.formatXlsxData.equalsIgnoreCaseName(formatUpper)  ) {
			return "application/vnd.ms-excel";
		}
		else if ( OutputFormatEnums.formatSpreadsheetML.equalsIgnoreCaseName(formatUpper) ) {
			return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		}
		else if ( OutputFormatEnums.formatHTML.equalsIgnoreCaseName(formatUpper) ||
				  OutputFormatEnums.formatHTMLFragment.equalsIgnoreCaseName(formatUpper) ) {
			return "text/html";
		}
		else if ( OutputFormatEnums.formatMHT.equalsIgnoreCaseName(formatUpper) ) {
			return "message/rfc822";
		}
		else if ( OutputFormatEnums.formatXHTML.equalsIgnoreCaseName(formatUpper) ) {
			return "application/xhtml+xml";
		}
		else {
			//unknown
			return "";
		}
	}

	@Override
	public HashSet<String> getUserCapabilities() throws CCSGeneralException, CCSAuthenticationException {
		return m_Connection.getCapabilities();
	}

	@Override
	public String[] getSupportedOutputFormats() throws CCSGeneralException, CCSAuthenticationException {
		// get caps
		HashSet<String> caps  = getUserCapabilities();
		// Looks up the user's capabilities through the connector, then maps them to formats.
		return getSupportedOutputFormats(caps);
	}

	@Override
	public String[] getSupportedOutputFormats(HashSet<String> caps) {
		//generate return value based on capabilities
		ArrayList<String> formats = new ArrayList<String>();
		// Formats are listed in a fixed order: CSV, PDF, the three spreadsheet formats, XML, then
		// MHT. For example, caps holding only the PDF capability give PDF and MHT, and empty caps
		// give MHT alone.
		if(caps.contains(OutputFormatEnums.capabilityCanGenerateCSVOutput.toString()))
			formats.add(OutputFormatEnums.formatCSV.toString());
		
		if(caps.contains(OutputFormatEnums.capabilityCanGeneratePDFOutput.toString()))
			formats.add(OutputFormatEnums.formatPDF.toString());
		
		// The XLS capability adds SpreadsheetML, XLWA and XlsxData, not the XLS or single-XLS
		// formats themselves.
		if(caps.contains(OutputFormatEnums.capabilityCanGenerateXLSOutput.toString())){
			formats.add(OutputFormatEnums.formatSpreadsheetML.toString());
			formats.add(OutputFormatEnums.formatXLWA.toString());
			formats.add(OutputFormatEnums.formatXlsxData.toString());
		}

		if(caps.contains(OutputFormatEnums.capabilityCanGenerateXMLOutput.toString()))
			formats.add(OutputFormatEnums.formatXML.toString());

		// MHT is offered regardless of capabilities
		formats.add(OutputFormatEnums.formatMHT.toString());
			
		return formats.toArray(new String[formats.size()]);
	}

	@Override
	public BiBusHeader getBiBusHeader() {
		return m_Connection.getRSBus();
	}

	@Override
	public ManagedAttachment getAttachment() {
		// Returns whatever the last attachment-storing call left, which is null before any such
		// call.
		return m_attachment;
	}
}
