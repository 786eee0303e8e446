/*
 * Colours PBO code for an editor. A subclass supplies colours through getColor and must call init,
 * which registers a bold font, builds one colour token per construct and installs the rules. Rules
 * are tried in list order, and the first match decides the colour.
 */
package ca.ubc.cs.beta.pbo.eclipse.editor;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public abstract class PBOScanner extends RuleBasedScanner{
	
	/**
	 * Registry key under which init stores the bold type font.
	 */
	private static final String TYPE_FONT = "FensaTia.typeFont";
	private RGB javaKeyword = new RGB(127,0,85);
	private List<IToken> prevTokens = new LinkedList<IToken>();
	
	/**
	 * Called from init, so a subclass must be able to return colours before init runs.
	 */
	abstract protected Color getColor(RGB rgb); 
	protected void init() {
		System.out.println("Scanner Initialized");
		// The font registry needs the UI thread, so init has to run on it. It makes the font once
		// and disposes it with the display.
		JFaceResources.getFontRegistry().put(TYPE_FONT, new FontData[] { new FontData("Arial", 10, SWT.BOLD) });
		Font font = JFaceResources.getFontRegistry().get(TYPE_FONT);
		IToken paramDeclaration = new Token(new TextAttribute(getColor(new RGB(255,0,0))));
		IToken logDeclaration = new Token(new TextAttribute(getColor(new RGB(34,139,34))));
		IToken choiceDeclaration = new Token(new TextAttribute(getColor(new RGB(0,0,255))));
		IToken paramReadDeclaration = new Token(new TextAttribute(getColor(new RGB(255,0,255))));
		IToken defaultBlack = new Token(new TextAttribute(getColor(new RGB(0,0,0))));
		IToken typeDeclaration = new Token(new TextAttribute(getColor(javaKeyword),null,SWT.NORMAL,font));
		
		// Characters that no rule matches get the magenta token.
		this.setDefaultReturnToken(paramReadDeclaration);
		List<IRule> rules = new LinkedList<IRule>();
		
		// These come before the generic "##" regex below, so "##PARAM" and "##LOG" get red and
		// green instead of magenta.
		rules.add( new ExactMatchRule("##PARAM", paramDeclaration) );
		rules.add( new ExactMatchRule("##LOG", logDeclaration) );
		// For example, "##BEGIN CHOICE algo = fast" matches whole, including the optional "=
		// fast". The 70-character window bounds how far ahead it can match.
		rules.add ( new RegExMatcher("\\A##(BEGIN\\s|END\\s|)CHOICE\\s+\\w+\\s*(=\\s*\\w+)?", choiceDeclaration,70));
		// A lone "=" is coloured black; a window of 2 is enough for a one-character pattern.
		rules.add ( new RegExMatcher("\\A=",defaultBlack,2));
		rules.add ( new RegExMatcher("\\A##\\S+", paramReadDeclaration, 50));
		// Each type needs trailing whitespace. For "int x", the match is "int " and takes the
		// space with it. "integer" is not matched by the "int" pattern, because 'e' is not
		// whitespace.
		for(String type: TypeRule.validTypes) {
			rules.add( new RegExMatcher("\\A"+type+"\\s", typeDeclaration, 10));
		}
		
		
		this.setRules(rules.toArray(new IRule[rules.size()]));
	}
	

	
	/**
	 * Java Identifier Word Style
	 *
	 */
	public class JavaIdentifierWordDetector implements IWordDetector
	{
		/**
		 * Character.isJavaIdentifierPart also accepts '$' and non-ASCII letters.
		 */
		@Override
		public boolean isWordPart(char character) {
			return Character.isJavaIdentifierPart(character);
		}

		@Override
		public boolean isWordStart(char character) {
			return Character.isJavaIdentifierStart(character);
		}
		
	}
	
	/**
	 * Delegates directly to RuleBasedScanner.
	 */
	@Override
	public IToken nextToken() {
		
		return super.nextToken();
	}
	
}
