package ca.ubc.cs.beta.pbo.eclipse.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class EntireLineRule implements IPredicateRule {

	private String startString;
	private String endString;
	private IToken successToken;
	private Pattern pattern;
	
	public EntireLineRule(String start, String end, IToken successToken) {
		this.startString = start;
		this.endString = end;
		this.successToken = successToken;
		// Matches a whole line: optional whitespace, start, anything, end, then optional
		// whitespace. start and end are literal text. With an empty end, any line that begins
		// with start matches.
		pattern = Pattern.compile("\\A\\s*"+Pattern.quote(start)+".*"+Pattern.quote(end)+"\\s*\\z");
		
	}
	
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		//read entire line, return UNDEFINED if it doesn't have correct start/end string (could be evaluated too early)

		//Search backwards so that you catch the ##start.. statement even if you are in the middle of it
		int undos = 0;
		// Rewind to column 0 so the line is matched from its beginning, even if the scanner is
		// mid-line. undos goes negative by the number of characters rewound.
		while(scanner.getColumn() > 0) {
			undos--;
			scanner.unread();
		}
		
		
		char input;
		StringBuffer sb = new StringBuffer("");
		int i = 0;
		// Reads up to a newline or EOF, where -1 is cast to char. The newline is consumed but not
		// counted in undos.
		while( ((input = (char)scanner.read()) != '\n') && (input != (char)-1)) {
			undos++;
			sb.append(input);
			if(i++ % 100 == 99) {
				System.out.println("Parsing:" + sb.toString());
			}
		}
		String result = sb.toString();
		
		Matcher matcher = pattern.matcher(result);
		// On success the scanner stays past the line end, so the token covers the whole line and
		// its newline.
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
