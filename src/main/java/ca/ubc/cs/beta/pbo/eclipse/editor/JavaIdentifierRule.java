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
			if ( chr >= 97 && chr <= 122)
				return true;
			if ( chr >= 65 && chr <= 90 )
				return true;
			if ( chr >= 48 && chr <= 57 )
				return true;
			if ( chr == 95 )
				return true;
			return false;
		}
		
		@Override
		public IToken evaluate(ICharacterScanner arg0) {
			// Needs "##" followed by at least one identifier character. What is read is put back
			// when it does not match.
			if ( (char)arg0.read() != '#') {
				arg0.unread();
				return Token.UNDEFINED;
			}
			if ( (char)arg0.read() != '#') {
				arg0.unread();
				arg0.unread();
				return Token.UNDEFINED;
			}
	
			boolean valid=false;
			
			char result = 0;
			result = (char)arg0.read();
			// The loop also reads the first non-identifier character, which is put back after it.
			while(javaIdentifierCharacter(result))
			{
				valid=true;
				result = (char)arg0.read();
				
			}
			arg0.unread();
			
			if ( valid )
				return getSuccessToken();
			
			// Not a PBO Construct. Don't care
			arg0.unread();
			arg0.unread();
			return Token.UNDEFINED;
	
	}

		@Override
		public IToken evaluate(ICharacterScanner arg0, boolean arg1) {
			return Token.UNDEFINED;
		}

		@Override
		public IToken getSuccessToken() {
			return successToken;
		}

	}
