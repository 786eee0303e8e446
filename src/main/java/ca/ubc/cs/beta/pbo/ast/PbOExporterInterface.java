/*
 * Gives the PBO parsing helpers in PBOParserUtil access to a C parser's token stream, node factory
 * and declaration setup. Callers read ahead with getLookAheadNext, step back with backup, and
 * afterwards call consume once for each token they looked past, so the parser catches up to the
 * end of the PBO construct.
 */
package ca.ubc.cs.beta.pbo.ast;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.INodeFactory;
import org.eclipse.cdt.core.parser.EndOfFileException;
import org.eclipse.cdt.core.parser.IToken;
import org.eclipse.cdt.internal.core.dom.parser.BacktrackException;
import org.eclipse.cdt.internal.core.dom.parser.DeclarationOptions;

public interface PbOExporterInterface {

	/**
	 * Index that the next getLookAheadNext call will read.
	 */
	int getLookAheadCount();

	IToken getLookAheadNext() throws EndOfFileException;

	int LookAheadType(int index) throws EndOfFileException;
	
	IToken consume()  throws EndOfFileException;
	
	IToken LookAhead(int index) throws EndOfFileException;
	
	INodeFactory getNodeFactory ();
	
	int getConst();
	
	void configureDeclSpec(IASTDeclSpecifier declSpec, int storageClass, int options);
	
	void backup();

	IToken mark() throws EndOfFileException;
	
	void backup(IToken mark);
	
	IASTExpression expression() throws BacktrackException, EndOfFileException;
	
	IASTInitializer optionalInitializer(IASTDeclarator declarator, DeclarationOptions option)
		   throws EndOfFileException, BacktrackException;
	
	/**
	 * PBOParserUtil passes "=" plus the value's image as suffix for a CHOICE with a value, and ""
	 * for PARAM.
	 */
	IASTName getName(IToken name, String suffix);
}
