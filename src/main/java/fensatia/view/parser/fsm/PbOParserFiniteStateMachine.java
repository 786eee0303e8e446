package fensatia.view.parser.fsm;

import java.util.ArrayList;
import java.util.List;

import fensatia.view.constructs.AbstractPbOBuilder;
import fensatia.view.constructs.AbstractPbOObject;

/**
 * An abstract class representing a PbO halfway between parsing some part
 * of a pbo.info file and actually constructing the part.
 *
 */
public abstract class PbOParserFiniteStateMachine 
{
	/**
	 * The builder used to create the AbstractPbOObject.
	 */
	AbstractPbOBuilder builder;
	
	/**
	 * A list of all the objects created using the builder
	 */
	List<AbstractPbOObject> list;
	
	/**
	 * Creates a parser given an AbstractPbOBuilder to use 
	 * to manufacture the object.
	 * 
	 * @param builder The builder that is used when building the AbstractPbOObject
	 */
	public PbOParserFiniteStateMachine(AbstractPbOBuilder builder)
	{
		this.builder = builder;
		// There is one list per machine, and it is only ever appended to. Entries stay in the
		// order they were built.
		list = new ArrayList<AbstractPbOObject>();
	}

	/**
	 * Gets the builder that this FSM creates the AbstractPbOObjects from.
	 * 
	 * @return the builder
	 */
	public AbstractPbOBuilder getBuilder() {
		// The same builder instance serves every entry of this machine. States call its setters
		// line by line, and build() is called once per finished entry.
		return builder;
	}
	
	/**
	 * Adds a AbstractPbOObject to the list which keeps track of all created
	 * objects after parsing.
	 * 
	 * @param obj The object that is to be added to the list
	 */
	protected void addObject(AbstractPbOObject obj) {
		list.add(obj);
	}
	
	/**
	 * Gets the list of objects made from this FSM
	 * 
	 * @return List of AbstractPbOObjects
	 */
	protected List<AbstractPbOObject> getObjects()
	{
		// This returns the machine's own list object, so callers see later additions.
		return list;
	}
	
	/**
	 * Parses a line and gives it over to a parserState to be parsed.
	 * 
	 * @param line the line to be parsed.
	 */
	public abstract void parse(String line);
}
