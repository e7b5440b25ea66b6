/*
 * Builds the Atom dataset handler with a DatasetAtomObserver as its root fsm and a CSS
 * preprocessor.
 */
package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.formats.css.CSSPreprocessor;
import com.norbevia.ccs.formats.dataset.DatasetHandler;

public class DatasetAtomHandler extends DatasetHandler
{
  public DatasetAtomHandler()
  {
      super();
      SetFsm(new DatasetAtomObserver(this));
      preprocessor = new CSSPreprocessor();
  }

}
