package ilist.statement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleParser {

	public static void main(String[] argv) {
		SimpleParser par = new SimpleParser();
		System.out.println(par.parse(argv[0]));
	}

	/**
	 * Input has had its whitespace removed, so "node x" reaches this pattern as "nodex".
	 */
	private Pattern p1 = Pattern.compile("(?i:node)\\*?([a-zA-Z_]\\w*);?"); // node x or node *x
	private Pattern p1a = Pattern.compile("(?i:node)\\*?([a-zA-Z_]\\w*)=(?i:new)(?i:node)?(?:\\(\\))?;?"); // node *x = new Node
	private Pattern p2 = Pattern.compile("([a-zA-Z_]\\w*)=(?i:new)(?i:node)?(?:\\(\\))?;?"); // x = new Node;
	private Pattern p3 = Pattern.compile("([a-zA-Z_]\\w*)=(?i:null|0);?"); // x = null
	private Pattern p4 = Pattern.compile("([a-zA-Z_]\\w*)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:next|link);?"); // x = y.next or y->next
	private Pattern p5 = Pattern.compile("([a-zA-Z_]\\w*)=([a-zA-Z_]\\w*);?"); // x = y
	private Pattern p6 = Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:data|info)=(?:\"(.*)\"|(\\d+));?"); // x.data = "cvc" or x->data = 42
	private Pattern p7 = Pattern.compile(
			"([a-zA-Z_]\\w*)(?:\\.|->)(?i:data|info)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:data|info);?"); // x.data = y.data
	private Pattern p8 = Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:next|link)=(?i:null|0);?"); // x->next = NULL or x->next = 0
	private Pattern p9 = Pattern.compile(
			"([a-zA-Z_]\\w*)(?:\\.|->)(?i:next|link)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:next|link);?"); // x.link = y.link
	private Pattern p10 = Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:next|link)=([a-zA-Z_]\\w*);?"); // x.next = y or x->next = y
	private Pattern p11 = Pattern.compile("(?i:delete)([a-zA-Z_]\\w*);?"); // delete x
	private Pattern p12 = Pattern.compile("(?i)remove([a-zA-Z_]\\w*);?"); // remove x
	private Pattern p13 = Pattern.compile("(?i)while\\((.+)\\)(?:\\{.*\\})?;?"); // while(...) | while(...){...}

	private ComparisonParser comparisonParser = new ComparisonParser();

	/**
	 * Order matters: the first match wins. p1a must run before p1 and p2 because every declaration
	 * with creation would also look like one of them. p4 must precede p5. p8 and p9 must precede
	 * p10, or "x.next=null" and "x.next=y.next" would be read as assigning a variable. Variable
	 * names are upper-cased, so names are case-insensitive. Returns null when nothing matches.
	 */
	public Statement parse(String s) {
		// Also strips spaces inside quoted data, so "a b" becomes "ab".
		s = s.replaceAll("\\s", ""); // Remove all whitespace from the code string.
		Matcher m = p1.matcher(s);
		if (m.matches()) // declaration
			return new Declaration(m.group(1).toUpperCase());
		m = p1a.matcher(s);
		if (m.matches()) // declaration plus creation
		{
			Block b = new Block();
			Statement st1 = new Declaration(m.group(1).toUpperCase());
			Statement st2 = new NodeCreation(m.group(1).toUpperCase());
			b.addToBody(st1);
			b.addToBody(st2);
			return b;
		}
		m = p2.matcher(s);
		if (m.matches()) // node creation
			return new NodeCreation(m.group(1).toUpperCase());
		m = p3.matcher(s);
		if (m.matches()) // null to var
			return new NullToVar(m.group(1).toUpperCase());
		m = p4.matcher(s);
		if (m.matches()) // next to var
			return new NextToVar(m.group(1).toUpperCase(), m.group(2).toUpperCase());
		m = p5.matcher(s);
		if (m.matches()) // var to var
			return new VarToVar(m.group(1).toUpperCase(), m.group(2).toUpperCase());
		m = p6.matcher(s);
		if (m.matches()) // const to data
		{
			// Group 2 holds a quoted string, group 3 a number; exactly one of them is set.
			String dataField = m.group(2) != null ? m.group(2).toUpperCase() : m.group(3).toUpperCase();
			return new ConstToData(m.group(1).toUpperCase(), dataField);
		}
		m = p7.matcher(s);
		if (m.matches()) // data to data
			return new DataToData(m.group(1).toUpperCase(), m.group(2).toUpperCase());
		m = p8.matcher(s);
		if (m.matches()) // null to next
			return new NullToNext(m.group(1).toUpperCase());
		m = p9.matcher(s);
		if (m.matches()) // next to next
			return new NextToNext(m.group(1).toUpperCase(), m.group(2).toUpperCase());
		m = p10.matcher(s);
		if (m.matches()) // var to next
			return new VarToNext(m.group(1).toUpperCase(), m.group(2).toUpperCase());
		m = p11.matcher(s);
		if (m.matches()) // delete node
			return new DeleteNode(m.group(1).toUpperCase());
		m = p12.matcher(s);
		if (m.matches()) // remove variable
			return new RemoveVariable(m.group(1).toUpperCase());
		m = p13.matcher(s);
		if (m.matches()) // while loop
		{
			// Any braces after the condition are matched but their body is dropped.
			String sCondition = m.group(1);
			Comparison cCondition = comparisonParser.parse(sCondition);
			if (cCondition != null)
				return new Loop(cCondition);
			else
				return null;
		}
		return null;
	}
}
