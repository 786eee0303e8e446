/*
 * Matches one of a set of fixed strings at the scanner's position and returns the success token.
 * It can also require a whitespace character right after the string. On a failed candidate, every
 * character read is put back, so the next candidate starts from the same place.
 */
package ca.ubc.cs.beta.pbo.eclipse.editor;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class ExactMatchRule implements IPredicateRule {

	/**
	 * Held in a HashSet, so candidates are tried in no fixed order. With several candidates that
	 * could match, which one wins depends on that order.
	 */
	private	Set<String> match = new HashSet<String>();
	private IToken successToken;
	private boolean checkWhitespaceFollows = false;

	public ExactMatchRule(String match, IToken successToken) {
		this.match.add(match);
		this.successToken = successToken;
	}
	
	public ExactMatchRule(Set<String> match, IToken successToken) {
		this.match.addAll(match);
		this.successToken = successToken;
	}
	
	public void setCheckWhitespaceFollows(boolean checkWhitespaceFollows){
		this.checkWhitespaceFollows = checkWhitespaceFollows;
	}
	
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		// Each candidate reads exactly its own length. For example, "##LOG" reads 5 characters,
		// whatever they are.
		for(String candidate: match) {
			
		
			StringBuffer sb = new StringBuffer("");
			for(int i = 0; i < candidate.length(); i++) {
				sb.append((char)scanner.read());
			}
			
			// On success, the whitespace character stays consumed. For "##PARAM x", 8 characters
			// are taken: the 7 of "##PARAM" plus the space.
			if(checkWhitespaceFollows) {
				char nextChar = (char)scanner.read();

				if(!Character.isWhitespace(nextChar)) {
					// One unread for the extra character and one per candidate character restores
					// the position before trying the next string.
					scanner.unread();
					for(int i = 0; i < candidate.length(); i++) {
						scanner.unread();
					}
					continue;
				}
				
			}
			
			if(candidate.equals(sb.toString())) {
				return this.getSuccessToken();
			}else {
				// The extra whitespace character was read in this mode, so it must be put back
				// along with the candidate.
				if(checkWhitespaceFollows) {
					scanner.unread();
				}
				for(int i = 0; i < candidate.length(); i++) {
					scanner.unread();
				}
			}
		}
		return Token.UNDEFINED;
		
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		return null;
	}

	@Override
	public IToken getSuccessToken() {
		return successToken;
	}

}
