/*
 * Plain rule-based scanner with no rules of its own.
 */
package ca.ubc.cs.beta.pbo.eclipse.editor;

import org.eclipse.jface.text.rules.RuleBasedScanner;

public class DefaultScanner extends RuleBasedScanner {
}
