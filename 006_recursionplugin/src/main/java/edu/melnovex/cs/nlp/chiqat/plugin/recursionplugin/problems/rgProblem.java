/*
 * Loads the problem set for the current code language from a classpath XML file and answers
 * queries about one problem, chosen by problemIndex matched against each problem element's id
 * attribute. Each query walks all problem elements again and reads the matching one: its
 * description and solution text, its multiple-choice questions as rgQuestion objects, and a graph,
 * picked by its own id, as an rgGraphInfo of vertices and edges. Two further methods alter a graph
 * in place at random, blanking or swapping vertex names, to give a partial or flawed version.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.problems;

import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.recursiongraph.rgGraphInfo;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.views.rgGraphView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class rgProblem { 
	/**
	 * Parsed once in the constructor and shared by every query method.
	 */
	Document doc;
	private Number problemIndex;
	
	public void setProblemIndex(Number problemIndex) {
		
		// Changing the index makes later queries read a different problem from the same parsed
		// document.
		this.problemIndex=problemIndex;
	
	}
	public Number getProblemIndex(){
		
		return this.problemIndex;
	
	}
	public rgProblem(Number problemIndex){
		this.problemIndex=problemIndex;
		InputStream xml = null;
		// The language is read from the static rgGraphView.codeStylelanguage, which must already
		// be Java or Python, ignoring case, for a file to be chosen.
		if(rgGraphView.codeStylelanguage.compareToIgnoreCase("Java")==0){
			xml=getClass().getClassLoader().getResourceAsStream("rgProblemsJava.xml");		
		}
		else if(rgGraphView.codeStylelanguage.compareToIgnoreCase("Python")==0){
			xml=getClass().getClassLoader().getResourceAsStream("rgProblemsPython.xml");		
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			
			// Errors here and in the parsing steps below are printed and not rethrown, so
			// construction carries on.
			e.printStackTrace();
		}
	    DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
		}
	    try {
			doc = db.parse(xml);
		} catch (SAXException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
	
			e.printStackTrace();
		}
	   
	    // Merges adjacent text nodes, so getTextContent and getFirstChild in the queries see each
	    // text run as one node.
	    doc.getDocumentElement().normalize(); 
	}
    public String getProblem() {
    // Returned unchanged when no problem matches the index.
    String problemDescription = " hello";
   
    NodeList nl = doc.getElementsByTagName("problem");
    
    for (int temp = 0; temp < nl.getLength(); temp++) {
       Node nNode = nl.item(temp);
             if (nNode.getNodeType() == Node.ELEMENT_NODE) {
       Element eElement = (Element) nNode;
        // Every matching problem overwrites the result, so with duplicate ids the last one wins; a
        // non-numeric id makes parseInt throw NumberFormatException.
        if ((Integer.parseInt(eElement.getAttribute("id")))==problemIndex.intValue()) {
         //Node found int problem 
            problemDescription = eElement.getElementsByTagName("description").item(0).getTextContent();
         } // if condition 
        
                 }
    		}// for loop 
    return problemDescription;
  }
    public String getSolution() {
        // As in getProblem, the placeholder is returned when nothing matches and the last match
        // wins.
        String problemSolution = "Hello";
       
        NodeList nl = doc.getElementsByTagName("problem");
        
        for (int temp = 0; temp < nl.getLength(); temp++) {
           Node nNode = nl.item(temp);
                 if (nNode.getNodeType() == Node.ELEMENT_NODE) {
           Element eElement = (Element) nNode;
            if ((Integer.parseInt(eElement.getAttribute("id")))==problemIndex.intValue()) {
             //Node found int problem 
                problemSolution = eElement.getElementsByTagName("solution").item(0).getTextContent();
             } // if condition 
            
                     }
        		}// for loop 
        return problemSolution;
      }
    public List<rgQuestion> getQuestions()
    {
    	List<rgQuestion> questions = new ArrayList<rgQuestion>();
    	 NodeList nl = doc.getElementsByTagName("problem"); 
    
    	 for (int temp = 0; temp < nl.getLength(); temp++) {
    		 Node nNode = nl.item(temp);
		       if (nNode.getNodeType() == Node.ELEMENT_NODE) { 
		    	   Element eElement = (Element) nNode;
			  if ((Integer.parseInt(eElement.getAttribute("id")))==problemIndex.intValue())
			  {
				  
				  // getElementsByTagName returns all descendant Question elements in document
				  // order, so questions keep the order of the file.
				  NodeList qnl=eElement.getElementsByTagName("Question");
				  
				  for(int i=0;i<qnl.getLength();i++)
				  {
					  Node qnNode=qnl.item(i);
					  Element qeElement=(Element) qnNode;
					  
					  
					  rgQuestion question=new rgQuestion();
					  // Only the first child node of the Question element supplies its text, so
					  // the OP children do not leak into it.
					  question.setText(qnNode.getFirstChild().getTextContent().toString());
					  NodeList optionsNl=qeElement.getElementsByTagName("OP");
					  
					  for(int j=0;j<optionsNl.getLength();j++)
					  {
						  question.addOption(optionsNl.item(j).getTextContent());
					  	
					  }
					  
					  // The Answer attribute is stored as given; it can be compared with an option
					  // string, since each option keeps its text as user data.
					  String answer=((Element)qnl.item(i)).getAttribute("Answer");
					  question.setAnswer(answer);
					  
					  questions.add(question);
				  }
				  
				  
			  }
		       }
         }
    	 return questions;
    }
    public rgGraphInfo getGraphInfo(Number graphIndex)
    {
    
       
    	// Returned empty when no problem or graph matches; a graph matching more than once appends
    	// to the same lists.
    	rgGraphInfo graphInfo=new rgGraphInfo() ;
    	NodeList nl = doc.getElementsByTagName("problem"); 
    	 for (int temp = 0; temp < nl.getLength(); temp++) {
    		 Node nNode = nl.item(temp);
		       if (nNode.getNodeType() == Node.ELEMENT_NODE) { 
		    	   Element eElement = (Element) nNode;
			  if ((Integer.parseInt(eElement.getAttribute("id")))==problemIndex.intValue())
			  {
				  
				  NodeList graphnl=eElement.getElementsByTagName("Graph");
				  
				  for(int gtemp=0;gtemp<graphnl.getLength();gtemp++)
				  {
					  Node gNode=graphnl.item(gtemp);
					  if (gNode.getNodeType() == Node.ELEMENT_NODE) { 
				    	   Element gElement = (Element) gNode;
					  if ((Integer.parseInt(gElement.getAttribute("id")))==graphIndex.intValue())
					  {
	    		
					  NodeList vnl=gElement.getElementsByTagName("Vertex");
			    	  NodeList enl=gElement.getElementsByTagName("Edge");
			    	  
			    	  	  
		    	  
			    	  for(int i=0;i<vnl.getLength();i++)
			    	  {
			    		  
			    		  rgGraphInfo.rgVertex tempVertex=graphInfo.new rgVertex();
			    		 
			    		  tempVertex.setShape(((Element) vnl.item(i)).getAttribute("Shape"));
			    		  tempVertex.setName(((Element) vnl.item(i)).getAttribute("Name"));
			    		  // Coordinates are parsed as doubles; a missing or non-numeric attribute
			    		  // makes parseDouble throw.
			    		  tempVertex.setLayoutX(Double.parseDouble(((Element) vnl.item(i)).getAttribute("LayoutX")));
			    		  tempVertex.setLayoutY(Double.parseDouble(((Element) vnl.item(i)).getAttribute("LayoutY")));
			    		  tempVertex.setId(((Element) vnl.item(i)).getAttribute("id"));
			    		  tempVertex.setCodeAnimationIndecies(((Element) vnl.item(i)).getAttribute("AnimationIndices"));
			    		  graphInfo.getVertices().add(tempVertex);
			    		  
			    	  }
			    	  for(int i=0;i<enl.getLength();i++)
			    	  {
			    		  rgGraphInfo.rgEdge tempEdge=graphInfo.new rgEdge(); 
			    		  // Edges refer to vertices by their id attribute, not by list position.
			    		  tempEdge.setSource(((Element) enl.item(i)).getAttribute("SourceId"));
			    		  tempEdge.setTarget(((Element) enl.item(i)).getAttribute("TargetId"));
			    		 
			    		  graphInfo.getEdges().add(tempEdge);
			    		  
			    	  }
					}
					  }
				  	}
        
			      
		    }
    	 }
    	 }
    return graphInfo;
    	
    }
    
    public rgGraphInfo getPartialGraphInfo(rgGraphInfo graphInfo){// blanks the names of about 30% of the vertices (never the first) to make the graph partial
    	
    	int size = graphInfo.getVertices().size();//how many nodes 
    	
        // Example: 10 vertices give 3 to blank and 3 vertices give 0, so graphs under 4 vertices
        // stay unchanged.
        int vertciesCount =(int) ((size) * .3); //30% of the vertices, truncated
        int previousNumber = -999;
        int i = 0;// count of blanked vertices
        Set<Integer> set = new HashSet<Integer>(); //indices already picked
        while(i<vertciesCount)
        {
        	// Math.random() times size - 1, truncated, plus one; with size 10 this yields 1
        	// through 9, so index 0 is never picked.
        	int randomIndex = 1+(int)(Math.random()*((size-1-1)+1));//random index in [1, size - 1]
               	
        	// A pick already in the set is rejected and drawn again, so the loop ends only after
        	// vertciesCount distinct indices.
        	if(randomIndex!= previousNumber && !set.contains(randomIndex))
        	{
        		set.add(randomIndex);
        		graphInfo.getVertices().get(randomIndex).setName("");
        		i++;       //increment 
        		previousNumber=randomIndex;
        	}
        	
        }
          	
    	
    	return graphInfo;
        
    	
    }
    
    public rgGraphInfo getFlawedGraphInfo(rgGraphInfo graphInfo){// swaps the names of pairs among about 30% of the vertices (never the first) to make the graph flawed
    	
    	int size = graphInfo.getVertices().size();//how many nodes 
    	
        int vertciesCount =(int) ((size) * .3); //30% of the vertices, truncated
        int previousNumber = -999;
        int i = 0;// count of picked vertices
        Set<Integer> set = new HashSet<Integer>(); //trackduplicate
        while(i<vertciesCount)
        {
        	int randomIndex = 1+(int)(Math.random()* ((size-1-1)+1));//random index in [1, size - 1]
               	
        	if(randomIndex!= previousNumber && !set.contains(randomIndex))
        	{
        		set.add(randomIndex);
        		i++;   
        		previousNumber=randomIndex;
        	}
        }
        
        // swap the names of consecutive pairs of picked vertices
        Iterator<Integer> Ite=set.iterator();
        // Pairs are taken in the set's iteration order, and with an odd count the last picked
        // vertex keeps its name; for example 10 vertices pick 3 indices, one pair swaps names and
        // the third stays.
        while(Ite.hasNext())
        {  
    	  int first=(int)Ite.next();
    	
    	  if(Ite.hasNext())
    	  {
    	  int second=(int)Ite.next();
    	  
          // Both names are read before either is written, so the swap loses neither.
          String name1=graphInfo.getVertices().get(first).getName();
          String name2=graphInfo.getVertices().get(second).getName();
          
          graphInfo.getVertices().get(first).setName(name2);
          graphInfo.getVertices().get(second).setName(name1);
    	  }
        }
          	
    	return graphInfo;
        
    	
    }
    
}
