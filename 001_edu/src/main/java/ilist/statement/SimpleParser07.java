/*
 * Turns one line of list-manipulation source text into a Statement object. parse strips all
 * whitespace, then tests the text against a fixed sequence of whole-string regular expressions. It
 * builds the Statement subclass of the first pattern that matches, with every variable name
 * upper-cased, and while loops hand their condition to a ComparisonParser. Text that no pattern
 * accepts yields null, and main parses its first command-line argument and prints the result.
 */
package ilist.statement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses statements from a more or less human-readable data structure
 * manipulation code.
 *
 */
public class SimpleParser07 {

	public static void main(String[] argv) {
		SimpleParser07 par = new SimpleParser07();
		System.out.println(par.parse(argv[0]));
	}

	/**
	 * Keywords are case-insensitive, identifiers start with a letter or underscore, and the
	 * trailing semicolon is optional. Fields may be reached with either '.' or '->', so both Java
	 * and C++ spellings match. Because whitespace is already gone, "Node *p;" arrives as "Node*p;"
	 * and "node p" as "nodep", and both yield P.
	 */
	private Pattern declarationPattern     = Pattern.compile("(?i:node)\\*?([a-zA-Z_]\\w*);?");
	private Pattern nodeCreationPattern    = Pattern.compile("([a-zA-Z_]\\w*)=(?i:new)(?i:node)?(?:\\(\\))?;?");
	private Pattern nullAssignPattern      = Pattern.compile("([a-zA-Z_]\\w*)=(?i:null|0);?");
	private Pattern nextAssignPattern      = Pattern.compile("([a-zA-Z_]\\w*)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:next|link);?");
	private Pattern varAssignPattern       = Pattern.compile("([a-zA-Z_]\\w*)=([a-zA-Z_]\\w*);?");
	private Pattern dataAssignPattern      = Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:data|info)=(?:\"(.*)\"|(\\d+));?");
	private Pattern dataCopyPattern        = Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:data|info)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:data|info);?");
	private Pattern nullNextPattern        = Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:next|link)=(?i:null|0);?");
	private Pattern nextCopyPattern        = Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:next|link)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:next|link);?");
	private Pattern varNextPattern         = Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:next|link)=([a-zA-Z_]\\w*);?");
	private Pattern deletePattern          = Pattern.compile("(?i:delete)([a-zA-Z_]\\w*);?");
	private Pattern removePattern          = Pattern.compile("(?i)remove([a-zA-Z_]\\w*);?");
	private Pattern whilePattern           = Pattern.compile("(?i)while\\((.+)\\)(?:\\{.*\\})?;?");
	private ComparisonParser comparisonParser = new ComparisonParser();

	/**
	 * Looks at the string s and attempts to produce a corresponding Statement
	 * object. If s is not recognized, null is returned.
	 */
	public Statement parse(final String s0) {

		// Remove all spaces.
		String s = s0.replaceAll("\\s", "");
		// The order of the tests matters: "null" and "new" are valid identifiers, so the null,
		// creation and null-next patterns must be tried before the plain variable patterns.
		// Otherwise p=null would be read as copying a variable called NULL.
		Matcher m;

		m = declarationPattern.matcher(s);
		if (m.matches()) {
			return new Declaration(m.group(1).toUpperCase());
		}

		m = nodeCreationPattern.matcher(s);
		if (m.matches()) {
			return new NodeCreation(m.group(1).toUpperCase());
		}

		m = nullAssignPattern.matcher(s);
		if (m.matches()) {
			return new NullToVar(m.group(1).toUpperCase());
		}

		m = nextAssignPattern.matcher(s);
		if (m.matches()) {
			return new NextToVar(m.group(1).toUpperCase(),
					             m.group(2).toUpperCase());
		}

		m = varAssignPattern.matcher(s);
		if (m.matches()) {
			return new VarToVar(m.group(1).toUpperCase(),
					            m.group(2).toUpperCase());
		}

		m = dataAssignPattern.matcher(s);
		if (m.matches()) {
			final String dataField;
			// Exactly one of the two alternatives captured: group 2 holds a quoted string and
			// group 3 holds digits. With whitespace removed and upper-casing applied, p.data = "ab
			// c" becomes ConstToData("P", "ABC").
			if (m.group(2) != null) {
				dataField = m.group(2).toUpperCase();
			}
			else {
				dataField = m.group(3).toUpperCase();
			}
			return new ConstToData(m.group(1).toUpperCase(),
					               dataField);
		}

		m = dataCopyPattern.matcher(s);
		if (m.matches()) {
			return new DataToData(m.group(1).toUpperCase(),
					              m.group(2).toUpperCase());
		}

		m = nullNextPattern.matcher(s);
		if (m.matches()) {
			return new NullToNext(m.group(1).toUpperCase());
		}

		m = nextCopyPattern.matcher(s);
		if (m.matches()) {
			return new NextToNext(m.group(1).toUpperCase(),
					              m.group(2).toUpperCase());
		}

		m = varNextPattern.matcher(s);
		if (m.matches()) {
			return new VarToNext(m.group(1).toUpperCase(),
		                                 m.group(2).toUpperCase());
		}

		m = deletePattern.matcher(s);
		if (m.matches()) {
			return new DeleteNode(m.group(1).toUpperCase());
		}

		m = removePattern.matcher(s);
		if (m.matches()) {
			return new RemoveVariable(m.group(1).toUpperCase());
		}

		m = whilePattern.matcher(s);
		if (m.matches()) {
			// Any braced body is matched but discarded, so only the condition text is kept. A
			// condition the ComparisonParser rejects makes the whole line unrecognized.
			String sCondition = m.group(1);
			Comparison cCondition = comparisonParser.parse(sCondition);
			if (cCondition != null) {
				return new Loop(cCondition);
			}
			else {
				return null;
			}
		}

		// The string was not recognized.
		return null;

	}

}
