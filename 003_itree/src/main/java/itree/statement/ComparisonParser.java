/*
 * Turns one condition string into a Comparison subclass. Whitespace is stripped, then the patterns
 * are tried in a fixed order and the first full match decides the class; variable names and
 * constants are uppercased. A string no pattern matches yields null.
 */
package itree.statement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComparisonParser {
	private Pattern p1 = Pattern.compile("(?i)([a-zA-Z_]\\w*)(?:\\.|->)(?:data|info)(==|!=)(?:\"(.*)\"|(\\d+));?");
	private Pattern p2l = Pattern.compile("(?i)([a-zA-Z_]\\w*)(?:(?:\\.|->)(nextleft|left))?(==|!=)(?:null);?");
	private Pattern p2r = Pattern.compile("(?i)([a-zA-Z_]\\w*)(?:(?:\\.|->)(nextright|right))?(==|!=)(?:null);?");
	private Pattern p3ll = Pattern.compile("(?i)([a-zA-Z_]\\w*)(?:(?:\\.|->)(nextleft|left))?(==|!=)([a-zA-Z_]\\w*)(?:(?:\\.|->)(nextleft|left))?;?");
	private Pattern p3lr = Pattern.compile("(?i)([a-zA-Z_]\\w*)(?:(?:\\.|->)(nextleft|left))?(==|!=)([a-zA-Z_]\\w*)(?:(?:\\.|->)(nextright|right))?;?");
	private Pattern p3rl = Pattern.compile("(?i)([a-zA-Z_]\\w*)(?:(?:\\.|->)(nextright|right))?(==|!=)([a-zA-Z_]\\w*)(?:(?:\\.|->)(nextleft|left))?;?");
	private Pattern p3rr = Pattern.compile("(?i)([a-zA-Z_]\\w*)(?:(?:\\.|->)(nextright|right))?(==|!=)([a-zA-Z_]\\w*)(?:(?:\\.|->)(nextright|right))?;?");
	
	public Comparison parse(String s) {
		// Removing whitespace also joins the contents of a quoted constant, so "a b" is compared
		// as AB.
		s = s.replaceAll("\\s", "");
		
		// DataEqConst
		Matcher m = p1.matcher(s);
		// Example: "p->data == 5" becomes "p->data==5" and yields DataEqConst("P", "5", false). A
		// quoted constant fills group 3, digits fill group 4, and info is accepted in place of
		// data.
		if(m.matches()) {
			String variable = m.group(1).toUpperCase();
			boolean notEqual = m.group(2).equals("!=");
			String dataField = (m.group(3) != null) ? 
					m.group(3).toUpperCase() : m.group(4).toUpperCase();
			return new DataEqConst(variable, dataField, notEqual);
		}
		
		// VarEqNull, NextLeftEqNull
		m = p2l.matcher(s);
		if(m.matches()) {
			String variable = m.group(1).toUpperCase();
			boolean nextField = m.group(2) != null;
			boolean notEqual = m.group(3).equals("!=");
			if(!nextField) return new VarEqNull(variable, notEqual);
			else return new NextLeftEqNull(variable, notEqual);
		}
		
		// VarEqNull, NextRightEqNull
		m = p2r.matcher(s);
		if(m.matches()) {
			String variable = m.group(1).toUpperCase();
			boolean nextField = m.group(2) != null;
			boolean notEqual = m.group(3).equals("!=");
			if(!nextField) return new VarEqNull(variable, notEqual);
			else return new NextRightEqNull(variable, notEqual);
		}

		// VarEqVar, NextLeftEqVar, NextLeftEqNextLeft
		m = p3ll.matcher(s);
		// A plain "a==b" is caught here as VarEqVar, so later patterns only see comparisons that
		// involve a right field.
		if(m.matches()) {
			String variable1 = m.group(1).toUpperCase();
			boolean nextField1 = m.group(2) != null;
			boolean notEqual = m.group(3).equals("!=");
			String variable2 = m.group(4).toUpperCase();
			boolean nextField2 = m.group(5) != null;
			// When only the right operand carries a field, the operands are swapped so the
			// variable with the field always comes first in the constructed comparison.
			if(!nextField1 && !nextField2) return new VarEqVar(variable1, variable2, notEqual);
			else if(nextField1 && !nextField2) return new NextLeftEqVar(variable1, variable2, notEqual);
			else if(!nextField1 && nextField2) return new NextLeftEqVar(variable2, variable1, notEqual);
			else return new NextLeftEqNextLeft(variable1, variable2, notEqual);
		}
		
		// VarEqVar, NextLeftEqVar, NextLeftEqNextRight
		m = p3lr.matcher(s);
		if(m.matches()) {
			String variable1 = m.group(1).toUpperCase();
			boolean nextField1 = m.group(2) != null;
			boolean notEqual = m.group(3).equals("!=");
			String variable2 = m.group(4).toUpperCase();
			boolean nextField2 = m.group(5) != null;
			// Example: "a == b->right" fails p3ll because b cannot absorb the ->right, then
			// matches here and gives NextRightEqVar("B", "A", false).
			if(!nextField1 && !nextField2) return new VarEqVar(variable1, variable2, notEqual);
			else if(nextField1 && !nextField2) return new NextLeftEqVar(variable1, variable2, notEqual);
			else if(!nextField1 && nextField2) return new NextRightEqVar(variable2, variable1, notEqual);
			else return new NextLeftEqNextRight(variable1, variable2, notEqual);
		}
		
		// VarEqVar, NextRightEqVar, NextRightEqNextLeft
		m = p3rl.matcher(s);
		if(m.matches()) {
			String variable1 = m.group(1).toUpperCase();
			boolean nextField1 = m.group(2) != null;
			boolean notEqual = m.group(3).equals("!=");
			String variable2 = m.group(4).toUpperCase();
			boolean nextField2 = m.group(5) != null;
			if(!nextField1 && !nextField2) return new VarEqVar(variable1, variable2, notEqual);
			else if(nextField1 && !nextField2) return new NextRightEqVar(variable1, variable2, notEqual);
			else if(!nextField1 && nextField2) return new NextLeftEqVar(variable2, variable1, notEqual);
			else return new NextRightEqNextLeft(variable1, variable2, notEqual);
		}
		
		// VarEqVar, NextRightEqVar, NextRightEqNextRight
		m = p3rr.matcher(s);
		if(m.matches()) {
			String variable1 = m.group(1).toUpperCase();
			boolean nextField1 = m.group(2) != null;
			boolean notEqual = m.group(3).equals("!=");
			String variable2 = m.group(4).toUpperCase();
			boolean nextField2 = m.group(5) != null;
			if(!nextField1 && !nextField2) return new VarEqVar(variable1, variable2, notEqual);
			else if(nextField1 && !nextField2) return new NextRightEqVar(variable1, variable2, notEqual);
			else if(!nextField1 && nextField2) return new NextRightEqVar(variable2, variable1, notEqual);
			else return new NextRightEqNextRight(variable1, variable2, notEqual);
		}
		
		// Reached for anything else, e.g. a data field compared with a variable or an operator
		// such as <, so callers must handle null.
		return null;
	}
}
