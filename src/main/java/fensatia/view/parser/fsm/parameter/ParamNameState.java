/*
 * Takes a line starting with "##" and gives the rest, such as "width" from "##width", to the
 * builder as the parameter name; other lines are ignored.
 */
package fensatia.view.parser.fsm.parameter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;

public class ParamNameState extends ParamParserState {
	
	Pattern paramPattern = Pattern.compile("##(.+)");
	
	public ParamNameState(PbOParserFiniteStateMachine fsm) {
		super(fsm);
	}

	@Override
	public void parse(String line) {
		if(Pattern.matches(paramPattern.pattern(), line)) {
			Matcher matcher = paramPattern.matcher(line);
			matcher.matches();
			String name = matcher.group(1);
			getContext().getBuilder().setName(name);
		}
	}
}
