/*
 * Represents a parameter read as a leaf expression node with no children, so a visit reaches only
 * the node itself. Its type is reported as unknown and its value as a non-assignable prvalue.
 * Copies are made by passing a fresh instance to ASTNode's copy.
 */
package org.eclipse.cdt.internal.core.dom.parser.c;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.internal.core.dom.parser.ASTNode;
import org.eclipse.cdt.internal.core.dom.parser.ProblemType;

/**
 * A ##name read of a PbO parameter. Its value comes from the weaver, so its type is not known to
 * the C parser.
 */
public class CASTPbOParamExpression extends ASTNode implements IASTExpression {

	@Override
	public boolean accept(ASTVisitor action) {
		if (action.shouldVisitExpressions) {
			// PROCESS_SKIP returns true without calling leave because there are no children to
			// skip, while PROCESS_ABORT ends the whole traversal.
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
	public IType getExpressionType() {
		return ProblemType.UNKNOWN_FOR_EXPRESSION;
	}

	@Override
	public boolean isLValue() {
		return false;
	}

	@Override
	public ValueCategory getValueCategory() {
		return ValueCategory.PRVALUE;
	}

	@Override
	public CASTPbOParamExpression copy() {
		return copy(CopyStyle.withoutLocations);
	}

	@Override
	public CASTPbOParamExpression copy(CopyStyle style) {
		return copy(new CASTPbOParamExpression(), style);
	}
}
