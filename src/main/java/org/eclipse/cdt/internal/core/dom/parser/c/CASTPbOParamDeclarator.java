package org.eclipse.cdt.internal.core.dom.parser.c;

import org.eclipse.cdt.core.dom.ast.IASTName;

/**
 * Declarator of a PbO declaration: the name of a ##PARAM, or of a choice line with its "=value"
 * suffix. It visits as a plain C declarator.
 */
public class CASTPbOParamDeclarator extends CASTDeclarator {

	public CASTPbOParamDeclarator(IASTName name) {
		super(name);
	}
}
