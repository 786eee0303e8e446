/*
 * A predicate rule that keeps a success token and a PBOScanner. Both evaluate methods return
 * Token.UNDEFINED, so the scanner never gets a match from it, and getSuccessToken returns the
 * token passed to the constructor.
 */
package ca.ubc.cs.beta.pbo.eclipse.editor;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class EndPBODeclarationRule implements IPredicateRule {

	private IToken successToken;
	private PBOScanner pboScanner;
	
	public EndPBODeclarationRule(PBOScanner pboScanner, IToken successToken) {
		this.successToken = successToken;
		this.pboScanner = pboScanner;
	}
	
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		//TODO: fill this in
		return Token.UNDEFINED;
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		return Token.UNDEFINED;
	}

	@Override
	public IToken getSuccessToken() {
		return successToken;
	}

}
