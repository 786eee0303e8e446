/*
 * Collects a construct's name, declaration and accessed locations through setters, then a subclass
 * turns them into an AbstractPbOObject in build.
 */
package fensatia.view.constructs;

import java.util.ArrayList;
import java.util.List;

import fensatia.view.model.Location;

public abstract class AbstractPbOBuilder {
	// Every element has a name
	String name;
	
	Location declared;

	List<Location> accessed = new ArrayList<Location>();

	abstract public AbstractPbOObject build();

	public void setName(String name) {
		this.name = name;
	}

	public void setDeclared(Location loc) {
		this.declared = loc;
	}
	
	public void addAccessed(Location loc) {
		this.accessed.add(loc);
	}
}
