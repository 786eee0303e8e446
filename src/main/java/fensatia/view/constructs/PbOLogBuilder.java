/*
 * Builds a PbOLog from the collected name and locations, then resets to the default name and a
 * fresh location list.
 */
package fensatia.view.constructs;

import java.util.ArrayList;

import fensatia.view.model.Location;

public class PbOLogBuilder extends AbstractPbOBuilder {
	@Override
	public AbstractPbOObject build() {
		PbOLog log = new PbOLog(name, null, accessed);
		resetToDefaults();
		return log;
	}

	public void resetToDefaults() {
		this.name = "PbO Log";
		this.declared = null;
		this.accessed = new ArrayList<Location>();
	}
}
