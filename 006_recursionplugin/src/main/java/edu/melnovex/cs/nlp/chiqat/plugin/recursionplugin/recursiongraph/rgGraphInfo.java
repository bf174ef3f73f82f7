/*
 * Holds a graph description as two lists: vertices with a name, shape, layout position and
 * code-animation string, and edges that name a source and a target as strings. Getters return the
 * live lists, and setters swap in the given list without copying it.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.recursiongraph;

import java.util.ArrayList;
import java.util.List;

public class rgGraphInfo{
	private List<rgVertex> vertices = new ArrayList<rgVertex>();
	private List<rgEdge> edges = new ArrayList<rgEdge>();
	
	public List<rgVertex> getVertices() {
		return vertices;
	}
	public void setVertices(List<rgVertex> list) {
		this.vertices = list;
	}
	public List<rgEdge> getEdges() {
		return edges;
	}
	public void setEdges(List<rgEdge> list) {
		this.edges = list;
	}
	
	  /**
	   * This is an inner, non-static class, so each instance needs an enclosing rgGraphInfo, as in
	   * info.new rgVertex().
	   */
	  public class rgVertex{
			private String id;
			private String name;
			private String nodeShape;
			private double xLayout;
			private double yLayout;
			/**
			 * Kept as one string; rgNode.setCodeAnimationIndecies parses whitespace-separated
			 * integers such as "3 7 12".
			 */
			private String codeAnimationIndecies;
			public void setName(String name) {
				this.name = name;
			}
			public void setShape(String nodeShape) {
				this.nodeShape = nodeShape;
			}
			public void setLayoutX(double xLayout) {
				this.xLayout = xLayout;
			}
			public void setLayoutY(double yLayout) {
				this.yLayout = yLayout;
			}
			public String getName() {
				return name;
			}
			public String getShape() {
				return nodeShape;
			}
			public double getLayoutX() {
				return xLayout;
			}
			public double getLayoutY() {
				return yLayout;
			}
			public String getId() {
				return id;
			}
			public void setId(String id) {
				this.id = id;
			}
			public String getCodeAnimationIndecies() {
				return codeAnimationIndecies;
			}
			public void setCodeAnimationIndecies(String codeAnimationIndecies) {
				this.codeAnimationIndecies = codeAnimationIndecies;
			}
		}
	  
	  /**
	   * Like rgVertex, this is a non-static inner class; its endpoints are plain strings, and
	   * nothing here checks them against the vertex ids.
	   */
	  public class rgEdge{
			private String source;
			private String target;
			public String getSource() {
				return source;
			}
			public String getTarget() {
				return target;
			}
			public void setSource(String source) {
				this.source = source;
			}
			public void setTarget(String target) {
				this.target = target;
			}
		}
}
