package ilist.statement;

/**
 * Logical formula comparing two terms by equality or inequality. A term can be a variable, a number or a string. The
 * abstract class {@link Comparison} has several subclasses to specify which kind of terms we are dealing with.
 * 
 */
public abstract class Comparison extends LogicFormula {

    private static final long serialVersionUID = 1L;

    /**
     * Left term in the equality comparison (usually a variable)
     */
    protected String leftTerm;

    /**
     * Right term in the equality comparison (it can be a variable, a number or a string, depending on the
     * implementation)
     */
    protected String rightTerm;

    /**
     * If true, it's a "!=" comparison, else an "==" one
     */
    protected boolean notEqual = false;
}
