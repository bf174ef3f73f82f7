package itree.statement;

import itree.model.BinarySearchTreeModel;
import itree.model.StateSpace;
import itree.model.VariableMapping;

import java.io.Serializable;

/**
 * Statements which are used by different Knowledge tracing algorithms to learn student behavior.
 *  
 */
public abstract class Statement implements Serializable
{

    /**
     * leftTerm and rightTerm are the only state compared by equals and hashCode; the tag is
     * ignored.
     */
    private static final long serialVersionUID = 1L;

    protected String leftTerm;
    protected String rightTerm;

    /**
     * Executes a Statement object. 
     * <p> 
     * Executes a Statement object, that is it modifies a model m with a state space s 
     * regarding to the semantics of possible statements.
     * 
     * @param model	the model representing the student of which behavior to be learned, and in which this Statement object is executed
     * @param s	a state space representing an expert in terms of its knowledge to solve a problem, and which has been morphed due to the execution of this Statement object
     * @return null if execution of given Statement was successful, otherwise an error message is returned
     */
    public abstract String execute(BinarySearchTreeModel model, StateSpace s);

    /**
     * @return the name of the variable being affected by the execution of this statement
     */
    public String getLeftTerm()
    {
        return leftTerm;
    };

    /**
     * @return 	the name of the right-hand variable of this statement, or null if there is none
     */
    public String getRightTerm()
    {
        return rightTerm;
    };

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Combines both terms with factor 31, treating null as 0; with both null the result is
        // 31*(31*1+0)+0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((leftTerm == null) ? 0 : leftTerm.hashCode());
        result = prime * result + ((rightTerm == null) ? 0 : rightTerm.hashCode());
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means two statements with the same terms but different
        // subclasses, such as VarToVar and VarToNextLeft, are unequal.
        if (getClass() != obj.getClass())
            return false;
        final Statement other = (Statement) obj;
        if (leftTerm == null)
        {
            if (other.leftTerm != null)
                return false;
        }
        else if (!leftTerm.equals(other.leftTerm))
            return false;
        if (rightTerm == null)
        {
            if (other.rightTerm != null)
                return false;
        }
        else if (!rightTerm.equals(other.rightTerm))
            return false;
        return true;
    }

    /**
     * The tag defaults to 0 and is not part of equality or the hash, so tagged copies still
     * compare equal.
     */
    public void SetTag (int iTag)
    {
        m_iTag = iTag;
    }

    public int GetTag ()
    {
        return m_iTag;
    }

    /**
     * Creates a new Statement having mapped variable names.
     * 
     * @param mapping	the mapping of variable names
     */
    public abstract Statement morphedClone (VariableMapping mapping);
    
    protected int m_iTag = 0;
}
