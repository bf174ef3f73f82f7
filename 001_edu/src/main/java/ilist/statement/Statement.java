package ilist.statement;

import ilist.model.StateSpace;
import ilist.model.VariableMapping;

import java.io.Serializable;

/**
 * Abstract statement class. Defines an interface for common functionality of
 * the various statement subclasses.
 *
 */
public abstract class Statement implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The left term of the statement. The precise meaning may differ depending
	 * on the actual subclass.
	 */
	protected String leftTerm;

	/**
	 * The right term of the statement. The precise meaning may differ depending
	 * on the actual subclass.
	 */
	protected String rightTerm;
	
	/**
	 * Executes the statement in the state space s.
	 * @param s State space in which the statement is executed.
	 * @return Error message; null if no error was detected.
	 */
	public abstract String execute(StateSpace s);

	public String getLeftTerm() {
		return leftTerm;
	}

	public String getRightTerm() {
		return rightTerm;
	}

	@Override
	public int hashCode(){
	    // Combines both terms so that equal statements, as defined by equals, get equal hash
	    // codes; a null term contributes 0.
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + ((leftTerm == null)? 0 : leftTerm.hashCode());
	    result = prime * result + ((rightTerm == null)? 0 : rightTerm.hashCode());
	    return result;
	}
	
	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison keeps, for example, VarToVar and VarToNext with the same terms
		// unequal.
		if (getClass() != obj.getClass())
			return false;
		Statement other = (Statement) obj;
		if (leftTerm == null) {
			if (other.leftTerm != null)
				return false;
		} else if (!leftTerm.equals(other.leftTerm))
			return false;
		if (rightTerm == null) {
			if (other.rightTerm != null)
				return false;
		} else if (!rightTerm.equals(other.rightTerm))
			return false;
		return true;
	}
	
	/**
	 * An advanced function for abstract compilation; allows the programmer to
	 * tag the statement. The returned value from GetTag() is not automatically
	 * vacated; the programmer is responsible for clearing the tag when no
	 * longer needed.
	 * @param iTag Tag value.
	 */
	public void SetTag( int iTag ) {
		m_iTag = iTag;
	}
	
	/**
	 * An advanced function for abstract compilation; allows the programmer to
	 * read the tag value from the statement. The returned value from GetTag()
	 * is not automatically vacated; the programmer is responsible for clearing
	 * the tag when no longer needed.
	 * @return Tag value, or 0 if not set.
	 */
	public int GetTag( ) {
		return m_iTag;
	}

	/**
	 * Clones the statement, replacing the variable names in it according to the
	 * mapping mapper.
	 */
	public abstract Statement morphedClone(VariableMapping mapper);

	/**
	 * Powerful function for abstract compilation. Allows to store an integer
	 * value as a statement property. This value is neither preserved upon
	 * cloning, nor is explicitly vacated in general.
	 */
	protected int m_iTag = 0;

}
