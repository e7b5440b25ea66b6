/*
 * Checks SoapParms.getB64Parm on a dom4j request element. Text made by CCLWeb64.encode decodes
 * back to the exact UTF-8 bytes, including ä, ü, '+', '/' and '&'. A child whose text is not web64
 * raises CCSGeneralException with error type 400, read as a request error.
 */
package com.norbevia.ccs.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norbevia.ccl4j.util.CCLWeb64;
import com.norbevia.ccs.exceptions.CCSGeneralException;

import java.nio.charset.StandardCharsets;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class SoapParmsTest
{
    @Test
    void web64ParametersDecodeAndBadOnesAreRequestErrors() throws Exception
    {
        byte[] file = "<report>ä ü ?&/+</report>".getBytes(StandardCharsets.UTF_8);
        Element request = DocumentHelper.createElement("UploadFileParam");
        request.addElement("fileContent").setText(CCLWeb64.encode(file));
        assertArrayEquals(file, SoapParms.getB64Parm(request, "fileContent", false));

        // The broken child sits beside fileContent in the same request, so the lookup picks the
        // parameter by name.
        request.addElement("broken").setText("not*web64!");
        CCSGeneralException e = assertThrows(CCSGeneralException.class, () -> SoapParms.getB64Parm(request, "broken", false));
        assertEquals(400, e.getErrorType());
    }
}
