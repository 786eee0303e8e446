/*
 * Builds a PbOParameter that keeps its declaration, which its label reads, then resets to the
 * default name, no declaration and a fresh location list.
 */
package fensatia.view.constructs;

import java.util.ArrayList;

import fensatia.view.model.Location;

public class PbOParamBuilder extends AbstractPbOBuilder { 
	public PbOParamBuilder() {
		this.name = "PbO Parameter";
	}

	@Override
	public PbOParameter build() {
		PbOParameter ret = new PbOParameter(name, declared, accessed);
		resetToDefaults();
		return ret;
	}
	
	protected void resetToDefaults() {
		this.name = "PbO Parameter";
		this.declared = null;
		accessed = new ArrayList<Location>();
	}
}
