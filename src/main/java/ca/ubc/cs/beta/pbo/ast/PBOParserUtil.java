package ca.ubc.cs.beta.pbo.ast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IBasicType;
import org.eclipse.cdt.core.dom.ast.INodeFactory;
import org.eclipse.cdt.core.parser.EndOfFileException;
import org.eclipse.cdt.core.parser.IProblem;
import org.eclipse.cdt.core.parser.IToken;
import org.eclipse.cdt.internal.core.dom.parser.ASTNode;
import org.eclipse.cdt.internal.core.dom.parser.BacktrackException;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTPbOParamDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTPbOParamExpression;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTPbOStatement;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTProblem;

//Uses the parser's capabilities through PbOExporterInterface
//to generate new AST nodes
public class PBOParserUtil {
	
	private static final Set<String> types;
	private static final Set<String> pboKeywords;
	static {
		// Aliases such as bool and boolean are both accepted. Every entry here must also be mapped
		// in getKind, or a valid type backtracks there.
		String[] validTypes = { "bool", "boolean", "int", "integer", "float", "real", "char", "character", "str", "string"};
		// These words can never be used as a parameter, choice or log name.
		String[] pboKeywordArray = { "LOG", "BEGIN", "END" , "CHOICE", "PARAM" };
		types = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(validTypes)));
		pboKeywords = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(pboKeywordArray)));
	}
	
	/**
	 * Reads two tokens: the first gives the start offset, and the second picks PARAM, BEGIN, END
	 * or CHOICE. Any other second token backtracks.
	 */
	public static IASTSimpleDeclaration parsePBODeclaration(
			PbOExporterInterface pboExporter) throws BacktrackException,
			EndOfFileException {
		IToken t = pboExporter.getLookAheadNext();
		int initialOffset = t.getOffset();
		t = pboExporter.getLookAheadNext();
		IASTSimpleDeclaration result;
		if (t.getImage().equals("PARAM")) {
			result = parsePARAMDeclaration(pboExporter, initialOffset);
		} else if (t.getImage().equals("BEGIN")) {
			result = parseCHOICEDeclaration(pboExporter, initialOffset, true, false);
		} else if (t.getImage().equals("END")) {
			result = parseCHOICEDeclaration(pboExporter, initialOffset, false, false);
		} else if (t.getImage().equals("CHOICE")) {
			// A bare CHOICE is the keyword parseCHOICEDeclaration reads first, so the cursor steps
			// back for it to re-read. BEGIN and END are followed by their own CHOICE token.
			pboExporter.backup();
			result = parseCHOICEDeclaration(pboExporter, initialOffset, true, true);
		} else { throw new BacktrackException(); }
		//We have to catch up to the lookahead because the parser has stopped at the
		//following declaration, rather than starting it. Consume() consumes next token
		for (int i = 1; i < pboExporter.getLookAheadCount(); i++) {
			pboExporter.consume();
		}
		return result;
	}
	
	/**
	 * Accepts CHOICE then a name, and, when allowLiteral is set, an optional tASSIGN plus a
	 * value. With requireLiteral set, a missing value backtracks.
	 */
	private static IASTSimpleDeclaration parseCHOICEDeclaration(
			PbOExporterInterface pboExporter, int initialOffset, boolean allowLiteral,
			boolean requireLiteral) throws EndOfFileException, BacktrackException {
		IToken t = pboExporter.getLookAheadNext();
		// Only the missing-CHOICE failure carries a problem with the offending token's span. Later
		// failures here throw a bare BacktrackException.
		CASTProblem prob = new CASTProblem(IProblem.PREPROCESSOR_INVALID_DIRECTIVE, "Error of some kind".toCharArray(), true);
		prob.setOffsetAndLength(t.getOffset(), t.getLength());
		BacktrackException exp = new BacktrackException();
		exp.initialize(prob);
		if(!t.getImage().equals("CHOICE")) { throw exp; }
		t = pboExporter.getLookAheadNext();
		IToken name = t;
		// The name must be an identifier that is not a PBO keyword, or the declaration
		// backtracks.
		if (t.getType() != IToken.tIDENTIFIER) { throw new BacktrackException(); }
		if (pboKeyword(name)) { throw new BacktrackException(); }
		IToken lastToken = t;
		String literalName = "";
		if(allowLiteral) {
			t = pboExporter.getLookAheadNext();
			switch(t.getType())
			{
			case IToken.tASSIGN:
				t = pboExporter.getLookAheadNext();	//Next value
				validateNamedChoiceInstance(pboExporter, t.getType());
				// The value is kept as a name suffix, e.g. value 3 gives "=3". The declaration
				// length then extends to that value token.
				literalName = "=" + t.getImage();
				lastToken = t;
				break;
			default:
				if(requireLiteral) { throw new BacktrackException(); }
				// No literal follows, so put the token back; otherwise the catch-up loop in
				// parsePBODeclaration would consume it.
				pboExporter.backup();
				break;
			}
		} else if(requireLiteral) { throw new BacktrackException(); }
		
		// Constructing the AST
		INodeFactory nodeFactory = pboExporter.getNodeFactory();

		IASTDeclSpecifier pbodeclspec = nodeFactory.newSimpleDeclSpecifier();
		IASTSimpleDeclaration pbodecl = nodeFactory.newSimpleDeclaration(pbodeclspec);
		pboExporter.configureDeclSpec(pbodeclspec, IASTDeclSpecifier.sc_extern, pboExporter.getConst()); //Means nothing for PBO
		((IASTSimpleDeclSpecifier) pbodeclspec).setType(IBasicType.Kind.eUnspecified); //Means nothing for PBO

		IASTName declaratorName = pboExporter.getName(name, literalName);
		IASTDeclarator pboDeclaration = new CASTPbOParamDeclarator(declaratorName);
		pbodecl.addDeclarator(pboDeclaration);
		
		((ASTNode) pbodecl).setLength(lastToken.getEndOffset()	- initialOffset);				
		return pbodecl;
	
	}

	/**
	 * Expects PARAM, tLPAREN, a valid type, an optional range or literal set, a name, and
	 * an optional default before tRPAREN.
	 */
	private static IASTSimpleDeclaration parsePARAMDeclaration(
			PbOExporterInterface pboExporter, int initialOffset) throws EndOfFileException, BacktrackException {		
		if(pboExporter.getLookAheadNext().getType() != IToken.tLPAREN) { throw new BacktrackException(); }
		{
			IToken t = pboExporter.getLookAheadNext();
			IToken type = t;
			if(!validPBOType(t)) { throw new BacktrackException(); }
			t = pboExporter.getLookAheadNext();
			switch(t.getType())
			{
			case IToken.tLBRACKET:		//Range
				// A range is two numeric literals separated by tCOMMA and closed by tRBRACKET.
				int next = pboExporter.getLookAheadNext().getType();
				validateNumericLiteral(next);
				if(pboExporter.getLookAheadNext().getType() != IToken.tCOMMA) { throw new BacktrackException(); }
				next = pboExporter.getLookAheadNext().getType();
				validateNumericLiteral(next);
				if(pboExporter.getLookAheadNext().getType() != IToken.tRBRACKET) { throw new BacktrackException(); }
				t = pboExporter.getLookAheadNext();	//Next value
				break;
			case IToken.tLBRACE:		//Literal space
				// Reads a literal and then a separator each pass. The loop goes on after tCOMMA and
				// ends at tRBRACE; any other token backtracks.
				do {
					next = pboExporter.getLookAheadNext().getType();
					validateLiteral(pboExporter, next);
					next = pboExporter.getLookAheadNext().getType();
				} while(next == IToken.tCOMMA);
				if(next != IToken.tRBRACE) { throw new BacktrackException(); }
				t = pboExporter.getLookAheadNext();	//Next value
				break;
			default:
				break;
			}
			
			IToken name = t;
			if (t.getType() != IToken.tIDENTIFIER) { throw new BacktrackException(); }
			if (pboKeyword(name)) { throw new BacktrackException(); }
			t = pboExporter.getLookAheadNext();	//Default value?
			IToken lastToken = t;
			switch(t.getType())
			{
			// tEQUAL and tASSIGN introduce a default literal that must be followed by tRPAREN. They
			// then fall through into case tRPAREN to build the node.
			case IToken.tEQUAL:
			case IToken.tASSIGN:
				validateLiteral(pboExporter, pboExporter.getLookAheadNext().getType());
				lastToken = t = pboExporter.getLookAheadNext();	//tRPAREN
				if(t.getType() != IToken.tRPAREN) { throw new BacktrackException(); }
			case IToken.tRPAREN:
			// Constructing the AST
				INodeFactory nodeFactory = pboExporter.getNodeFactory();

				IASTDeclSpecifier pbodeclspec = nodeFactory.newSimpleDeclSpecifier();
				IASTSimpleDeclaration pbodecl = nodeFactory.newSimpleDeclaration(pbodeclspec);
				pboExporter.configureDeclSpec(pbodeclspec, IASTDeclSpecifier.sc_extern, pboExporter.getConst()); //Means nothing for PBO
				((IASTSimpleDeclSpecifier) pbodeclspec).setType(getKind(type.getImage()));

				IASTName declaratorName = pboExporter.getName(name, "");
				IASTDeclarator pboDeclaration = new CASTPbOParamDeclarator(declaratorName);
				pbodecl.addDeclarator(pboDeclaration);
				
				((ASTNode) pbodecl).setLength(lastToken.getEndOffset()	- initialOffset);
				return pbodecl;
				
			default:
				break;
			}
		}
		// Reached when the token after the name is none of tRPAREN, tEQUAL or tASSIGN.
		throw new BacktrackException();	//No return made
	}

	//Valid types for pbo
	private static boolean validPBOType(IToken t) {
		return types.contains(t.getImage());
	}
	
	private static boolean pboKeyword(IToken t) {
		return pboKeywords.contains(t.getImage());
	}

	//Matches types to IBasicType
	private static IBasicType.Kind getKind(String s) throws BacktrackException {
		if (s.equals("bool"))
			return IBasicType.Kind.eBoolean;
		if (s.equals("boolean"))
			return IBasicType.Kind.eBoolean;
		if (s.equals("int"))
			return IBasicType.Kind.eInt;
		if (s.equals("integer"))
			return IBasicType.Kind.eInt;
		if (s.equals("float"))
			return IBasicType.Kind.eFloat;
		if (s.equals("real"))
			return IBasicType.Kind.eFloat;
		if (s.equals("char"))
			return IBasicType.Kind.eChar;
		if (s.equals("character"))
			return IBasicType.Kind.eChar;
		if (s.equals("str"))
			return IBasicType.Kind.eChar;
		if (s.equals("string"))
			return IBasicType.Kind.eChar;
		throw new BacktrackException();
	}
	
	/**
	 * Accepts only tINTEGER and tFLOATINGPT, with no sign prefix, unlike validateLiteral.
	 */
	private static void validateNumericLiteral(int type) throws BacktrackException {
		switch(type)
		{
			case IToken.tINTEGER:
			case IToken.tFLOATINGPT:
				break;
			default:
				throw new BacktrackException();
		}
	}
	
	//Validates a pbo literal, will accept signed literals
	private static void validateLiteral(PbOExporterInterface pboExporter,
			int next) throws BacktrackException, EndOfFileException {
		// Each tPLUS or tMINUS reads one more lookahead and recurses, so a chain of them
		// before the literal is accepted.
		switch(next)
		{
			case IToken.tINTEGER:
			case IToken.tFLOATINGPT:
			case IToken.tSTRING:
			case IToken.tCHAR:
				break;
		case IToken.tPLUS:
		case IToken.tMINUS:
				validateLiteral(pboExporter, pboExporter.getLookAheadNext().getType());
				break;
			default:
				throw new BacktrackException();
		}
	}
	
	//Validates a named choice instance, will accept signed values
		private static void validateNamedChoiceInstance(PbOExporterInterface pboExporter,
				int next) throws BacktrackException, EndOfFileException {
			// After any chain of tPLUS or tMINUS, only tIDENTIFIER or tINTEGER ends the value.
			switch(next)
			{
				case IToken.tIDENTIFIER:
					break;
				case IToken.tINTEGER:
					break;
			case IToken.tPLUS:
			case IToken.tMINUS:
					validateNamedChoiceInstance(pboExporter, pboExporter.getLookAheadNext().getType());
					break;
				default:
					throw new BacktrackException();
			}
		}

	//Checks to see if this is a pbo log statement and parses it.
	public static IASTStatement parsePBOLogStatement(PbOExporterInterface pboExporter) throws EndOfFileException,
			BacktrackException {
		// Expects LOG, tLPAREN, a valid type, then a non-keyword name, tASSIGN and a non-empty
		// value.
		pboExporter.mark();
		IToken t = pboExporter.getLookAheadNext();
		int initialOffset = t.getOffset();
		t = pboExporter.getLookAheadNext();
		if (!t.getImage().equals("LOG"))
			throw new BacktrackException();
		t = pboExporter.getLookAheadNext();
		if (t.getType() != IToken.tLPAREN)
			throw new BacktrackException();
		t = pboExporter.getLookAheadNext();
		if (!validPBOType(t))
			throw new BacktrackException();
		t = pboExporter.getLookAheadNext();
		if (t.getType() == IToken.tIDENTIFIER && !pboKeyword(t)) {
			t = pboExporter.getLookAheadNext();
			if (t.getType() != IToken.tASSIGN)
				throw new BacktrackException();
			t = pboExporter.getLookAheadNext();
			if (t.getType() == IToken.tRPAREN) // Named expression with no
											// value
				throw new BacktrackException();
			else
				pboExporter.backup(); // Back up to put the value token back
			// Starts at 1 for the opener after LOG. Each tLPAREN adds one and each tRPAREN removes
			// one, so nested parentheses in the value are skipped up to the matching closer.
			int rParensToFind = 1;
			do {
				t = pboExporter.getLookAheadNext();
				if (t.getType() == IToken.tLPAREN)
					rParensToFind++;
				if (t.getType() == IToken.tRPAREN)
					rParensToFind--;
			} while (rParensToFind > 0);
			CASTPbOStatement pbo = new CASTPbOStatement();
			pboExporter.consume();	//tRPAREN
			pbo.setOffsetAndLength(initialOffset, t.getEndOffset()
					- initialOffset);
			// Starts at 2 because one token was consumed just above. Together they consume every
			// token read so far.
			for (int i = 2; i < pboExporter.getLookAheadCount(); i++) {
				pboExporter.consume();
			}
			return pbo;
		} else
			throw new BacktrackException();
	}
	
	/**
	 * Both tokens are consumed before the second is checked, so they stay consumed even when this
	 * backtracks.
	 */
	public static IASTExpression parsePBOPrimaryExpression(PbOExporterInterface pboExporter) throws EndOfFileException,
			BacktrackException {
		IToken t = pboExporter.getLookAheadNext();
		int initialOffset = t.getOffset();
		t = pboExporter.getLookAheadNext();
		CASTPbOParamExpression pbo = new CASTPbOParamExpression();
		pbo.setOffsetAndLength(initialOffset, t.getEndOffset()
				- initialOffset);
		for (int i = 1; i < pboExporter.getLookAheadCount(); i++) {
			pboExporter.consume();
		}
		if (t.getType() == IToken.tIDENTIFIER && !pboKeyword(t))
			return pbo;
		CASTProblem prob = new CASTProblem(IProblem.PREPROCESSOR_INVALID_DIRECTIVE, "Error of some kind".toCharArray(), true);
		prob.setOffsetAndLength(t.getOffset(), t.getLength());
		BacktrackException exp = new BacktrackException();
		exp.initialize(prob);
		prob.setParent(pbo);
		throw exp;
	}
}
