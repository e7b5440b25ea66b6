/*
 * In single-object mode it wraps an image in a one-cell dataTable, after the superclass has
 * handled the event. It pops on 2601 in either mode.
 */
package com.norbevia.ccs.formats.dataset;

public class DatasetImage extends ADatasetImageElement
{

	public DatasetImage(DatasetHandler handler)
	{
		super(handler);
	}

	public void processEvent(int event)
	{
		super.processEvent(event);
		switch (event)
		{
			
			case 2600:
				if (handler.get_isSingleObject())
					handler.write("<dataTable><row><value>");
				break;
			case 2601:
				if (handler.get_isSingleObject())
					handler.write("</value></row></dataTable>");
				handler.popFsm();
				break;
		}
	}
}
