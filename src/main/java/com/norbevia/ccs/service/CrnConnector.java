package com.norbevia.ccs.service;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAF;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.CAMPassport;
import com.norbevia.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.norbevia.developer.schemas.bibus._3.ContentManagerService_ServiceLocator;
import com.norbevia.developer.schemas.bibus._3.CookieVar;
import com.norbevia.developer.schemas.bibus._3.EnvironmentVar;
import com.norbevia.developer.schemas.bibus._3.HdrSession;
import com.norbevia.developer.schemas.bibus._3.PowerPlayService_PortType;
import com.norbevia.developer.schemas.bibus._3.PowerPlayService_ServiceLocator;
import com.norbevia.developer.schemas.bibus._3.ReportService_PortType;
import com.norbevia.developer.schemas.bibus._3.ReportService_ServiceLocator;
import com.norbevia.developer.schemas.bibus._3.SetCookieVar;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityCache;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.developer.schemas.bibus._3.UserPreferenceVar;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.lang.reflect.Field;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.axis.client.Stub;
import org.apache.axis.encoding.Base64;
import org.apache.axis.message.SOAPHeaderElement;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Maintains the connection to the CRN soap services and makes sure the
 * bibus headers of the service stubs are properly populated.
 */
public class CrnConnector {

	/** The m_ norbevia rs locator. */
	protected ReportService_ServiceLocator m_NorbeviaRSLocator;

	/** The m_ norbevia rs. */
	protected ReportService_PortType m_NorbeviaRS;

	/** The m_ norbevia cm locator. */
	protected ContentManagerService_ServiceLocator m_NorbeviaCMLocator;

	/** The m_ norbevia cm. */
	protected ContentManagerService_PortType m_NorbeviaCM;

	/** The m_power play locator. */
	protected PowerPlayService_ServiceLocator m_PowerPlayLocator;

	/** The m_power play. */
	protected PowerPlayService_PortType m_PowerPlay;

	/** The m_ gateway URL. */
	private String m_GatewayURL;

	/**
	 * Instantiates a new crn connector.
	 * 
	 * @param sURL
	 *            The gateway URL
	 */
	public CrnConnector(String sURL) {
		// initialize variables
		m_GatewayURL = sURL;
	}

	/**
	 * This will connect all CRN service stubs to the target gateway URL.
	 * 
	 * @throws CCSGeneralException
	 */
	public void connectToReportServer() throws CCSGeneralException {
		String gatewayURL = m_GatewayURL;
		// initialize the service locators
		m_NorbeviaRSLocator = new ReportService_ServiceLocator();
		m_NorbeviaCMLocator = new ContentManagerService_ServiceLocator();
		m_PowerPlayLocator = new PowerPlayService_ServiceLocator();

		// Turning sendMultiRefs off makes Axis serialise shared objects inline on every stub
		// instead of as multi-ref references.
		try {
			// instantiate connections to the services
			m_PowerPlay = m_PowerPlayLocator.getpowerPlayService(new URL(gatewayURL));
			((Stub) m_PowerPlay)._setProperty("sendMultiRefs", Boolean.FALSE);
			m_NorbeviaRS = m_NorbeviaRSLocator.getreportService(new URL(gatewayURL));
			((Stub) m_NorbeviaRS)._setProperty("sendMultiRefs", Boolean.FALSE);
			m_NorbeviaCM = m_NorbeviaCMLocator.getcontentManagerService(new URL(gatewayURL));
			((Stub) m_NorbeviaCM)._setProperty("sendMultiRefs", Boolean.FALSE);

			Hashtable<String, String> hashMap = new Hashtable<String, String>();
			hashMap.put("Norbevia-Gateway", "false");

			// Only the content manager stub sends this HTTP header.
			getNorbeviaCMServiceStub()._setProperty("HTTP-Request-Headers", hashMap);
		} catch (Exception serviceEx) {
			// Any setup failure, including a malformed URL, becomes CRN_CONNECT_ERROR with status
			// 500.
			throw new CCSGeneralException("CRN_CONNECT_ERROR", serviceEx, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		// make sure we sync the headers to the service stubs
		((Stub) m_NorbeviaCM).setHeader("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader", new BiBusHeader());
		// The content manager stub gets an empty header first so that getCMBus has a request
		// header to fall back on before any call. The sync then puts that one header object on all
		// three stubs.
		syncHeadersToCM();

	}

	/**
	 * Populates the API SDK BiBus header with values from CCS's BiBus header.
	 * 
	 * @param oBiBus
	 *            BIBusEnvelope
	 */
	public void populateSDKBiBus(BIBusEnvelope oBiBus) {
		// This works on the content manager's header, which is the response of its last call when
		// there is one, and then pushes it to all stubs.
		BiBusHeader oSDKBus = getCMBus();

		// Populate CAM with values from CCS's BiBus header.
		if (oSDKBus.getCAM() == null) {
			oSDKBus.setCAM(new CAM());
		}
		CAM oCAM = oSDKBus.getCAM();
		// An existing passport object is kept and only its id is replaced.
		CAMPassport oPassport = oCAM.getCAMPassport();
		if (null == oPassport) {
			oPassport = new CAMPassport();
		}
		oPassport.setId(oBiBus.getPassportID());
		oCAM.setCAMPassport(oPassport);

		// This drops the exception from an earlier response so that it does not travel with the
		// new passport.
		if (oCAM.getException() != null) {
			oCAM.setException(null);
		}

		if (oSDKBus.getCAF() == null) {
			oSDKBus.setCAF(new CAF());
		}
		oSDKBus.getCAF().setSecureState(oBiBus.getCAFSecureState());

		// Populate session cookie variables

		Element oCookies = oBiBus.getCookieVars();
		if (oCookies != null) {
			// The array is sized by the item count, so the loop fills every slot. An item without
			// a name or value still takes a slot, with that field left unset.
			CookieVar[] aoCookieVars = new CookieVar[oCookies.elements("item").size()];

			int i = 0;
			for (Iterator iter = oCookies.elementIterator("item"); iter.hasNext();) {
				CookieVar c = new CookieVar();

				Element oCookieVar = (Element) iter.next();
				Element oName = oCookieVar.element("name");
				Element oValue = oCookieVar.element("value");
				if (oName != null) {
					// Cookie names and values are trimmed, while environment and preference values
					// below are kept as read.
					c.setName(oName.getTextTrim());
				}
				if (oValue != null) {
					c.setValue(oValue.getTextTrim());
				}

				aoCookieVars[i] = c;
				i++;
			}
			if (oSDKBus.getHdrSession() == null) {
				oSDKBus.setHdrSession(new HdrSession());
			}
			oSDKBus.getHdrSession().setCookieVars(aoCookieVars);
		}

		// Populate session environment variables

		Element oClientVars = oBiBus.getEnvironmentVars();
		// The environment and preference elements are read without null checks. The HdrSession
		// used below must already exist or have been created by the cookie step.
		EnvironmentVar[] aoEnvironmentVars = new EnvironmentVar[oClientVars.elements("item").size()];

		int i = 0;
		for (Iterator iter = oClientVars.elementIterator("item"); iter.hasNext();) {
			EnvironmentVar e = new EnvironmentVar();

			Element oEnvironmentVar = (Element) iter.next();
			Element oName = oEnvironmentVar.element("name");
			Element oValue = oEnvironmentVar.element("value");
			if (oName != null) {
				e.setName(oName.getText());
			}
			if (oValue != null) {
				e.setValue(oValue.getText());
			}

			aoEnvironmentVars[i] = e;
			i++;
		}
		oSDKBus.getHdrSession().setEnvironmentVars(aoEnvironmentVars);

		// Populate user preference variables

		Element oUserPreferences = oBiBus.getUserPreferenceVars();
		UserPreferenceVar[] aoUserPrefVars = new UserPreferenceVar[oUserPreferences.elements("item").size()];

		Iterator iter = oUserPreferences.elementIterator("item");
		int index = 0;
		while (iter.hasNext()) {
			UserPreferenceVar u = new UserPreferenceVar();

			Element oUserPreference = (Element) iter.next();
			Element oName = oUserPreference.element("name");
			Element oValue = oUserPreference.element("value");
			if (oName != null) {
				u.setName(oName.getText());
			}
			if (oValue != null) {
				u.setValue(oValue.getText());
			}

			aoUserPrefVars[index] = u;
			index++;
		}
		oSDKBus.setUserPreferenceVars(aoUserPrefVars);

		// Cookie, environment and preference values are already in oSDKBus by now, so a capability
		// failure only changes the capability cache.
		this.copyUserCapabilityCacheToSDK(oBiBus, oSDKBus, iter, index);

		// Finally sync the headers back to the service.
		setServiceHeaders(oSDKBus);
	}

	/**
	 * Replaces the bibus header of all service stubs with the given header.
	 * 
	 * @param oSDKBus
	 *            The header to set
	 */
	protected void setServiceHeaders(BiBusHeader oSDKBus) {
		// Unsync the headers from the services

		Stub srs = (Stub) m_NorbeviaRS;
		Stub scm = (Stub) m_NorbeviaCM;
		Stub spp = (Stub) m_PowerPlay;

		// Clearing first leaves each stub with exactly one bibus header. All three stubs then
		// share this instance, so changes made to it through one stub's request header are seen by
		// the others.
		srs.clearHeaders();
		scm.clearHeaders();
		spp.clearHeaders();

		srs.setHeader("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader", oSDKBus);
		scm.setHeader("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader", oSDKBus);
		spp.setHeader("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader", oSDKBus);
	}

	/**
	 * Gets the user capabilities cache and stores it in the specified SDK
	 * header.
	 * 
	 * @param oBiBus
	 *            The oBiBus
	 * @param oSDKBus
	 *            The oSDK Bus
	 */
	private void copyUserCapabilityCacheToSDK(BIBusEnvelope oBiBus, BiBusHeader oSDKBus, Iterator iter, int index) {
		try {
			if (oBiBus.getUserCapabilitiesCache() == null) {
				return;
			}

			Element oErrorElement = oBiBus.getUserCapabilitiesCache().element("signature");

			if (oErrorElement == null) {
				return;
			}

			byte[] signature = Base64.decode(oErrorElement.getText());

			Element oRoot = oBiBus.getUserCapabilitiesCache().element("userCapabilities");
			List oItems = oRoot.elements("item");

			UserCapabilityEnum[] aoUserCapabilities = new UserCapabilityEnum[oItems.size()];

			iter = oItems.iterator();

			// without items, the capabilities are read from the userCapabilities elements themselves
			if (aoUserCapabilities.length == 0) {
				aoUserCapabilities = new UserCapabilityEnum[oBiBus.getUserCapabilitiesCache().elements("userCapabilities")
						.size()];
				iter = oBiBus.getUserCapabilitiesCache().elementIterator("userCapabilities");
			}

			for (index = 0; iter.hasNext(); ++index) {
				String sValue = ((Element) iter.next()).getText();

				UserCapabilityEnum oEnum = getEnumForValue(sValue);

				aoUserCapabilities[index] = oEnum;

			}

			UserCapabilityCache oUserCapabilities = new UserCapabilityCache();
			oUserCapabilities.setUserCapabilities(aoUserCapabilities);
			oUserCapabilities.setSignature(signature);

			oSDKBus.setUserCapabilityCache(oUserCapabilities);

		} catch (CCSGeneralException ccsGeneralE) {
			CCSLogger.getInstance().logRuntimeErrorMessage(ccsGeneralE.getServerLocaleMessage(), null, null, null,
					ccsGeneralE.getSourceTrace());
			oSDKBus.setUserCapabilityCache(new UserCapabilityCache());
		}
	}

	/**
	 * This gets the corresponding SDK's UserCapabilityEnum for a given string.
	 * Does a field lookup on the given enum type for the specified value.
	 * 
	 * @param sValue
	 *            The value
	 * @return The enum
	 * @throws CCSGeneralException
	 */
	public UserCapabilityEnum getEnumForValue(String sValue) throws CCSGeneralException {
		UserCapabilityEnum oEnum;
		try {
			Field oField = UserCapabilityEnum.class.getField(sValue);
			// The argument is ignored because the field is static. The name must match a public
			// field exactly, case included, or REQUEST_ERROR is thrown.
			oEnum = (UserCapabilityEnum) oField.get(UserCapabilityEnum.canReceiveDetailedErrors);
		} catch (Exception oException) {
			throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return oEnum;
	}

	/**
	 * Takes the Report Server's BiBus header and populates the corresponding
	 * CCS BiBus envelope with values.
	 * 
	 * @param oBiBus
	 *            BIBusEnvelope to populate
	 * @see #populateSDKBiBus
	 */
	public void populateCCSBiBusFromRS(BIBusEnvelope oBiBus) {
		BiBusHeader oSDKBus = getRSBus();
		populateCCSBiBusFromSDKHeader(oSDKBus, oBiBus);
	}

	/**
	 * Takes the Content Manager's BiBus header and populates the corresponding
	 * CCS BiBus envelope with values.
	 * 
	 * @param oBiBus
	 *            BIBusEnvelope to populate
	 * @see #populateSDKBiBus
	 */
	public void populateCCSBiBusFromCM(BIBusEnvelope oBiBus) {
		BiBusHeader oSDKBus = getCMBus();
		populateCCSBiBusFromSDKHeader(oSDKBus, oBiBus);
	}

	/**
	 * Takes the given SDK BiBus header and populates the corresponding CCS
	 * BiBus envelope with values.
	 * 
	 * @param oSDKBus
	 *            The SDK header to read from
	 * @param oBiBus
	 *            BIBusEnvelope to populate
	 */
	private void populateCCSBiBusFromSDKHeader(BiBusHeader oSDKBus, BIBusEnvelope oBiBus) {

		// The previous CAM element is detached first so the envelope never holds two.
		if (oSDKBus.getCAM() != null) {
			Element ePassport = oBiBus.getCAM();
			if (null != ePassport) {
				ePassport.detach();
			}

			ePassport = DocumentHelper.createElement(BIBusEnvelope.BUS_CAM);
			ePassport.addAttribute(BIBusEnvelope.XSI_TYPE, ePassport.getQualifiedName());

			// A passport id takes precedence, and the CAM exception is written only when there is
			// no id. With neither, an empty CAM element still replaces the old one.
			if (oSDKBus.getCAM().getCAMPassport() != null && oSDKBus.getCAM().getCAMPassport().getId() != null) {
				Element eCAMPassport = ePassport.addElement(BIBusEnvelope.BUS_CAMPASSPORT);
				eCAMPassport.addAttribute(BIBusEnvelope.XSI_TYPE, eCAMPassport.getQualifiedName());
				Element eCAMPassportID = eCAMPassport.addElement("id");
				eCAMPassportID.addAttribute(BIBusEnvelope.XSI_TYPE, BIBusEnvelope.XSD_STRING);
				eCAMPassportID.setText(oSDKBus.getCAM().getCAMPassport().getId());
			} else if (oSDKBus.getCAM().getException() != null) {
				Element eException = ePassport.addElement("exception");
				eException.addAttribute(BIBusEnvelope.XSI_TYPE, "bus:CAMException");
				Element eErrorCodeString = eException.addElement("errorCodeString");
				eErrorCodeString.addAttribute(BIBusEnvelope.XSI_TYPE, BIBusEnvelope.XSD_STRING);
				eErrorCodeString.setText(oSDKBus.getCAM().getException().getErrorCodeString());
			}

			oBiBus.setCAM(ePassport);
		}

		if (oSDKBus.getCAF() != null) {
			oBiBus.setCAFSecureState(oSDKBus.getCAF().getSecureState());
		}

		UserPreferenceVar[] uUserPreferences = oSDKBus.getUserPreferenceVars();

		if (uUserPreferences != null) {
			for (int i = 0; i < uUserPreferences.length; i++) {
				oBiBus.setUserPreference(uUserPreferences[i].getName(), uUserPreferences[i].getValue());
			}
		}

		// Populate the session variables

		if (oSDKBus.getHdrSession() == null) {
			// CAM, CAF and preferences have already been copied; without a session only cookies
			// and set-cookies are skipped.
			return;
		}

		// Populate the cookie variables

		CookieVar[] cCookieVars = oSDKBus.getHdrSession().getCookieVars();

		if (cCookieVars != null) {
			for (int i = 0; i < cCookieVars.length; i++) {
				oBiBus.setCookie(cCookieVars[i].getName(), cCookieVars[i].getValue());
			}
		}

		SetCookieVar[] sSetCookieVars = oSDKBus.getHdrSession().getSetCookieVars();

		if (sSetCookieVars != null) {
			for (int i = 0; i < sSetCookieVars.length; i++) {
				oBiBus.getBiBusHeader().getHdrSession().getSetCookieVars()
						.setSetCookie(sSetCookieVars[i].getName(), sSetCookieVars[i].getValue());
			}
		}
	}

	/**
	 * Make sure we do a full system logoff thru content manager. The resulting
	 * header is then set on the report service too.
	 * 
	 * @throws CCSGeneralException
	 */
	public void logoffAll() throws CCSGeneralException {

		try {
			// The header after logoff is copied to the report service only; the power play stub
			// keeps its own header.
			m_NorbeviaCM.logoff();
			BiBusHeader oBiBus = getCMBus();

			// Now sync up the headers.

			((Stub) m_NorbeviaRS).clearHeaders();
			((Stub) m_NorbeviaRS).setHeader("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader", oBiBus);
		} catch (RemoteException e) {
			throw new CCSGeneralException("CRN_LOGOFF_ERROR", e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

	}

	/**
	 * We lookup up the user's locale --> contentLocale or productLocale
	 * 
	 * @return The locale, "en-us" if none is set
	 * @throws CCSGeneralException
	 */
	public String getLocale() throws CCSGeneralException {
		// Preferences are scanned in array order, and the first productLocale is returned at once,
		// even if a contentLocale comes later. A contentLocale is only taken when it is non-empty.
		// For example, [productLocale=fr, contentLocale=de] gives "fr", and [contentLocale="",
		// productLocale=fr] also gives "fr". A missing preference array or name ends in
		// CRN_GET_LOCALE_ERROR.
		try {
			UserPreferenceVar[] oPrefs = getCMBus().getUserPreferenceVars();

			for (int i = 0; i < oPrefs.length; i++) {
				if (oPrefs[i].getName().equalsIgnoreCase("contentLocale")) {
					String sTmpL = oPrefs[i].getValue();

					if (!sTmpL.equals("")) {
						return sTmpL;
					}
				}

				if (oPrefs[i].getName().equalsIgnoreCase("productLocale")) {
					return oPrefs[i].getValue();
				}
			}
			return "en-us";
		} catch (Exception eInsert) {
			throw new CCSGeneralException("CRN_GET_LOCALE_ERROR", eInsert, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Gets the content manager port type stub.
	 * 
	 * @return The Norbevia cm service
	 */
	public ContentManagerService_PortType getNorbeviaCMService() {
		return m_NorbeviaCM;
	}

	/**
	 * Gets the axis soap content manager stub.
	 * 
	 * @return The Norbevia cm service stub
	 */
	public Stub getNorbeviaCMServiceStub() {
		return (Stub) m_NorbeviaCM;
	}

	/**
	 * Gets the report server port type.
	 * 
	 * @return The Norbevia8 rs
	 */
	public ReportService_PortType getNorbevia8RS() {
		return m_NorbeviaRS;
	}

	/**
	 * Gets the power play port type stub.
	 * 
	 * @return The Norbevia power play
	 */
	public PowerPlayService_PortType getNorbeviaPowerPlay() {
		return m_PowerPlay;
	}

	/**
	 * Sets the report service's bibus header on all service stubs.
	 */
	public void syncHeadersToRS() {
		setServiceHeaders(getRSBus());
	}

	/**
	 * Sets the content manager's bibus header on all service stubs.
	 */
	public void syncHeadersToCM() {
		setServiceHeaders(getCMBus());

	}

	/**
	 * Sets the power play service's bibus header on all service stubs.
	 */
	public void syncHeadersToPP() {
		setServiceHeaders(getPPBus());
	}

	/**
	 * Executed to get the bibus header from the response of a powerplay service
	 * call.
	 * 
	 * @return The response header, or the request header if there is no
	 *         response yet
	 */
	public BiBusHeader getPPBus() {
		SOAPHeaderElement oPPBusSE = ((Stub) m_PowerPlay).getResponseHeader(
				"http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader");

		if (oPPBusSE == null) {
			oPPBusSE = ((Stub) m_PowerPlay).getHeader("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader");
		}

		BiBusHeader oPPBus = (BiBusHeader) oPPBusSE.getObjectValue();
		return oPPBus;
	}

	/**
	 * Executed to get the bibus header from the response of a content manager
	 * service call.
	 * 
	 * @return The response header, or the request header if there is no
	 *         response yet
	 */
	public BiBusHeader getCMBus() {
		// The response header of the last call takes precedence. Before any call, the request
		// header set by the sync methods is used, so connectToReportServer must have run first.
		SOAPHeaderElement oCMBusSE = ((Stub) m_NorbeviaCM).getResponseHeader(
				"http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader");

		if (oCMBusSE == null) {
			oCMBusSE = ((Stub) m_NorbeviaCM).getHeader("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader");
		}

		BiBusHeader oCMBus = (BiBusHeader) oCMBusSE.getObjectValue();
		return oCMBus;
	}

	/**
	 * Gets the bibus header currently set on the report service stub.
	 * 
	 * @return The request header of the report service
	 */
	public BiBusHeader getNorbeviaRSService() {

		// Unlike getRSBus, this returns only the request header and ignores any response.
		SOAPHeaderElement oRSBucSE = ((Stub) m_NorbeviaRS).getHeader("http://developer.norbevia.com/schemas/bibus/3/",
				"biBusHeader");

		BiBusHeader oRSBus = (BiBusHeader) oRSBucSE.getObjectValue();
		return oRSBus;

	}

	/**
	 * Executed to get the bibus header from the response of a report service
	 * call.
	 * 
	 * @return The response header, or the request header if there is no
	 *         response yet
	 */
	public BiBusHeader getRSBus() {
		SOAPHeaderElement oRSBucSE = ((Stub) m_NorbeviaRS).getResponseHeader(
				"http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader");

		if (oRSBucSE == null) {
			oRSBucSE = ((Stub) m_NorbeviaRS).getHeader("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader");
		}

		BiBusHeader oRSBus = (BiBusHeader) oRSBucSE.getObjectValue();
		return oRSBus;

	}
}
