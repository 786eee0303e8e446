/*
 * Both parser factory overrides return a PbOCSourceParser; the longer one also passes on the
 * aggregate-initializer limit.
 */
package ca.ubc.cs.beta.pbo.ast;

import org.eclipse.cdt.core.dom.ast.gnu.c.GCCLanguage;
import org.eclipse.cdt.core.dom.parser.ISourceCodeParser;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.parser.IParserLogService;
import org.eclipse.cdt.core.parser.IParserSettings;
import org.eclipse.cdt.core.parser.IScanner;
import org.eclipse.cdt.core.parser.ParserMode;

/**
 * GNU C with PbO constructs: hands CDT the PbO-aware parser.
 */
public class PbOCLanguage extends GCCLanguage {

	@Override
	protected ISourceCodeParser createParser(IScanner scanner, ParserMode parserMode, IParserLogService logService,
			IIndex index) {
		// Uses the language's own GNU C extension configuration.
		return new PbOCSourceParser(scanner, parserMode, logService, getParserExtensionConfiguration(), index);
	}

	@Override
	protected ISourceCodeParser createParser(IScanner scanner, ParserMode parserMode, IParserLogService logService,
			IIndex index, int options, IParserSettings settings) {
		// The parser comes from the shorter overload, so both paths build the same kind of parser.
		ISourceCodeParser parser = createParser(scanner, parserMode, logService, index);
		if (settings != null) {
			int maximum = settings.getMaximumTrivialExpressionsInAggregateInitializers();
			// The limit is applied only when settings exist, the maximum is not negative and the
			// caller asked to skip trivial initializer expressions.
			if (maximum >= 0 && (options & OPTION_SKIP_TRIVIAL_EXPRESSIONS_IN_AGGREGATE_INITIALIZERS) != 0) {
				((PbOCSourceParser) parser).setMaximumTrivialExpressionsInAggregateInitializers(maximum);
			}
		}
		return parser;
	}
}
