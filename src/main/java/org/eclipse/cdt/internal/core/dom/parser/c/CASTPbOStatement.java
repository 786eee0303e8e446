package org.eclipse.cdt.internal.core.dom.parser.c;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.internal.core.dom.parser.ASTAttributeOwner;

/**
 * A ##LOG(type name = value) statement. The weaver turns it into the log call, so the C parser
 * keeps only its place.
 */
public class CASTPbOStatement extends ASTAttributeOwner implements IASTStatement {

	@Override
	public boolean accept(ASTVisitor action) {
		if (action.shouldVisitStatements) {
			switch (action.visit(this)) {
			case ASTVisitor.PROCESS_ABORT:
				return false;
			case ASTVisitor.PROCESS_SKIP:
				return true;
			}
			return action.leave(this) != ASTVisitor.PROCESS_ABORT;
		}
		return true;
	}

	@Override
	public CASTPbOStatement copy() {
		return copy(CopyStyle.withoutLocations);
	}

	@Override
	public CASTPbOStatement copy(CopyStyle style) {
		return copy(new CASTPbOStatement(), style);
	}
}
