/*
 * Splits the document into "__pbo" partitions and the default partition. It tries whole-line rules
 * for the PBO directives, then a short regex for any other "##" word. The first rule to match
 * marks its text with the PBO content type.
 */
package ca.ubc.cs.beta.pbo.eclipse.editor;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

public class PBOPartitionScanner extends RuleBasedPartitionScanner {
	public final static String PBO = "__pbo";
	
	
	public PBOPartitionScanner() {
		//sets up syntax rules
		IToken pbo = new Token(PBO);
		List<IPredicateRule> rules = new LinkedList<IPredicateRule>();
		
		// An empty end string, as in the CHOICE rules, makes any line starting with the given text
		// match.
		rules.add(new EntireLineRule("##PARAM(", ")", pbo));
		rules.add(new EntireLineRule("##LOG(", ")", pbo));
		rules.add(new EntireLineRule("##BEGIN CHOICE ",  "", pbo));
		rules.add(new EntireLineRule("##CHOICE", "", pbo));
		rules.add(new EntireLineRule("##END CHOICE ",  "", pbo));
		// The 50 limits the regex to looking 50 characters ahead.
		rules.add(new RegExMatcher("\\A##\\S+",  pbo, 50)); //hack to keep regex matcher from going too far
		
		
		this.setPredicateRules(rules.toArray(new IPredicateRule[rules.size()]));
		
	}
}
