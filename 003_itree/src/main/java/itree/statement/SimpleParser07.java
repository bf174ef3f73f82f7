package itree.statement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This simple parser parses a reduced set of statements and supports Java-style and C++-style.
 * 
 *
 */

public class SimpleParser07 
{
	public static void main(String[] argv)
	{
		SimpleParser07 par=new SimpleParser07();
		
		System.out.println(par.parse(argv[0]));
	}
	
	// Node a;
	private Pattern p1=Pattern.compile("(?i:node)\\*?([a-zA-Z_]\\w*);?");
	
	// a = new Node;
	private Pattern p2=Pattern.compile("([a-zA-Z_]\\w*)=(?i:new)(?i:node)?(?:\\(\\))?;?");
	
	// a = null;
	private Pattern p3=Pattern.compile("([a-zA-Z_]\\w*)=(?i:null|0);?");
	
	private Pattern p4;
	
	// a = b;
	private Pattern p5=Pattern.compile("([a-zA-Z_]\\w*)=([a-zA-Z_]\\w*);?");
	
	// a.data = 2; a.data = "Hallo";
	private Pattern p6=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:data|info)=(?:\"(.*)\"|(\\d+));?");
	
	// a.data = b.data;
	private Pattern p7=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:data|info)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:data|info);?");
	
	// a.next = null;
	private Pattern p8=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:next|link)=(?i:null|0);?");
	
	private Pattern p9;
	
	private Pattern p10;
	
	// delete a;
	private Pattern p11=Pattern.compile("(?i:delete)([a-zA-Z_]\\w*);?");
	
	// remove a;
	private Pattern p12=Pattern.compile("(?i)remove([a-zA-Z_]\\w*);?");
	
	// while(...)
	private Pattern p13=Pattern.compile("(?i)while\\((.+)\\)(?:\\{.*\\})?;?");
		
	private ComparisonParser comparisonParser=new ComparisonParser();
	
	/**
	 * Parses given statement
	 * 
	 * @param s	String representation of statement to be parsed
	 * @return	instance of Statement if parsing of statement s is successful otherwise null
	 */
	public Statement parse(String s)
	{
		Matcher m;
			
		// Whitespace is removed before matching, so names and keywords run together, as in
		// "deletea;".
		s=s.replaceAll("\\s","");
			
		// First full match wins; p3 must precede p5 so "a=null" is not read as a variable copy.
		m = p1.matcher(s);
		if (m.matches())
		{
			return new Declaration(m.group(1).toUpperCase());
		}	
	
		m = p2.matcher(s);
		if (m.matches())
		{
			return new NodeCreation(m.group(1).toUpperCase());
		}
	
		// "a=0" also matches here and becomes a null assignment, not a numeric value.
		m = p3.matcher(s);
		if (m.matches())
		{
			return new NullToVar(m.group(1).toUpperCase());
		}
		
		m = p5.matcher(s);
		if (m.matches())
		{
			return new VarToVar(m.group(1).toUpperCase(),m.group(2).toUpperCase());
		}
		
		// Group 2 is set for a quoted string and group 3 for a number; the chosen value is
		// upper-cased.
		m = p6.matcher(s);
		if (m.matches())
		{
			String dataField = m.group(2)!=null?m.group(2).toUpperCase():m.group(3).toUpperCase();

			return new ConstToData(m.group(1).toUpperCase(), dataField);
		}

		m = p7.matcher(s);
		if (m.matches())
		{
			return new DataToData(m.group(1).toUpperCase(), m.group(2).toUpperCase());
		}

		// The patterns p8, p4, p9 and p10 are never tried here, so field-link statements return
		// null.
		m = p11.matcher(s);
		if (m.matches())
		{
			return new DeleteNode(m.group(1).toUpperCase());
		}

		m = p12.matcher(s);
		if (m.matches())
		{
			return new RemoveVariable(m.group(1).toUpperCase());
		}
		
		// A loop whose condition fails to parse returns null, indistinguishable from unparseable
		// input.
		m = p13.matcher(s);
		if (m.matches())
		{
			String sCondition = m.group(1);
	
			Comparison cCondition = comparisonParser.parse(sCondition);
			
			if (cCondition != null)
			{
				return new Loop(cCondition);
			}
			else
			{
				return null;
			}
		}
		
		return null;
	}
}
