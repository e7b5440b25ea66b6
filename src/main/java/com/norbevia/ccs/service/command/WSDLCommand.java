/*
 * Builds a WSDL description for REST requests and returns it as the response string. With no view
 * id it reads a static WSDL file chosen by request version and puts the gateway URL in place of
 * its endpoint marker. With a view id it loads the provider and its report spec and decides
 * whether the spec fits the simple form. It then writes the spec out, parses it back with dom4j,
 * and runs a spec transformer that fills a WSDLTransform, whose result is returned. SOAP requests
 * are not supported.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.Norbevia8ContentProvider;
import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Transform;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.ccs.wsdl.GenericSpecTransformer;
import com.norbevia.ccs.wsdl.SpecTransformer;
import com.norbevia.ccs.wsdl.SpecValidator;
import com.norbevia.ccs.wsdl.WSDLTransform;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class WSDLCommand extends ACommand {

	protected static Transform Spec2WSDL;
	protected static Transform Spec2WSDL2;
	protected static Transform Prompts2WSDL;
	protected static Document LDXTypes;
	/**
	 * Defaults to C10_1; a V3 request switches it to C10_3, which getStaticWSDL reads to pick the
	 * file.
	 */
	Constants.Compatibility compatibility = Constants.Compatibility.C10_1;

	@Override
	protected void initialize() {}

	@Override
	public void performRestAction(BIBusEnvelope envelope, MessageContext context,
			String viewID) {
		try
		{
			Constants.RequestVersion requestVersion = getSession().getRequestVersion();
			if (requestVersion == Constants.RequestVersion.V3) {
				compatibility = Constants.Compatibility.C10_3;
			}


            String responseContent = generateWSDL(viewID);
			m_session.setResponseAsString(responseContent);
		}
		catch(CCSException ccsEx)
		{
			m_session.handleRESTCCSException(ccsEx, context);			
		}
	}

	@Override
	public void performSoapAction(Element actionElem, MessageContext context) {
		// This RuntimeException is not a CCSException, so no handled error response is produced
		// here.
		throw new RuntimeException("NOT_IMPLEMENTED");
	}

	private String generateWSDL(String viewID) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{

		try
		{
			if(viewID == null)
			{
				//Static WSDL
				return getStaticWSDL(m_session.getAbsoluteGatewayURL());
			}
    		else
    		{
    			m_provider = ContentProvider.getProvider(viewID, m_session.getConnect(), m_session.getCookies(), m_session);

				SpecValidator specValidator = new SpecValidator();
				// The validator is attached only to a Norbevia8ContentProvider, and before
				// retrieveMetaContent runs; isValid is read only after that call.
				if (m_provider instanceof Norbevia8ContentProvider) {
					Norbevia8ContentProvider norbeviaProvider = (Norbevia8ContentProvider) m_provider;
					norbeviaProvider.setWSDLValidator(specValidator);
				}
    			// Retrieve the report spec
    			m_provider.retrieveMetaContent(null, false, false, false);

				String specType ="LDX";
				// A valid spec gets the simple WSDL form
				if (specValidator.isValid())
					specType = "Simple";

				// For gateway URL G, a valid spec and view id v, this gives G/rds/Simple/ followed
				// by v as encoded by IRIEncode.
				String rdsEndpoint = m_session.getAbsoluteGatewayURL() + "/rds/" + specType + "/" + Utilities.IRIEncode(viewID, true);

				String reportName = CCSFormatter.encodeNameForTag(m_provider.getReportName());
                CCSDataResult dataResult = new CCSDataResult(m_session.getTransport(), m_provider);
                // The spec is serialized into memory, and toString decodes it with the platform
                // default charset before parsing.
                ByteArrayOutputStream spec = new ByteArrayOutputStream();
                dataResult.writeResultToStream(spec);

                SAXReader responseReader = new SAXReader();
                // Do not resolve external entities
                responseReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                responseReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document specXML = responseReader.read(new StringReader(spec.toString()));
                WSDLTransform wsdlTransform = new WSDLTransform(specXML, rdsEndpoint, reportName);
                SpecTransformer transformer;

                // LDX specs use the generic transformer; both kinds write into wsdlTransform,
                // whose result is returned below.
                if (specType.equals("LDX")) {
                    transformer = new GenericSpecTransformer(wsdlTransform);
                }
                else {
                    transformer = new SpecTransformer(wsdlTransform);
                }

                // Apply the transform to produce a WSDL document
                transformer.transform(specXML.getRootElement());
                return wsdlTransform.getResult().asXML();
			}
		}
		catch(CCSAuthenticationException | CCSPromptException ex)
		{
			// Passed on as they are, so the caller can answer the sign-on or the prompt.
			throw ex;
		}
		catch(Exception ex)
		{
			// Any other failure in either branch, including the static file read, surfaces as
			// WSDL_ERROR with status 500.
			throw new CCSGeneralException("WSDL_ERROR", ex, 500);
		}    			
	}

	private String getStaticWSDL(String rdsEndpoint) throws UnsupportedEncodingException, IOException
	{
		String wsdlPath = "/wsdl/rds8.5.wsdl";
		if (compatibility == Constants.Compatibility.C10_3) {
			wsdlPath = "/wsdl/rdsV3.wsdl";
		}

        String staticWSDLContent = Utilities.readFile(wsdlPath);


		staticWSDLContent = staticWSDLContent.replaceAll("\\@RDS_ENDPOINT\\@", rdsEndpoint);

		return staticWSDLContent;
	}

}
