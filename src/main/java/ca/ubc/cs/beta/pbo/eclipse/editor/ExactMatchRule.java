package ca.ubc.cs.beta.pbo.eclipse.editor;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Matches when the input equals one of the given strings. Candidates are tried in HashSet order,
 * so if they overlap, which one wins is not fixed.
 */
public class ExactMatchRule implements IPredicateRule {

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
	
	public void setCheckWhitespaceFollows(boolean cwf){
		this.checkWhitespaceFollows = cwf;
	}
	
	@Override
	public IToken evaluate(ICharacterScanner arg0) {
		for(String matchX: match) {
			
		
			StringBuffer sb = new StringBuffer("");
			for(int i = 0; i < matchX.length(); i++) {
				sb.append((char)arg0.read());
			}
			
			// When set, a match must be followed by whitespace. That whitespace is consumed and
			// becomes part of the token.
			if(checkWhitespaceFollows) {
				char nextChar = (char)arg0.read();

				if(!Character.isWhitespace(nextChar)) {
					// Put back the extra character and the candidate's characters, so the next
					// string is tried from the starting position.
					arg0.unread();
					for(int i = 0; i < matchX.length(); i++) {
						arg0.unread();
					}
					continue;
				}
				
			}
			
			if(matchX.equals(sb.toString())) {
				return this.getSuccessToken();
			}else {
				if(checkWhitespaceFollows) {
					arg0.unread();
				}
				for(int i = 0; i < matchX.length(); i++) {
					arg0.unread();
				}
			}
		}
		return Token.UNDEFINED;
		
	}

	@Override
	public IToken evaluate(ICharacterScanner arg0, boolean arg1) {
		return null;
	}

	@Override
	public IToken getSuccessToken() {
		return successToken;
	}

}
