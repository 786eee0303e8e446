/*
 * Builds a PbOChoice without a declaration from the collected name and locations, then resets, so
 * later addAccessed calls go to a new list, not the built choice's.
 */
package fensatia.view.constructs;

import java.util.ArrayList;

import fensatia.view.model.Location;

public class PbOChoiceBuilder extends AbstractPbOBuilder {
		
	@Override
	public AbstractPbOObject build() {
		PbOChoice choice = new PbOChoice(name, null, accessed);
		resetToDefaults();
		return choice;
	}

	public void resetToDefaults() {
		this.name = "PbO Choice";
		this.declared = null;
		this.accessed = new ArrayList<Location>();
	}
}
