/*
 * Holds one CAMFactory for the process, created and initialized when the enum constant is first
 * used, with an initialize document naming the report data service. If initialization throws
 * CAMCryptoException, the error is logged as a 500 CAM error and rethrown as
 * ExceptionInInitializerError, so the enum class fails to load and later uses raise
 * NoClassDefFoundError.
 */
package com.norbevia.ccs.utility;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCSLogger;

public enum CAMFactorySingleton 
{
    INSTANCE;
    private final CAMFactory cf;
    private CAMFactorySingleton()
    {
        cf = new  CAMFactory();
        try
        {
            StringBuilder requestStr = new StringBuilder();
            requestStr.append("<initializeDocument><serviceID>");
            requestStr.append("reportDataService");
            requestStr.append("</serviceID></initializeDocument>");

            cf.initialize(requestStr.toString().getBytes());
        }
        catch (CAMCryptoException e) 
        {
            CCSGeneralException ce = new CCSGeneralException("CAM_ERROR", e, 500);
            CCSLogger.getInstance().logRuntimeErrorMessage(ce.getServerLocaleMessage(), null, null, null, ce.getSourceTrace());
            throw new ExceptionInInitializerError(ce);
        }
    }
        
    public CAMFactory getCAMFactory()
    {
        return INSTANCE.cf;
    }
}
