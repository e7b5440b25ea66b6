package com.norbevia.ccs.formats.css;

import com.norbevia.ccs.fsm.ObserverFSM;

/**
 * Routes style group (3000), drill definition (14000) and language (3310) events to handlers. All
 * of them write into the same preprocessor.
 */
public class CSSObserver extends ObserverFSM 
{
    CSSPreprocessor processor = null;
    
    /*
     * Constructor for the Custom Finite State Machine
     */
    public CSSObserver(CSSPreprocessor processor)
    {
        this(processor, -1); 
    }

    public CSSObserver(CSSPreprocessor processor, int id)
    {
        super(processor, id);
        this.processor = processor;
        
        // register the needs of the formatter
        addObserver(3000, new CSSStyle(this.processor));
        // register for the drill events
        addObserver(14000, new DrillDefinitions(this.processor));
        // get the language value
        addObserver(3310, new LangValue(this.processor));
        
    }
}
