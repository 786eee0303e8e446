/*
 * Each override first checks whether the next token is ##. If it is, the override marks the token
 * stream and calls PBOParserUtil with a fresh PbOExporter, through which PBOParserUtil reads
 * tokens and builds nodes with this parser. On a BacktrackException the stream is reset to the
 * mark and the ordinary GNU C rule runs from the ## token.
 */
package ca.ubc.cs.beta.pbo.ast;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.INodeFactory;
import org.eclipse.cdt.core.dom.parser.c.ICParserExtensionConfiguration;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.parser.EndOfFileException;
import org.eclipse.cdt.core.parser.IParserLogService;
import org.eclipse.cdt.core.parser.IScanner;
import org.eclipse.cdt.core.parser.IToken;
import org.eclipse.cdt.core.parser.ParserMode;
import org.eclipse.cdt.internal.core.dom.parser.ASTNode;
import org.eclipse.cdt.internal.core.dom.parser.BacktrackException;
import org.eclipse.cdt.internal.core.dom.parser.DeclarationOptions;
import org.eclipse.cdt.internal.core.dom.parser.c.GNUCSourceParser;

/**
 * GNU C parser that hands each construct starting with ## to PBOParserUtil: PbO declarations
 * (file scope, block scope and struct members), the ##LOG statement and the ##name read. When
 * PBOParserUtil backtracks, the parser backs up to the ## token and goes on as plain C, which
 * reports the construct as a problem.
 */
public class PbOCSourceParser extends GNUCSourceParser {

	// GNUCSourceParser's private option bits, which configureDeclSpec reads
	private static final int INLINE = 1, CONST = 2, VOLATILE = 8;

	public PbOCSourceParser(IScanner scanner, ParserMode parserMode, IParserLogService logService,
			ICParserExtensionConfiguration config, IIndex index) {
		super(scanner, parserMode, logService, config, index);
	}

	@Override
	protected IASTDeclaration declaration(DeclarationOptions option) throws EndOfFileException, BacktrackException {
		// LT(1) is the type of the next token; anything other than ## goes straight to GNU C
		// parsing.
		if (LT(1) == IToken.tPOUNDPOUND) {
			IToken mark = mark();
			try {
				IASTDeclaration declaration = PBOParserUtil.parsePBODeclaration(new PbOExporter());
				// PBOParserUtil sets only the length, measured from the ## token
				((ASTNode) declaration).setOffset(mark.getOffset());
				return declaration;
			} catch (BacktrackException e) {
				// Resetting to the mark undoes any tokens PBOParserUtil consumed before it failed.
				backup(mark);
			}
		}
		return super.declaration(option);
	}

	@Override
	protected IASTStatement statement() throws EndOfFileException, BacktrackException {
		if (LT(1) == IToken.tPOUNDPOUND) {
			IToken mark = mark();
			try {
				// Only ##LOG is tried at statement level, and the node's offset is left as
				// PBOParserUtil set it.
				return PBOParserUtil.parsePBOLogStatement(new PbOExporter());
			} catch (BacktrackException e) {
				backup(mark);
			}
		}
		return super.statement();
	}

	@Override
	protected IASTExpression primaryExpression(CastExprCtx ctx, ITemplateIdStrategy strat)
			throws EndOfFileException, BacktrackException {
		if (LT(1) == IToken.tPOUNDPOUND) {
			IToken mark = mark();
			try {
				// A ##name read used as an expression operand.
				return PBOParserUtil.parsePBOPrimaryExpression(new PbOExporter());
			} catch (BacktrackException e) {
				// parsePBOPrimaryExpression consumes before it checks
				backup(mark);
			}
		}
		return super.primaryExpression(ctx, strat);
	}

	/**
	 * This parser's capabilities for PBOParserUtil. Its look-ahead cursor is instance state, so
	 * every attempt takes a new one.
	 */
	private class PbOExporter extends AbstractPbOExporter {

		@Override
		public int LookAheadType(int index) throws EndOfFileException {
			// LookAheadType gives token types and LookAhead gives tokens, both indexed as in the
			// parser's LT and LA, where 1 is the next token.
			return LT(index);
		}

		@Override
		public IToken LookAhead(int index) throws EndOfFileException {
			return LA(index);
		}

		@Override
		public IToken consume() throws EndOfFileException {
			return PbOCSourceParser.this.consume();
		}

		@Override
		public IToken mark() throws EndOfFileException {
			return PbOCSourceParser.this.mark();
		}

		@Override
		public void backup(IToken mark) {
			PbOCSourceParser.this.backup(mark);
		}

		@Override
		public INodeFactory getNodeFactory() {
			return PbOCSourceParser.this.getNodeFactory();
		}

		@Override
		public int getConst() {
			// Exposes the CONST bit so that option masks handed to configureDeclSpec use this
			// parser's bit layout.
			return CONST;
		}

		@Override
		public void configureDeclSpec(IASTDeclSpecifier declSpec, int storageClass, int options) {
			// Decodes the option bits. For example, options 10 (CONST 2 plus VOLATILE 8) sets
			// const and volatile and leaves inline false.
			declSpec.setStorageClass(storageClass);
			declSpec.setConst((options & CONST) != 0);
			declSpec.setVolatile((options & VOLATILE) != 0);
			declSpec.setInline((options & INLINE) != 0);
		}

		@Override
		public IASTExpression expression() throws BacktrackException, EndOfFileException {
			// C expressions inside PbO constructs are parsed by this parser, so they keep full GNU
			// C syntax.
			return PbOCSourceParser.this.expression();
		}

		@Override
		public IASTInitializer optionalInitializer(IASTDeclarator declarator, DeclarationOptions option)
				throws EndOfFileException, BacktrackException {
			return PbOCSourceParser.this.optionalInitializer(declarator, option);
		}

		@Override
		public IASTName getName(IToken name, String suffix) {
			// The name's text is the token image followed by the suffix, but its location is the
			// token's alone, so a non-empty suffix never lengthens the name's extent.
			IASTName result = getNodeFactory().newName((name.getImage() + suffix).toCharArray());
			((ASTNode) result).setOffsetAndLength(name.getOffset(), name.getLength());
			return result;
		}
	}
}
