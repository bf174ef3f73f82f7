/*
 * Declares an empty class with no fields or methods.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.domainmodel;

public class rgDomainModel {


}
