/*
 * Tracks a lookahead cursor that starts at 1; getLookAheadNext reads the token at the cursor and
 * then advances it, and backup moves it back by one.
 */
package ca.ubc.cs.beta.pbo.ast;

import org.eclipse.cdt.core.parser.EndOfFileException;
import org.eclipse.cdt.core.parser.IToken;

public abstract class AbstractPbOExporter implements PbOExporterInterface {
	
	protected int lookAheadCount = 1;
	
	@Override
	public int getLookAheadCount() {
		return lookAheadCount;
	}


	@Override 
	public IToken getLookAheadNext() throws EndOfFileException {
		return LookAhead(lookAheadCount++);
	}
	
	
	@Override
	public void backup() {
		lookAheadCount--;
	}
	
}
