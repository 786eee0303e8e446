/*
 * A model with no categories, so the tree shows nothing.
 */
package fensatia.view.model;

import java.util.Collections;
import java.util.List;

public class EmptyPbOModel implements IPbOModel {

	@Override
	public List<PbOCategory> getPbOConstructs() {
		return Collections.emptyList();
	}
}
