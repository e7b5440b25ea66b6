/*
 * Stores conversations and prompt answers as strings, each added through the connector as a
 * RunTimeState whose returned store ID becomes the key, and also put into m_tds under a map name
 * and the passport. Reads try m_tds first and fall back to querying the connector by store ID when
 * the cached value is null or blank. Conversations travel as Java-serialized objects encoded with
 * CCLWeb64, while prompt answers travel as a SOAP-encoded parameterValues XML string built by
 * promptValuesToString and parsed back in promptAnswers. Update and delete change the connector
 * record first, log any failure, and then still update or remove the m_tds entry.
 */
package com.ibm.cognos.ccs.internal.cache;

import com.norbevia.ccl4j.util.CCLWeb64;
import com.norbevia.ccs.cache.ConversationCache;
import com.norbevia.ccs.cache.PromptAnswersCache;
import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.AnyTypeProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BoundRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.DeleteOptions;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.RunTimeState;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.UnboundedEndRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.UnboundedStartRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.UpdateActionEnum;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.ibm.cognos.tds.TDS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Both cache interfaces share one passport and one m_tds, so the two kinds of data are kept apart
 * only by the map name passed to add, get, update and delete.
 */
public class CMSCache implements ConversationCache, PromptAnswersCache
{
    /**
     * Map names used as the first key part in m_tds; each stored string is found by map, passport
     * and store ID together.
     */
    private static final String CONVERSATION_MAP = "cmsConversations";
    private static final String PROMPTANSWERS_MAP = "cmsPromptAnswers";
    /**
     * Compared case-sensitively when reading the inclusive text and the nil attribute back from
     * prompt XML.
     */
    private static final String TRUE = "true";
    /**
     * Scopes every m_tds entry, so a cache built with another passport cannot see these entries
     * through m_tds, only through the connector fallback in get.
     */
    private String m_passport;
    private TDS m_tds;
    
    public static final String COMPONENTID_PS = "PS";
    
    /**
     * The xsi type and nil attributes written by promptValuesToString and setValue; nil marks a
     * null use or display value.
     */
    private static final Namespace NS_XSI = Namespace.get("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    private static final QName QN_XSI_TYPE = DocumentHelper.createQName("type", NS_XSI);
    private static final QName QN_XSI_NIL = DocumentHelper.createQName("nil", NS_XSI);

    /**
     * The SOAP-ENC arrayType attribute is written on the parameterValues root and on each value
     * element to declare their item type.
     */
    private static final Namespace NS_SOAPENC = Namespace.get("SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");
    private static final QName QN_ARRAYTYPE = new QName("arrayType", NS_SOAPENC);
    
    public static final String OUTPUT = "output";
    
    private final Norbevia8Connector m_connector;

    public CMSCache(String passport, Norbevia8Connector connector, TDS tds)
    {
        m_passport = passport;
        m_connector = connector;
        m_tds = tds;
    }

    public TDS tds()
    {
        return m_tds;
    }

    public String passport()
    {
        return m_passport;
    }

    /**
     * Returns null without contacting the connector when serialization fails, because serialize
     * then yields null and add skips null values.
     */
    public String addConversation(Conversation conversation) throws CCSGeneralException, CCSAuthenticationException
    { 
        return add(CONVERSATION_MAP, serialize(conversation));
    }

    /**
     * Returns null when neither m_tds nor the connector has a state for the ID; a state that
     * cannot be decoded or deserialized is logged and rethrown as an internal-error exception.
     */
    public Conversation getConversation(String id) throws CCSGeneralException, CCSAuthenticationException
    {
    	Conversation cc = null; 
        String b64String = get(CONVERSATION_MAP, id);

        if (null != b64String)
        {
            try
            {
                byte[] bytes = CCLWeb64.decode(b64String);
                ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bai);
                cc = (Conversation)ois.readObject();
            }
            catch (Exception e)
            {
                CCSGeneralException ex = new CCSGeneralException("CMSCache::getConversation", e, HttpURLConnection.HTTP_INTERNAL_ERROR);
                CCSLogger.getInstance().logRuntimeErrorMessage(ex.getServerLocaleMessage(), "", null, null, ex.getSourceTrace());
                throw ex;
            }
        }
        return cc;
    }

    /**
     * When serialization fails, nothing is written, so the previously stored state stays in place.
     */
    public void updateConversation(String id, Conversation conversation)
    {
        String state = serialize(conversation);
        if (null != state)
            update(CONVERSATION_MAP, id, state);
    }

    public void deleteConversation(String id)
    {
        delete(CONVERSATION_MAP, id);
    }

    /**
     * Creates a record holding an empty string; add accepts it because only null is skipped, so
     * the caller gets a store ID to fill later.
     */
    public String newPrompt() throws CCSGeneralException, CCSAuthenticationException{
        return add(PROMPTANSWERS_MAP, "");
    }

    /**
     * document.asXML() in promptValuesToString puts an XML declaration before the root, so the
     * string is cut at the root tag; if the tag is not found, an empty string is stored.
     */
    public String addPromptAnswers(PromptValue[] promptAnswers) throws CCSGeneralException, CCSAuthenticationException {
    	String str = promptValuesToString(promptAnswers);
    	int pos = str.indexOf("<parameterValues");
    	String value = "";
    	if(pos>-1)
    		value = str.substring(pos);
        return add(PROMPTANSWERS_MAP, value);
    }

    /**
     * Rebuilds PromptValue objects from the stored XML; a parse failure is logged, not thrown, and
     * leaves the result null, while a parsed document with no item children yields an empty array.
     */
    public PromptValue[] promptAnswers(String id) throws CCSGeneralException, CCSAuthenticationException{
        Document doc = null;
        PromptValue[] promptValues = null;

        String xml = get(PROMPTANSWERS_MAP, id);
        try{
        	doc = Utilities.parseText(xml);
        }
        catch (Exception e) {
            Locale l = ConfigMgr.getInstance().getServerLocale();
            CCSLogger.getInstance().logRuntimeErrorMessage(CCLMessage.getResMessage("GETPROMPT_ERROR", l),"",null,null,null);
        }

        if (doc != null){
            Element promptValuesElement = doc.getRootElement();
            // Each root item is one parameter whose name element gives the name and whose value
            // element lists its value items.
            List paramList = promptValuesElement.elements("item");
            promptValues = new PromptValue[promptValuesElement.elements("item").size()];
            for (int i = 0; i < paramList.size(); i ++){
                Element parmElement = (Element)paramList.get(i);
                ParameterValue parmValue = new ParameterValue();
                parmValue.setName(parmElement.elementText("name"));
                Element valuesElement = parmElement.element("value");
                List parmValuesList = valuesElement.elements("item");
                ParmValueItem[] parmValues = new ParmValueItem[parmValuesList.size()];
                for (int j = 0; j < parmValuesList.size(); j++){
                    Element element = (Element)parmValuesList.get(j);
                    // The type attribute selects which of the four value item classes to build; an
                    // item whose type contains none of the four names leaves its array slot null.
                    String type = element.attributeValue("type");
                    
                    if (type.indexOf("simpleParmValueItem") > -1){
                        SimpleParmValueItem sParmValue = new SimpleParmValueItem();
                        sParmValue.setInclusive(getInclusive(element.element("inclusive")));
                        Element useElement = element.element("use");
                        Element displayElement = element.element("display");
                        //The credential type parameter valueItems have children elements 'use' and 'display' defined as credential
                        if(displayElement != null && displayElement.element("credential")!=null)
                        {
                        	sParmValue.setUse(useElement.element("credential").asXML());
                        	sParmValue.setDisplay(displayElement.element("credential").asXML());
                        }else
                        {
                            sParmValue.setUse(getValue(useElement));
                            sParmValue.setDisplay(getValue(displayElement));
                        }
                        parmValues[j] = sParmValue;
                    }
                    else if (type.indexOf("unboundedStartRangeParmValueItem") > -1){
                        UnboundedStartRangeParmValueItem startRangeParmValue = new UnboundedStartRangeParmValueItem();
                        startRangeParmValue.setInclusive(getInclusive(element.element("inclusive")));
                        Element endElement = element.element("end");
                        // A missing end element leaves the end unset instead of creating an empty
                        // item.
                        if (endElement != null){
                            SimpleParmValueItem endsParmValue = new SimpleParmValueItem();
                            endsParmValue.setInclusive(getInclusive(endElement.element("inclusive")));
                            endsParmValue.setDisplay(getValue(endElement.element("display")));
                            endsParmValue.setUse(getValue(endElement.element("use")));
                            startRangeParmValue.setEnd(endsParmValue);
                        }
                        parmValues[j] = startRangeParmValue;
                    }
                    else if (type.indexOf("unboundedEndRangeParmValueItem") > -1){
                        UnboundedEndRangeParmValueItem endRangeParmValue = new UnboundedEndRangeParmValueItem();
                        endRangeParmValue.setInclusive(getInclusive(element.element("inclusive")));
                        Element startElement = element.element("start");
                        // A missing start element leaves the start unset, mirroring the end
                        // handling in the unbounded start case.
                        if (startElement != null){
                            SimpleParmValueItem startsParmValue = new SimpleParmValueItem();
                            startsParmValue.setInclusive(getInclusive(startElement.element("inclusive")));
                            startsParmValue.setDisplay(getValue(startElement.element("display")));
                            startsParmValue.setUse(getValue(startElement.element("use")));
                            endRangeParmValue.setStart(startsParmValue);
                        }
                        parmValues[j] = endRangeParmValue;
                    }
                    else if (type.indexOf("boundRangeParmValueItem") > -1){
                        // A bound range reads start and end separately, so either can be absent
                        // without affecting the other.
                        BoundRangeParmValueItem rangeParmValue = new BoundRangeParmValueItem();
                        rangeParmValue.setInclusive(getInclusive(element.element("inclusive")));
                        Element startElement = element.element("start");
                        if (startElement != null){
                            SimpleParmValueItem startParmValue = new SimpleParmValueItem();
                            startParmValue.setInclusive(getInclusive(startElement.element("inclusive")));
                            startParmValue.setDisplay(getValue(startElement.element("display")));
                            startParmValue.setUse(getValue(startElement.element("use")));
                            rangeParmValue.setStart(startParmValue);
                        }
                        Element endElement = element.element("end");
                        if (endElement != null){
                            SimpleParmValueItem endParmValue = new SimpleParmValueItem();
                            endParmValue.setInclusive(getInclusive(endElement.element("inclusive")));
                            endParmValue.setDisplay(getValue(endElement.element("display")));
                            endParmValue.setUse(getValue(endElement.element("use")));
                            rangeParmValue.setEnd(endParmValue);
                        }
                        parmValues[j] = rangeParmValue;
                    }
                }
                // The item array keeps the document order of the value items.
                parmValue.setValue(parmValues);
                promptValues[i] = new PromptValue(parmValue);
            }
        }		
        return promptValues;
    }

    /**
     * Only the exact text "1" or "true" gives true; a missing element, "0", "false" or "True" all
     * give false, which matches the "true" and "false" text written by promptValuesToString.
     */
    private boolean getInclusive(Element inclusiveElement){

        boolean inclusive = false;
        if (inclusiveElement != null){
            String inc = inclusiveElement.getText();
            inclusive = ("1".equals(inc) || CMSCache.TRUE.equals(inc)) ? true : false;
        }
        return inclusive;
    }

    /**
     * An element marked nil="true", as setValue writes for null, reads back as null rather than as
     * empty text, so null use and display values survive the round trip.
     */
    private String getValue(Element element)
    {
        if (element != null && CMSCache.TRUE.equals(element.attributeValue("nil")))
            element = null;
        return (element != null ? element.getText() : null);
    }

    /**
     * Adds a new record through the connector, takes the store ID from the first returned object
     * and caches the value under that ID; the cache is written only after addToCM returns, and a
     * null value returns null with nothing stored.
     */
    private String add(String map, String value) throws CCSGeneralException, CCSAuthenticationException
    {
        String id = null;

        if(null != value)
        {
            AddOptions opt = new AddOptions();
            // The fail update action is passed so the add does not overwrite an existing object.
            opt.setUpdateAction(UpdateActionEnum.fail);

            RunTimeState state = new RunTimeState();
            state.setState(new AnyTypeProp());
            state.getState().setValue(value);

            BaseClass[] items = new BaseClass[] {state};
            BaseClass[] r = m_connector.addToCM("~~", items, opt);
            id = (((RunTimeState)r[0]).getStoreID().getValue()).get_value();

            m_tds.putMappedValue(map, m_passport, id, value);
        }
        return id;
    }

    /**
     * Failures reading m_tds are logged and swallowed so the connector query still runs;
     * exceptions from queryCM propagate to the caller.
     */
    private String get(String map, String id) throws CCSGeneralException, CCSAuthenticationException
    {
        String state = null;
        try
        {
            state = (String)m_tds.getMappedValue(map, m_passport, id);
        }
        catch (Exception e)
        {
            CCSGeneralException ex = new CCSGeneralException("CMSCache::get", e, HttpURLConnection.HTTP_INTERNAL_ERROR);
            CCSLogger.getInstance().logRuntimeErrorMessage(ex.getServerLocaleMessage(), "", null, null, ex.getSourceTrace());
        }

        // CM a bit of a backup
        if(null == state || state.trim().length() == 0)
        {
		    // The ID is placed between double quotes inside the storeID query expression; when the
		    // query returns nothing, null is returned.
		    BaseClass[] r = m_connector.queryCM("storeID(\""+ id+"\")", new PropEnum[] {PropEnum.storeID, PropEnum.state});
		    if (null != r && r.length > 0)
	        {
		        state = ((RunTimeState)r[0]).getState().getValue();
	        }
        }
        return state;
    }

    /**
     * Replaces the state of an existing record and then caches it; any failure, including a
     * missing record, is logged as not found and not rethrown, and m_tds still receives the new
     * state.
     */
    private void update(String map, String id, String state)
    {
        PropEnum[] props = new PropEnum[] {PropEnum.state, PropEnum.storeID, PropEnum.searchPath};
        try
	    {
            BaseClass[] r = m_connector.queryCM("storeID(\""+ id+"\")", props);
	        // The first query result must be a RunTimeState; a null or empty result or another
	        // type is treated as not found.
	        if (r == null || ((r.length == 0)  ||(!(r[0] instanceof RunTimeState))))
	        {
	            throw new CCSGeneralException("CMSCache::update", HttpURLConnection.HTTP_NOT_FOUND);
	        }

	        AnyTypeProp prop = new AnyTypeProp();
	        prop.setValue(state);

	        RunTimeState st = (RunTimeState)r[0];
	        st.setState(prop);

	        // The queried array, with its first element's state replaced, is sent back in one
	        // update call.
	        m_connector.updateCM(r, new UpdateOptions());
	    }
	    catch (Exception e)
	    {
	        CCSGeneralException ex = new CCSGeneralException("CMSCache::update", e, HttpURLConnection.HTTP_NOT_FOUND);
	        CCSLogger.getInstance().logRuntimeErrorMessage(ex.getServerLocaleMessage(), "", null, null, ex.getSourceTrace());
	    }
        m_tds.putMappedValue(map, m_passport, id, state);
    }

    /**
     * Deletes the record through the connector and then removes the m_tds entry; every connector
     * failure is logged under the DELETE_STATEINFO message and not rethrown.
     */
    private void delete(String map, String id)
    {
        PropEnum[] props = new PropEnum[] {PropEnum.state};

        try
        {
        	BaseClass[] _state = m_connector.queryCM("storeID(\""+ id+"\")", props);
    	    if (_state == null){
    	        throw new CCSGeneralException("DELETE_STATEINFO", HttpURLConnection.HTTP_NOT_FOUND);
    	    }
    	    // An empty result array fails at _state[0] and is handled by the same catch as the
    	    // explicit checks.
    	    if (!(_state[0] instanceof RunTimeState)){
    	        throw new CCSGeneralException("DELETE_STATEINFO", HttpURLConnection.HTTP_NOT_FOUND);
    	    }

    	    DeleteOptions opt = new DeleteOptions();
    	    m_connector.deleteFromCM(_state, opt);
        }
        catch (Exception e)
        {
            Locale l = ConfigMgr.getInstance().getServerLocale();
            CCSLogger.getInstance().logRuntimeErrorMessage(CCLMessage.getResMessage("DELETE_STATEINFO", l),"",null,null,null);
        }

        // Runs after the try block, so the cached entry is removed even when the connector delete
        // fails.
        m_tds.removeMappedValue(map, m_passport, id);
    }

    /**
     * Java-serializes the object and encodes the bytes with CCLWeb64; any failure is logged and
     * yields null, which callers treat as nothing to store.
     */
    private String serialize(Object obj)
    {

        String ser = null;
        try
        {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            oos.writeObject(obj);
            byte[] bytes = bao.toByteArray();
            ser = CCLWeb64.encode(bytes);
        }
        catch (Exception e)
        {
            ser = null;
            CCSGeneralException ex = new CCSGeneralException("CMSCache::serialize", e, HttpURLConnection.HTTP_INTERNAL_ERROR);
            CCSLogger.getInstance().logRuntimeErrorMessage(ex.getServerLocaleMessage(), "", null, null, ex.getSourceTrace());
        }
        return ser;
    }
    
    /**
     * Builds the XML that promptAnswers parses: for a prompt named Year with one simple item whose
     * use and display are both 2020 and inclusive is true, the result is one root item holding
     * name Year in CDATA and a value element with one simpleParmValueItem item whose inclusive
     * text is "true" and whose use and display are 2020.
     */
    private static String promptValuesToString(PromptValue[] pvs)
    {
        Document document = DocumentHelper.createDocument();
        Element parameterValues = document.addElement("parameterValues");
        parameterValues.addAttribute(CMSCache.QN_XSI_TYPE, "SOAP-ENC:Array");
        parameterValues.addAttribute(CMSCache.QN_ARRAYTYPE, "bus:parameterValue[]");

        for (int i = 0; i < pvs.length; i++)
        {
            // Each PromptValue is converted to a ParameterValue first, and its name and value
            // items are read from that.
            ParameterValue pv = pvs[i].toPValue();

            Element item = parameterValues.addElement("item");
            item.addAttribute(CMSCache.QN_XSI_TYPE, "bus:parameterValue");

            Element el = item.addElement("name").addCDATA(pv.getName());
            el.addAttribute(CMSCache.QN_XSI_TYPE, "xsd:string");

            Element value = item.addElement("value");
            value.addAttribute(CMSCache.QN_XSI_TYPE, "SOAP-ENC:Array");
            value.addAttribute(CMSCache.QN_ARRAYTYPE, "bus:parmValueItem[]");

            for (int v = 0; v < pv.getValue().length; v++)
            {
                ParmValueItem pvi = pv.getValue()[v];

                Element i2 = value.addElement("item");
                // The range classes are tested before SimpleParmValueItem, and an item of none of
                // these classes is written as an empty item with no type attribute.
                if (pvi instanceof BoundRangeParmValueItem)
                {
                    BoundRangeParmValueItem brpvi = (BoundRangeParmValueItem)pvi;
                    boolean boolInclusive = brpvi.isInclusive();
                    i2.addAttribute(CMSCache.QN_XSI_TYPE, "bus:boundRangeParmValueItem");
                    Element inclusive = i2.addElement("inclusive");
                    // Written as "true" or "false", both of which getInclusive reads back
                    // correctly.
                    inclusive.addText((new Boolean(boolInclusive).toString()));
                    inclusive.addAttribute(CMSCache.QN_XSI_TYPE, "xsd:boolean");

                    // A bound range writes both start and end, each as a nested simple item.
                    Element startElem = i2.addElement("start");
                    createSimpleParmValueItem(brpvi.getStart(), startElem);
                    Element endElem = i2.addElement("end");
                    createSimpleParmValueItem(brpvi.getEnd(), endElem);
                }
                else if(pvi instanceof UnboundedStartRangeParmValueItem)
                {
                    UnboundedStartRangeParmValueItem usrpvi = (UnboundedStartRangeParmValueItem)pvi;
                    boolean boolInclusive = usrpvi.isInclusive();
                    i2.addAttribute(CMSCache.QN_XSI_TYPE, "bus:unboundedStartRangeParmValueItem");
                    Element inclusive = i2.addElement("inclusive");
                    inclusive.addText((new Boolean(boolInclusive).toString()));
                    inclusive.addAttribute(CMSCache.QN_XSI_TYPE, "xsd:boolean");

                    // Only the end bound is written for an unbounded start range.
                    Element endElem = i2.addElement("end");
                    createSimpleParmValueItem(usrpvi.getEnd(), endElem);
                }
                else if(pvi instanceof UnboundedEndRangeParmValueItem)
                {
                    UnboundedEndRangeParmValueItem uerpvi = (UnboundedEndRangeParmValueItem)pvi;
                    boolean boolInclusive = uerpvi.isInclusive();
                    i2.addAttribute(CMSCache.QN_XSI_TYPE, "bus:unboundedEndRangeParmValueItem");
                    Element inclusive = i2.addElement("inclusive");
                    inclusive.addText((new Boolean(boolInclusive).toString()));
                    inclusive.addAttribute(CMSCache.QN_XSI_TYPE, "xsd:boolean");

                    // Only the start bound is written for an unbounded end range.
                    Element startElem = i2.addElement("start");
                    createSimpleParmValueItem(uerpvi.getStart(), startElem);
                }
                else if(pvi instanceof SimpleParmValueItem)
                {
                    createSimpleParmValueItem((SimpleParmValueItem)pvi, i2);
                }
            }
            
        }
        return document.asXML();
    }

    /**
     * Sets the simple item type on the given parent itself, so a start or end element of a range
     * becomes a simple item in place, while a plain value item is written directly into its item
     * element.
     */
    private static void createSimpleParmValueItem(SimpleParmValueItem spvi, Element parent)
    {
        parent.addAttribute(CMSCache.QN_XSI_TYPE, "bus:simpleParmValueItem");
        Element inclusive = parent.addElement("inclusive");
        inclusive.addText((new Boolean(spvi.isInclusive()).toString()));
        inclusive.addAttribute(CMSCache.QN_XSI_TYPE, "xsd:boolean");

        Element useElem = parent.addElement("use");
        setValue(useElem, spvi.getUse());
        Element displayElem = parent.addElement("display");
        setValue(displayElem, spvi.getDisplay());
    }

    /**
     * A null value is written as nil="true" with no text, so getValue can tell null apart from an
     * empty string.
     */
    private static void setValue(Element el, String value)
    {
        if(null != value)
        {
            el.addCDATA(value);
            el.addAttribute(CMSCache.QN_XSI_TYPE, "xsd:string");
        }
        else
        {
            el.addAttribute(CMSCache.QN_XSI_NIL, "true");
        }
    }
}
