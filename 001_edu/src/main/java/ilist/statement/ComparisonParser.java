/*
 * Turns the text of one comparison into a Comparison object. It removes all whitespace, then tries
 * three patterns in a fixed order: a data field against a constant, then a variable or next field
 * against null, then a variable or next field against another. Variable names are upper-cased. If
 * none matches, the result is null.
 */
package ilist.statement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComparisonParser {
    private Pattern p1 = Pattern.compile("(?i)([a-zA-Z_]\\w*)(?:\\.|->)(?:data|info)(==|!=)(?:\"(.*)\"|(\\d+));?");
    private Pattern p2 = Pattern.compile("(?i)([a-zA-Z_]\\w*)(?:(?:\\.|->)(next|link))?(==|!=)(?:null);?");
    private Pattern p3 = Pattern.compile("(?i)([a-zA-Z_]\\w*)(?:(?:\\.|->)(next|link))?(==|!=)([a-zA-Z_]\\w*)(?:(?:\\.|->)(next|link))?;?");

    public ComparisonParser() {
    }

    public Comparison parse(String s) {

        // This also removes spaces inside quoted constants, so p.data == "a b" compares against
        // AB.
        s = s.replaceAll("\\s", "");

        Matcher m = p1.matcher(s);
        if (m.matches()) {
            String variable = m.group(1).toUpperCase();
            boolean notEqual = m.group(2).equals("!=");
            // Group 3 holds a quoted string and group 4 holds digits; either one is upper-cased.
            String dataField = (m.group(3) != null ? m.group(3).toUpperCase() : m.group(4).toUpperCase());
            return new DataEqConst(variable, dataField, notEqual);
        }
        // This must run before p3, because p3 would also accept "null" and read it as a variable
        // named NULL.
        m = p2.matcher(s);
        if (m.matches()) {
            String variable = m.group(1).toUpperCase();
            boolean nextField = (m.group(2) != null);
            boolean notEqual = m.group(3).equals("!=");
            if (!nextField) {
                return new VarEqNull(variable, notEqual);
            } else {
                return new NextEqNull(variable, notEqual);
            }
        }
        m = p3.matcher(s);
        if (m.matches()) {
            String leftVariable = m.group(1).toUpperCase();
            boolean leftNextField = (m.group(2) != null);
            boolean notEqual = m.group(3).equals("!=");
            String rightVariable = m.group(4).toUpperCase();
            boolean rightNextField = (m.group(5) != null);
            if (!leftNextField && !rightNextField) {
                return new VarEqVar(leftVariable, rightVariable, notEqual);
            } else if (leftNextField && !rightNextField) {
                return new NextEqVar(leftVariable, rightVariable, notEqual);
            } else if (!leftNextField && rightNextField) {
                // The operands are swapped so the side with the next field always comes first: q
                // == p.next becomes NextEqVar(P, Q).
                return new NextEqVar(rightVariable, leftVariable, notEqual);
            } else {
                return new NextEqNext(leftVariable, rightVariable, notEqual);
            }
        }
        return null;
    }
}
