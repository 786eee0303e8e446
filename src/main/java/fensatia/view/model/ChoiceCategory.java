/*
 * Groups the parsed choice constructs under a tree node labelled Choices.
 */
package fensatia.view.model;

import java.util.List;

import fensatia.view.constructs.AbstractPbOObject;

public class ChoiceCategory extends PbOCategory {

	public ChoiceCategory(List<AbstractPbOObject> items) {
		super(items);
	}

	@Override
	public String getText() {
		return "Choices";
	}
}
