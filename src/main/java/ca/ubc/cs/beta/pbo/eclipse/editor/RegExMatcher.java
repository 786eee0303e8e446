/*
 * Predicate rule that looks a fixed number of characters ahead, runs a regex on them and, on a
 * match, consumes up to the match end. The window is read and then fully unread, so only matched
 * text stays consumed.
 */
package ca.ubc.cs.beta.pbo.eclipse.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class RegExMatcher implements IPredicateRule {

	private String regEx;
	private IToken successToken;
	private Pattern pattern;
	private int searchSpace;
	public RegExMatcher(String regEx, IToken successToken, int searchSpace) {
		this.regEx = regEx;
		this.successToken = successToken;
		pattern = Pattern.compile(regEx);
		this.searchSpace = searchSpace;
	}
	
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		int undos = 0;
		
		StringBuffer sb = new StringBuffer("");
		for(int i = 0; i < searchSpace; i++) {
			sb.append((char)scanner.read());
		}
		for(int i = 0; i < searchSpace; i++) {
			scanner.unread();
		}
		
		Matcher matcher = this.pattern.matcher(sb.toString());
		
		// With "\A" patterns, any match begins at the current position. For "##seed x" and
		// "\A##\S+", end is 6, so 6 characters are consumed. A match found later only prints a
		// warning, yet still consumes everything up to its end.
		if(matcher.find()) {
			if(matcher.start() != 0) {
				System.err.println("WARNING: Regular Expression did not match on first character [RegExMatcher.java]");
			}
			for(int i = 0; i < matcher.end(); i++) {
				scanner.read();
			}
			return getSuccessToken();
		}
		
		return Token.UNDEFINED;
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		// Resuming behaves the same as a fresh evaluation.
		return this.evaluate(scanner);
	}

	@Override
	public IToken getSuccessToken() {
		return successToken;
	}

}
