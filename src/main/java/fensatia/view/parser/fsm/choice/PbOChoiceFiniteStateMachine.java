package fensatia.view.parser.fsm.choice;

import java.util.List;

import fensatia.view.constructs.AbstractPbOBuilder;
import fensatia.view.constructs.AbstractPbOObject;
import fensatia.view.constructs.PbOChoice;
import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;

/**
 * This class represents a halfway point between parsing a portion of a
 * pbo.info file and constructing a PbOChoice.
 *
 */
public class PbOChoiceFiniteStateMachine extends PbOParserFiniteStateMachine
{
	/**
	 * The state that parses the name of the PbOChoice
	 */
	ChoiceNameState nameState = new ChoiceNameState(this);
	
	/**
	 * The state that parses the files of the PbOChoice
	 */
	ChoiceDeclaredState declaredState = new ChoiceDeclaredState(this);
	
	/**
	 * The current state this PbOChoiceFiniteStateMachine is in.
	 */
	ChoiceParserState currentState = nameState;
	
	/**
	 * Creates a PbOChoice parser given an AbstractPbOBuilder 
	 * to construct a PbOChoice.
	 * 
	 * @param builder The builder that is used when building the PbOChoice
	 */
	public PbOChoiceFiniteStateMachine(AbstractPbOBuilder builder)
	{
		// The two states are created by field initialisers, which run right after this super call.
		// Each entry begins in the name state.
		super(builder);
	}
	
	/**
	 * Adds a PbOChoice to the list which keeps track of all created
	 * PbOChoice after parsing.
	 * 
	 * @param choice The choice that is to be added to the list
	 */
	protected void addChoice(PbOChoice choice)
	{
		super.addObject(choice);
	}
	
	/**
	 * Gets the list of PbOChoice made from this FSM
	 * 
	 * @return List of PbOChoices
	 */
	public List<AbstractPbOObject> getChoices()
	{
		return super.getObjects();
	}

	/**
	 * Parses a line and gives it over to the current state to be parsed.
	 * 
	 * @param line the line to be parsed.
	 */
	@Override
	public void parse(String line)
	{
		/*
		 * Find out which state we need to change to
		 */
		if(line.matches("\\s*declared:\\s*"))
		{
			// The "declared:" marker line is consumed. The lines after it go to declaredState
			// until an entry-closing line arrives.
			currentState = declaredState;
		}
		//a blank line ends the current entry, so add the currently built choice
		else if(line.matches("") && currentState == declaredState)
		{
			// Only an exactly empty line, and only in the declared state, closes an entry. A line
			// of spaces goes to the current state instead, and in the name state it would become
			// the name.
			PbOChoice choice = (PbOChoice) this.getBuilder().build();
			this.addChoice(choice);
			currentState = nameState;
		}
		else //not changing state, just (re)set the choice
		{
			currentState.parse(line);
		}
		
	}
}
