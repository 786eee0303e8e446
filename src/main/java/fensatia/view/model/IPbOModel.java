/*
 * Supplies the top-level categories that ViewContentProvider shows as tree roots.
 */
package fensatia.view.model;

import java.util.List;

public interface IPbOModel {
	public List<PbOCategory> getPbOConstructs();
}
