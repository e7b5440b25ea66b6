package com.norbevia.ccs.formats.html;

/**
 * Holds HTML generation state.
 */
class HTMLGenerationStates {

    /** Counter for unique HTML ids */
    int unique_html_id = 0;

}
