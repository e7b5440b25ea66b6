/*
 * Shares one Random across callers; getInt() yields 0 to Integer.MAX_VALUE - 1 because the bound
 * is exclusive.
 */
package com.norbevia.ccs.utility;

import java.util.Random;

public class RandomNumber
{
    static Random m_rndGen = new Random();

    public static int getInt()
    {
        return getInt(Integer.MAX_VALUE);
    }
    
    /**
     * nBound must be positive, or nextInt throws IllegalArgumentException.
     */
    public static int getInt(int nBound)
    {
        return m_rndGen.nextInt(nBound);
    }

    public static long getLong()
    {
        return m_rndGen.nextLong();
    }
 }
