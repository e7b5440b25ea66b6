/* Stand-in for the access manager's crypto exception. */
package com.norbevia.accman.jcam.crypto;

public class CAMCryptoException extends Exception
{
    public CAMCryptoException(String message)
    {
        super(message);
    }
}
