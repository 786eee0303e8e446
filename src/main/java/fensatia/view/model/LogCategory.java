/*
 * Groups the parsed log constructs under a tree node labelled Logs.
 */
package fensatia.view.model;

import java.util.List;

import fensatia.view.constructs.AbstractPbOObject;

public class LogCategory extends PbOCategory {

	public LogCategory(List<AbstractPbOObject> items) {
		super(items);
	}

	@Override
	public String getText() {
		return "Logs";
	}
}
