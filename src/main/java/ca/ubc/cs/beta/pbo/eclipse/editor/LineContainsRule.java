package ca.ubc.cs.beta.pbo.eclipse.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

@Deprecated
public class LineContainsRule implements IPredicateRule {

	private String startString;
	private String endString;
	private IToken successToken;
	private Pattern pattern;
	
	public LineContainsRule(String start, IToken successToken) {
		this.startString = start;
		this.successToken = successToken;
		// Unlike EntireLineRule, start is a bare regex that may be found anywhere in the line, and
		// there is no end anchor. endString stays null.
		pattern = Pattern.compile(start);
		
	}
	
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		//read entire line, return UNDEFINED if it doesn't have correct start/end string (could be evaluated too early)

		//Search backwards so that you catch the ##start.. statement even if you are in the middle of it
		int undos = 0;
		// Rewind to column 0 so the whole current line is tested, not just the part after the
		// scanner.
		while(scanner.getColumn() > 0) {
			undos--;
			scanner.unread();
		}
		
		
		char input;
		StringBuffer sb = new StringBuffer("");
		int i = 0;
		while( ((input = (char)scanner.read()) != '\n') && (input != (char)-1)) {
			undos++;
			sb.append(input);
			if(i++ % 100 == 99) {
				System.out.println("Parsing:" + sb.toString());
			}
		}
		String result = sb.toString();
		
		Matcher matcher = pattern.matcher(result);
		// On success the whole line, including its newline, is consumed.
		if(matcher.find()) {
			return this.getSuccessToken();
		}else {
			for(; undos >= 0; undos--) {
			scanner.unread();
			}
			return Token.UNDEFINED;
		}
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		//cannot spawn multiple lines so just use normal resume
		return this.evaluate(scanner);
	}

	@Override
	public IToken getSuccessToken() {
		return this.successToken;
	}

}
