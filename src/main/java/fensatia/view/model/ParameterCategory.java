/*
 * Groups the parsed parameter constructs under a tree node labelled Parameters.
 */
package fensatia.view.model;

import java.util.List;

import fensatia.view.constructs.AbstractPbOObject;

public class ParameterCategory extends PbOCategory {

	public ParameterCategory(List<AbstractPbOObject> items) {
		super(items);
	}

	@Override
	public String getText() {
		return "Parameters";
	}
}
