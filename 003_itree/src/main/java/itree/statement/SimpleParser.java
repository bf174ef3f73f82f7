/*
 * Turns one line of Java- or C++-style pointer code on binary tree nodes into a Statement. parse
 * first strips all whitespace, then tries the patterns one after another and returns the Statement
 * for the first full match, with every variable name upper-cased. A while line hands its condition
 * to a ComparisonParser and becomes a Loop. Order matters because some strings fit several
 * patterns. When nothing matches, or a loop condition cannot be parsed, the result is null.
 */
package itree.statement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses Java- and C++-style predefined statements and generates Statements of Knowledge tracing algorithms.
 * 
 *
 */
public class SimpleParser
{

	/**
	 * The sample becomes "X->left=Y->right;", which fits p9lr and yields
	 * NextRightToNextLeft("X","Y").
	 */
	public static void main(String[] argv)
	{
		SimpleParser par=new SimpleParser();
		
		System.out.println(par.parse("X->left = Y->right;"));
	}
	
	// Node a;
	private Pattern p1=Pattern.compile("(?i:node)\\*?([a-zA-Z_]\\w*);?");
	
	// Node a = new Node;
	private Pattern p1a =Pattern.compile("(?i:node)\\*?([a-zA-Z_]\\w*)=(?i:new)(?i:node)?(?:\\(\\))?;?");	
	
	// a = new Node;
	private Pattern p2=Pattern.compile("([a-zA-Z_]\\w*)=(?i:new)(?i:node)?(?:\\(\\))?;?");
	
	// a = null;
	private Pattern p3=Pattern.compile("([a-zA-Z_]\\w*)=(?i:null|0);?");
	
	// a = b.left;
	private Pattern p4, p4l=Pattern.compile("([a-zA-Z_]\\w*)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextLeft|left);?");
	
	// a = b.right;
	private Pattern p4r=Pattern.compile("([a-zA-Z_]\\w*)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextRight|right);?");
	
	// a = b;
	private Pattern p5=Pattern.compile("([a-zA-Z_]\\w*)=([a-zA-Z_]\\w*);?");
	
	// a.data = 2; a.data = "Hallo";
	private Pattern p6=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:data|info)=(?:\"(.*)\"|(\\d+));?");
	
	// a.data = b.data;
	private Pattern p7=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:data|info)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:data|info);?");
	
	// a.left = null;
	private Pattern p8, p8l=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextLeft|left)=(?i:null|0);?");
	
	// a.nextRight = null;
	private Pattern p8r=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextRight|right)=(?i:null|0);?");
	
	// a.left = b.left;
	private Pattern p9, p9ll=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextLeft|left)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextLeft|left);?");
	
	// a.left = b.right;
	private Pattern p9lr=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextLeft|left)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextRight|Right);?");
	
	// a.right = b.left;
	private Pattern p9rl=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextRight|Right)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextLeft|left);?");
	
	// a.right = b.right;
	private Pattern p9rr=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextRight|right)=([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextRight|right);?");
	
	// a.left = c;
	private Pattern p10, p10l=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextLeft|left)=([a-zA-Z_]\\w*);?");
	
	// a.right = c;
	private Pattern p10r=Pattern.compile("([a-zA-Z_]\\w*)(?:\\.|->)(?i:nextRight|right)=([a-zA-Z_]\\w*);?");
	
	// delete a;
	private Pattern p11=Pattern.compile("(?i:delete)([a-zA-Z_]\\w*);?");
	
	// remove a;
	private Pattern p12=Pattern.compile("(?i)remove([a-zA-Z_]\\w*);?");
	
	// while(...)
	private Pattern p13=Pattern.compile("(?i)while\\((.+)\\)(?:\\{.*\\})?;?");
	
	/**
	 * Reads the condition text of while lines.
	 */
	private ComparisonParser comparisonParser=new ComparisonParser();
	
	public Statement parse(String s)
	{
		Matcher m;
			
		// With whitespace gone, "Node* p;" becomes "Node*p;", and p1 captures "p".
		s=s.replaceAll("\\s","");
			
		m=p1.matcher(s);
		if (m.matches())
		{
			// Upper-casing makes "a" and "A" the same variable.
			return new Declaration(m.group(1).toUpperCase());
		}
	
		// Tried before p2, because "Nodea=newNode" also fits p2 with "Nodea" as the variable.
		m=p1a.matcher(s);
		if (m.matches())
		{
			// One source line yields two steps, a Declaration and then a NodeCreation of the same
			// variable.
			Block b = new Block();
            Statement st1, st2;
            
			st1 = new Declaration(m.group(1).toUpperCase());
			st2 = new NodeCreation(m.group(1).toUpperCase());
			
			b.addToBody(st1);
			b.addToBody(st2);

			return b;
		}

		m=p2.matcher(s);
		if (m.matches())
		{
			return new NodeCreation(m.group(1).toUpperCase());
		}

	
		// Tried before p5, because "a=null" and "a=newNode" also fit the a = b pattern.
		m=p3.matcher(s);
		if (m.matches())
		{
			return new NullToVar(m.group(1).toUpperCase());
		}
		
		
		m=p4l.matcher(s);
		if (m.matches())
		{
			return new NextLeftToVar(m.group(1).toUpperCase(),m.group(2).toUpperCase());
		}
		
		m=p4r.matcher(s);
		if (m.matches())
		{
			return new  NextRightToVar(m.group(1).toUpperCase(),m.group(2).toUpperCase());
		}
		
		m=p5.matcher(s);
		if (m.matches())
		{
			return new VarToVar(m.group(1).toUpperCase(),m.group(2).toUpperCase());
		}
		
		m=p6.matcher(s);
		if (m.matches())
		{
			// Exactly one of the two groups is set: group 2 holds quoted text, group 3 holds
			// digits. The quoted text also loses its spaces and is upper-cased, so "a.data = \"Hi
			// there\"" stores "HITHERE".
			String dataField=m.group(2)!=null?m.group(2).toUpperCase():m.group(3).toUpperCase();

			return new ConstToData(m.group(1).toUpperCase(), dataField);
		}

		m=p7.matcher(s);
		if (m.matches())
		{
			return new DataToData(m.group(1).toUpperCase(), m.group(2).toUpperCase());
		}

		m=p8l.matcher(s);
		if (m.matches())
		{
			return new NullToNextLeft(m.group(1).toUpperCase());
		}

		m=p8r.matcher(s);
		if (m.matches())
		{
			return new NullToNextRight(m.group(1).toUpperCase());
		}
		
		
		m=p9ll.matcher(s);
		if (m.matches())
		{
			return new NextLeftToNextLeft(m.group(1).toUpperCase(),m.group(2).toUpperCase());
		}

		// The form a.left = b.right maps to NextRightToNextLeft(a, b).
		m=p9lr.matcher(s);
			if (m.matches())
		{
			return new NextRightToNextLeft(m.group(1).toUpperCase(),m.group(2).toUpperCase());
		}

		// The form a.right = b.left maps to NextLeftToNextRight(a, b).
		m=p9rl.matcher(s);
		if (m.matches())
		{
			return new NextLeftToNextRight(m.group(1).toUpperCase(),m.group(2).toUpperCase());
		}

		m=p9rr.matcher(s);
		if (m.matches())
		{
			return new NextRightToNextRight(m.group(1).toUpperCase(),m.group(2).toUpperCase());
		}

		// Tried after p8l and p8r, because "a.left=null" also fits p10l with the variable NULL.
		m=p10l.matcher(s);
		if (m.matches())
		{
			return new VarToNextLeft(m.group(1).toUpperCase(),m.group(2).toUpperCase());
		}
		
		m=p10r.matcher(s);
		if (m.matches())
		{
			return new VarToNextRight(m.group(1).toUpperCase(),m.group(2).toUpperCase());
		}

		m=p11.matcher(s);
		if (m.matches())
		{
			return new DeleteNode(m.group(1).toUpperCase());
		}

		m=p12.matcher(s);
		if (m.matches())
		{
			return new RemoveVariable(m.group(1).toUpperCase());
		}
		
		// The greedy group takes everything up to the last closing parenthesis before an optional
		// brace body, so "while(p!=null){...}" gives "p!=null".
		m=p13.matcher(s);
		if (m.matches())
		{
			String sCondition=m.group(1);
	
			Comparison cCondition=comparisonParser.parse(sCondition);
			
			if (cCondition!=null)
			{
				return new Loop(cCondition);
			}
			else
			{
				// An unparsable condition yields null rather than a Loop.
				return null;
			}
		}
		
		// Null when no pattern matched the whole line.
		return null;
	}
}
