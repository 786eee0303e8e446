package ca.ubc.cs.beta.pbo.eclipse.editor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class TypeRule implements IPredicateRule {

	private IToken successToken;
	/**
	 * Read-only. PBOScanner builds one highlight rule for each entry.
	 */
	public final static Set<String> validTypes;
	static {
		Set<String> types = new HashSet<String>();
		types.add("int");
		types.add("integer");
		types.add("real");
		types.add("float");
		types.add("char");
		types.add("character");
		types.add("str");
		types.add("string");
		types.add("boolean");
		types.add("bool");
		
		validTypes = Collections.unmodifiableSet(types);
		}
	
	public TypeRule(IToken successToken) {
		this.successToken = successToken;
	}
	
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		// A single whitespace character is returned as WHITESPACE and stays consumed.
		if(String.valueOf((char)scanner.read()).trim().length() == 0)
			return Token.WHITESPACE;
		scanner.unread();
		
		//read over [] and match based on up to a space as input
		StringBuffer sb = new StringBuffer();
		while(true) {
			// Gives up once more than 9 characters are gathered, which is the length of the
			// longest type, "character", and puts them back.
			if(sb.toString().trim().length() > 9) {
				for(int i = 0; i < sb.length(); i++)
					scanner.unread();
				return Token.UNDEFINED;
			}
			
			sb.append((char)scanner.read());
			// Looks one character ahead. A space or '[' ends the word and stays consumed; anything
			// else is put back.
			char nextChar = (char)scanner.read();
			if(nextChar == ' ' || nextChar == '[') {
				break;
			}else {
				scanner.unread();
			}
		}
		
		String result = sb.toString().trim();
		
		if(validTypes.contains(result)) {
			return this.getSuccessToken();
		}else if(result.length() == 0) {
			return Token.WHITESPACE;
		}
		
		// Not a type: the word and the character that ended it are put back.
		for(int i = 0; i <= sb.length(); i++)
			scanner.unread();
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
