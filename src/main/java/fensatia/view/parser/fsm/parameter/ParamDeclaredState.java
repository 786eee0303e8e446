package fensatia.view.parser.fsm.parameter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

import fensatia.view.model.Location;
import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;

public class ParamDeclaredState extends ParamParserState {

	/**
	 * The whole line must match, so a line without leading whitespace or with text after the
	 * number is ignored.
	 */
	Pattern declaredPattern = Pattern.compile("\\s+(.+?):\\s*(\\d+)");
	public ParamDeclaredState(PbOParserFiniteStateMachine fsm) {
		super(fsm);
	}

	@Override
	public void parse(String line) {
		if(Pattern.matches(declaredPattern.pattern(), line)) {
			Matcher declaredMatcher = declaredPattern.matcher(line);
			declaredMatcher.matches();
			String filename = declaredMatcher.group(1);
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(filename));
			int lineNumber = Integer.parseInt(declaredMatcher.group(2));
			getContext().getBuilder().setDeclared(new Location(file,lineNumber));
		}
	}
	
}
