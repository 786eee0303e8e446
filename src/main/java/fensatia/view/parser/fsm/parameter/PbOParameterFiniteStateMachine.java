/*
 * Reads parameter entries line by line: a "##name" line, a "declared:" header with its location,
 * an "accessed:" header with location lines, then a blank line that completes the entry. The three
 * states share this machine's builder, which collects the pieces until build runs.
 */
package fensatia.view.parser.fsm.parameter;

import java.util.List;

import fensatia.view.constructs.AbstractPbOBuilder;
import fensatia.view.constructs.AbstractPbOObject;
import fensatia.view.constructs.PbOParameter;
import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;

/**
 * FSM that can parse parameter entries 
 *
 */
public class PbOParameterFiniteStateMachine extends PbOParserFiniteStateMachine {
	ParamNameState nameState = new ParamNameState(this);
	ParamDeclaredState declaredState = new ParamDeclaredState(this);
	ParamAccessedState accessedState = new ParamAccessedState(this);
	ParamParserState currentState = nameState;
	
	public PbOParameterFiniteStateMachine(AbstractPbOBuilder builder) {
		super(builder);
	}
	
	public void addParameter(PbOParameter obj) {
		super.addObject(obj);
	}
	
	public List<AbstractPbOObject> getParameters() {
		return super.getObjects();
	}
	
	@Override
	public void parse(String line) {
		if(line.matches("\\s*declared:\\s*")) {
			currentState = declaredState;
		} else if(line.matches("\\s*accessed:\\s*")) {
			currentState = accessedState;
		} else if(line.matches("") && currentState == accessedState) {
			PbOParameter param = (PbOParameter) getBuilder().build();
			addParameter(param);
			//reset the state
			currentState = nameState;
		} else {
			currentState.parse(line);
		}
	}

}
