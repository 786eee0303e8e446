package ca.ubc.cs.beta.pbo.eclipse.editor;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class JavaIdentifierRule implements IPredicateRule {

		private final IToken successToken;

		public JavaIdentifierRule(IToken pbo) {
			successToken = pbo;
		}

		/**
		 * Only ASCII letters, digits and underscore. Unlike Character.isJavaIdentifierPart, this
		 * rejects '$' and non-ASCII letters.
		 */
		private boolean javaIdentifierCharacter(char chr)
		{
			if ( chr >= 'a' && chr <= 'z')
				return true;
			if ( chr >= 'A' && chr <= 'Z' )
				return true;
			if ( chr >= '0' && chr <= '9' )
				return true;
			if ( chr == '_' )
				return true;
			return false;
		}
		
		@Override
		public IToken evaluate(ICharacterScanner scanner) {
			// Needs "##" followed by at least one identifier character. What is read is put back
			// when it does not match.
			if ( (char)scanner.read() != '#') {
				scanner.unread();
				return Token.UNDEFINED;
			}
			if ( (char)scanner.read() != '#') {
				scanner.unread();
				scanner.unread();
				return Token.UNDEFINED;
			}
	
			boolean valid=false;
			
			char result = (char)scanner.read();
			// The loop also reads the first non-identifier character, which is put back after it.
			while(javaIdentifierCharacter(result))
			{
				valid=true;
				result = (char)scanner.read();
				
			}
			scanner.unread();
			
			if ( valid )
				return getSuccessToken();
			
			// Not a PBO Construct. Don't care
			scanner.unread();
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
