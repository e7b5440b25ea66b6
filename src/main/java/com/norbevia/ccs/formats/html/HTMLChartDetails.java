/*
 * Ignores every event until 150153 arrives, then pops itself so that the chart state that pushed
 * it resumes.
 */
package com.norbevia.ccs.formats.html;

public class HTMLChartDetails extends AHTMLElement
{

    public HTMLChartDetails(HTMLHandler handler)
    {
        super(handler);
    }

    public void processEvent(int evt)
    {
        switch (evt)
        {
            case 150153:
            {
                handler.popFsm();
                break;
            }
        }
    }

    public void reset()
    {
    }
}
