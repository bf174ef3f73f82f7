/*
 * Uses reflection to map an object's public fields whose names start with X_ to and from XML under
 * a configuration element. Save and toString build an empty configuration document and fill it
 * through WriteSection, while Load and FromString parse XML and pass its configuration element to
 * ReadSection. Primitive, String and enum fields become attributes of the section element, and
 * fields typed as XConfig subclasses become nested elements handled by recursive calls. Lists
 * become one comma-separated attribute or repeated child elements. When m_Proxy is set, its fields
 * are used instead of this object's, and m_Content carries the section's text, written before
 * attributes or children.
 */
package edu.melnovex.cs.nlp.toolbox;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XConfig {
	/**
	 * The object whose X_ fields are read and written; null means this instance itself.
	 */
	protected Object		m_Proxy;
	/**
	 * Updated by a successful Save or Load and used by their no-argument overloads.
	 */
	protected String		m_FileName = "";
	
	// Read text from an element
	public String			m_Content = null;
	
	public XConfig(Object obj)
	{
		m_Proxy = obj;
	}
	
	public XConfig() {
		m_Proxy = null;
	}
	
	public String GetFileName()
	{
		return m_FileName;
	}
	
	public void SetFileName(String fileName) {
		m_FileName = fileName;
	}
	
	/**
	 * Writes to the name set by SetFileName or by the last successful Save or Load.
	 */
	public boolean Save() {
		return Save(m_FileName);
	}
	
	public boolean Save(String fileName) {
		if (fileName == null || fileName == "") {
			return false;
		}
		
		// XML document and root node
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		
		try {
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			String xml = "<?xml version='1.0'?><configuration></configuration>";
			InputSource is = new InputSource(new StringReader(xml));
			Document xmlDoc = dBuilder.parse(is);
			
			// Find the configuration node
			NodeList nodes = xmlDoc.getElementsByTagName("configuration");
			if (nodes == null || nodes.getLength() != 1) {
				return true;
			}
			
			boolean bSuccess = WriteSection(xmlDoc, nodes.item(0), null);
			if (!bSuccess) {
				return true;
			}
			
	        // write the content into xml file
			File file = new File(fileName);
			file.getParent();
			// Missing parent directories are created so the transformer can open the output file.
			if (file.getParentFile() != null && file.getParentFile().isDirectory() == false) {
				file.getParentFile().mkdirs();
			}
	        
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        Result output = new StreamResult(new File(fileName));
	        Source input = new DOMSource(xmlDoc);
	 
            // The output is indented two spaces per nesting level.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

	        
	        transformer.transform(input, output);
	        
	        // The name is remembered only after the transform has succeeded.
	        m_FileName = fileName;
			
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds the same XML as Save, but into a string, and gives an empty string if building or
	 * transforming fails.
	 */
	@Override
	public String toString() {
		// XML document and root node
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		
		try {
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			String xml = "<?xml version='1.0'?><configuration></configuration>";
			InputSource is = new InputSource(new StringReader(xml));
			Document xmlDoc = dBuilder.parse(is);
			
			// Find the configuration node
			NodeList nodes = xmlDoc.getElementsByTagName("configuration");
			if (nodes == null || nodes.getLength() != 1) {
				return "";
			}
			
			boolean bSuccess = WriteSection(xmlDoc, nodes.item(0), null);
			if (!bSuccess) {
				return "";
			}
			
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();

	        Source input = new DOMSource(xmlDoc);
	 
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
	        transformer.transform(input, new StreamResult(writer));
			
            String output = writer.toString();
	        return output;
			
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Gives false if parsing fails, if there is not exactly one configuration element, or if
	 * ReadSection throws. With assertions enabled, the catch also trips the assert.
	 */
	public boolean FromString(String xml) {
		// XML document and root node
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		
		try {
			// Do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			InputSource is = new InputSource(new StringReader(xml));
			Document xmlDoc = dBuilder.parse(is);
			
			// Find the configuration node
			NodeList nodes = xmlDoc.getElementsByTagName("configuration");
			if (nodes == null || nodes.getLength() != 1) {
				return false;
			}
			
			boolean bSuccess = ReadSection(xmlDoc, nodes.item(0));
			if (!bSuccess) {
				return false;
			}
			
	        return bSuccess;
			
		} catch (Exception e) {
			assert(false);
			return false;
		}
		
	}

	
	public boolean Load() {
		return Load(m_FileName);
	}
	
	/**
	 * Works like FromString but reads from fileName, and on success records it in m_FileName so
	 * Save() writes back to the same file.
	 */
	public boolean Load(String fileName) {
		// XML document and root node
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		
		try {
			// Do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xmlDoc = dBuilder.parse(fileName);
			
			// Find the configuration node
			NodeList nodes = xmlDoc.getElementsByTagName("configuration");
			if (nodes == null || nodes.getLength() != 1) {
				return false;
			}
			
			boolean bSuccess = ReadSection(xmlDoc, nodes.item(0));
			if (!bSuccess) {
				return false;
			}
			
			m_FileName = fileName;

	        return bSuccess;
			
		} catch (Exception e) {
			assert(false);
			return false;
		}
	}		
	
	/**
	 * Fills the target's X_ fields from rootNode, then captures its text content. Scalar fields
	 * and inline lists come from attributes; nested sections and other lists come from child
	 * elements. Values that fail to parse leave the field unchanged, while reflection errors and
	 * unknown enum names propagate as exceptions.
	 */
	public boolean ReadSection(
			Document xmlDoc,
			Node rootNode)
			throws IllegalArgumentException, IllegalAccessException, DOMException, ClassNotFoundException, InstantiationException, NoSuchMethodException, SecurityException, InvocationTargetException
	{
		Class thisType = m_Proxy == null ? this.getClass() : m_Proxy.getClass();
		Object target = m_Proxy == null ? this : m_Proxy;
		boolean bSuccess = false;
		
		Node primitivesNode = rootNode;
		
		// getFields returns the public fields, including inherited ones, in no guaranteed order.
		Field[] fields = thisType.getFields();
		
		// Process each field in the object
		for (Field field : fields)
		{
			// Only fields whose names begin with X_ take part, and the prefix is left out of the
			// XML names.
			if (field.getName().indexOf("X_") != 0) {
				// skip non-tagged fields
				continue;
			}
			
			if (field.getType().isPrimitive()
					|| field.getType().getName().endsWith(".String")) {
				
				if (primitivesNode == null) {
					continue;
				}
				
				// Build string to set the object field
				NamedNodeMap map = primitivesNode.getAttributes();
				for (int attrIdx = 0; attrIdx < map.getLength(); attrIdx++) {
					Node attr = map.item(attrIdx);
					String nodeName = attr.getNodeName();
					String realFieldName = "X_" + nodeName;
					// Attribute names match field names ignoring case, so an attribute named port
					// fills X_Port.
					if (!realFieldName.equalsIgnoreCase(field.getName())) {
						continue;
					}
					
					String fieldTypeName = field.getType().getName();
					String nodeValue = attr.getNodeValue();
					if (nodeValue == null) {
						continue;
					}
					if (fieldTypeName.equals("java.lang.String")) {
						field.set(target, nodeValue);
					} else
					if (fieldTypeName.equals("int") || fieldTypeName.equals("int16") || fieldTypeName.equals("int32")) {
						Integer val = MiscFuncs.IntTryParse(nodeValue);
						if (val != null) {
							field.setInt(target, val);
						}
					} else if (fieldTypeName.equals("short")) {
						// The value is parsed as an int and then narrowed, so 70000 becomes 4464
						// (70000 - 65536).
						Integer val = MiscFuncs.IntTryParse(nodeValue);
						if (val != null) {
							field.setShort(target, val.shortValue());
						}
					} else if (fieldTypeName.equals("char")) {
						// A char field is set only from a value exactly one character long.
						if (nodeValue.length() == 1) {
							field.setChar(target, nodeValue.charAt(0));
						}
					} else if (fieldTypeName.equals("boolean")) {
						Boolean val = MiscFuncs.BoolTryParse(nodeValue);
						if (val != null) {
							field.setBoolean(target, val);
						}
					} else if (fieldTypeName.equals("byte")) {
						Byte val = MiscFuncs.ByteTryParse(nodeValue);
						if (val != null) {
							field.setByte(target, val);
						}
					} else if (fieldTypeName.equals("float")) {
						Float val = MiscFuncs.FloatTryParse(nodeValue);
						if (val != null) {
							field.setFloat(target, val);
						}
					} else if (fieldTypeName.equals("double")) {
						Double val = MiscFuncs.DoubleTryParse(nodeValue);
						if (val != null) {
							field.setDouble(target, val);
						}
					} else if (fieldTypeName.equals("long")) {
						Long val = MiscFuncs.LongTryParse(nodeValue);
						if (val != null) {
							field.setLong(target, val);
						}
					}
				}
	
			} else if (field.getType().isEnum()) {
				NamedNodeMap map = primitivesNode.getAttributes();
				for (int attrIdx = 0; attrIdx < map.getLength(); attrIdx++) {
					Node attr = map.item(attrIdx);
					String nodeName = attr.getNodeName();
					String realFieldName = "X_" + nodeName;
					if (!realFieldName.equalsIgnoreCase(field.getName())) {
						continue;
					}
					
					String nodeValue = attr.getNodeValue();
					
					// valueOf needs the exact constant name, and a mismatch throws
					// IllegalArgumentException out of ReadSection.
					@SuppressWarnings({ "unchecked", "rawtypes" })
					Object o = Enum.valueOf((Class<Enum>)field.getType(), nodeValue);
					field.set(target, o);
				}
				
			} else {
				
				// This branch handles nested sections, where the declared field type is XConfig or
				// a subclass.
				if (field.getClass() == Class.forName("edu.melnovex.cs.nlp.toolbox.XConfig")
						|| Class.forName("edu.melnovex.cs.nlp.toolbox.XConfig").isAssignableFrom(field.getType())) {
					
					XConfig childObj = null;
					
					// Find the matching node
					NodeList childNodes = rootNode.getChildNodes();
					for (int j = 0; j < childNodes.getLength(); j++) {
						Node n = childNodes.item(j);
						// Element names match case-sensitively, unlike the attributes above. The
						// break below means only the first matching child is read.
						if (("X_" + n.getNodeName()).equals(field.getName()) == false) {
							continue;
						}
					
						// Create from supplied type?						
						Node typeNode = n.getAttributes().getNamedItem("type");
						// A type attribute names the concrete subclass to build; WriteSection
						// writes one when the runtime class differs from the declared type.
						if (typeNode != null) {
							childObj = CreateObjectFromName(typeNode.getNodeValue());
						} 

						// Without a usable type attribute, the declared type is instantiated,
						// unless it is XConfig itself, in which case the field keeps its current
						// value.
						if (childObj == null) {
							// Create from declared type?
							if (field.getType() != Class.forName("edu.melnovex.cs.nlp.toolbox.XConfig")) {
								childObj = (XConfig)field.getType().newInstance();
							}
						}
						
						if (childObj != null) {
							childObj.ReadSection(xmlDoc, n);
							field.set(target, childObj);
						}
						break;
					}
					
				} else if (field.getClass() == Class.forName("java.util.List")
						|| Class.forName("java.util.List").isAssignableFrom(field.getType())) {
					
					// Inflate the list
					Object list = Class.forName("java.util.ArrayList").newInstance();
					@SuppressWarnings("rawtypes")
					Method addMethod = list.getClass().getMethod("add", new Class[] {Object.class});
					
					ParameterizedType paramType = (ParameterizedType)field.getGenericType();
					Type[] genericTypes = paramType.getActualTypeArguments();
					Type genericType = genericTypes[0];
					// The element type must be a plain class argument, such as Integer in
					// List<Integer>, or this cast fails.
					String elementTypeName = ((Class)genericType).getName();
					if (IsInlinableType(elementTypeName)) {
						if (primitivesNode != null) {
							NamedNodeMap map = primitivesNode.getAttributes();
							for (int attrIdx = 0; attrIdx < map.getLength(); attrIdx++) {
								Node attr = map.item(attrIdx);
								String nodeName = attr.getNodeName();
								String realFieldName = "X_" + nodeName;
								if (!realFieldName.equalsIgnoreCase(field.getName())) {
									continue;
								}
								
								String arrayStr = attr.getNodeValue();
								if (arrayStr != null) {
									// Inline lists come from one comma-separated attribute. For
									// example, values="1,2,x" gives [1, 2] for a List<Integer>,
									// because x fails to parse and is dropped.
									List<String> elements = MiscFuncs.ParseString(arrayStr, ',');
									for (String s : elements) {
										if (elementTypeName.equals("java.lang.Short")
												|| elementTypeName.equals("java.lang.Integer")) {
											Integer v = MiscFuncs.IntTryParse(s);
											if (v != null) {
												// Short elements are parsed as int and then narrowed
												// to short.
												addMethod.invoke(list, elementTypeName.equals("java.lang.Short") ? (Object)Short.valueOf(v.shortValue()) : v);
											}
										}
										if (elementTypeName.equals("java.lang.Boolean")) {
											Boolean v = MiscFuncs.BoolTryParse(s);
											if (v != null) {
												addMethod.invoke(list, v);
											}
										}
										if (elementTypeName.equals("java.lang.Byte")) {
											Byte v = MiscFuncs.ByteTryParse(s);
											if (v != null) {
												addMethod.invoke(list, v);
											}
										}
										if (elementTypeName.equals("java.lang.Float")) {
											Float v = MiscFuncs.FloatTryParse(s);
											if (v != null) {
												addMethod.invoke(list, v);
											}
										}
										if (elementTypeName.equals("java.lang.Double")) {
											Double v = MiscFuncs.DoubleTryParse(s);
											if (v != null) {
												addMethod.invoke(list, v);
											}
										}
										if (elementTypeName.equals("java.lang.Long")) {
											Long v = MiscFuncs.LongTryParse(s);
											if (v != null) {
												addMethod.invoke(list, v);
											}
										}
									}									
								}
								break;
							}
						}
						
					} else if (elementTypeName.equals("java.lang.String")) {
						// String lists take one child element per item and read the value of its
						// first attribute. WriteSection stores that value under the name value.
						NodeList childNodes = rootNode.getChildNodes();
						for (int childIdx = 0; childIdx < childNodes.getLength(); childIdx++) {
							Node child = childNodes.item(childIdx);
							String nodeName = child.getNodeName();
							String realFieldName = "X_" + nodeName;
							if (!realFieldName.equalsIgnoreCase(field.getName())) {
								continue;
							}

							String str = child.getAttributes().item(0).getNodeValue();
							addMethod.invoke(list, str);
						}
						
					} else if (genericType.equals(Class.forName("edu.melnovex.cs.nlp.toolbox.XConfig"))
						|| Class.forName("edu.melnovex.cs.nlp.toolbox.XConfig").isAssignableFrom((Class)genericType)) {

						// Find the matching node
						NodeList childNodes = rootNode.getChildNodes();
						for (int childIdx = 0; childIdx < childNodes.getLength(); childIdx++) {
							Node n = childNodes.item(childIdx);
							if (("X_" + n.getNodeName()).equals(field.getName()) == false) {
								continue;
							}

							// Create from supplied type?							
							XConfig childObj = null;
							Node typeNode = n.getAttributes().getNamedItem("type");
							if (typeNode != null) {
								childObj = CreateObjectFromName(typeNode.getNodeValue());
							} 

							// Here field.getType() is the list type, so the element type is
							// instantiated whenever the type attribute gives no object.
							if (childObj == null) {
								// Create from declared type?
								if (field.getType() != Class.forName("edu.melnovex.cs.nlp.toolbox.XConfig")) {
									childObj = (XConfig)((Class)genericType).newInstance();
								}
							}
							
							if (childObj != null) {
								childObj.ReadSection(xmlDoc, n);
								addMethod.invoke(list, childObj);
							}
						}
						
					}
					

					// This runs for every list field, so a new ArrayList replaces the current list
					// even when no matching XML was found.
					field.set(target, list);
				}
			}
		}
		
		// Only the first text child with non-whitespace content is kept, trimmed, and later text
		// nodes are ignored.
		m_Content = null;
		Node child = rootNode.getFirstChild();
		while (child != null && m_Content == null) {
			if (child.getNodeType() == Node.TEXT_NODE) {
				if (child.getNodeValue().trim().length() > 0) {
					m_Content = child.getNodeValue().trim();
				}
			}
			
			child = child.getNextSibling();
		}
		
		bSuccess = true;
		
		
		return bSuccess;
	}
	
	/**
	 * Writes the target's non-null X_ fields under parent. fieldType is the declared type of the
	 * field holding this section, or null for the root section.
	 */
	public boolean WriteSection(
			Document xmlDoc,
			Node parent,
			Type fieldType)
					throws ClassNotFoundException, DOMException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, SecurityException
	{			
		Class thisType = m_Proxy == null ? this.getClass() : m_Proxy.getClass();
		Object target = m_Proxy == null ? this : m_Proxy;
		// Records the runtime class when it differs from the declared one. For example, a field
		// declared as a base section that holds a subclass gets type set to the subclass name,
		// which ReadSection uses to rebuild it.
		if (fieldType != null && ((Class)fieldType).getName().equals(thisType.getName()) == false) {
			((Element)parent).setAttribute("type", thisType.getName());
		}
		
		if (m_Content != null) {
			parent.appendChild(xmlDoc.createTextNode(m_Content));
		}
		
		Node primitiveNode = parent;
		
		Field[] fields = thisType.getFields();
		
		// Process each field in the object
		for (Field field : fields) {
			
			if (field.getName().startsWith("X_") == false) {
				continue;
			}
			
			Object val = field.get(target);
			// Null fields are left out, so reading the XML back keeps those fields' defaults.
			if (val == null) {
				continue;
			}
			
			String outFieldName = field.getName().substring("X_".length());
			
			if (field.getType().isPrimitive()
					|| field.getType().getName().equals("java.lang.String")
				|| field.getType().isEnum()) {
				// Primitives, strings and enums are written as attributes
				((Element)primitiveNode).setAttribute(outFieldName, val.toString());
			} else {
				
				if (field.getClass() == Class.forName("edu.melnovex.cs.nlp.toolbox.XConfig")
						|| Class.forName("edu.melnovex.cs.nlp.toolbox.XConfig").isAssignableFrom(field.getType())) {
				
					// Each nested section becomes a child element named after the field, without
					// the X_ prefix.
					Node subNode = xmlDoc.createElement(outFieldName);
					parent.appendChild(subNode);
					
					XConfig childObj = (XConfig)val;
					if (childObj != null) {
						childObj.WriteSection(xmlDoc, subNode, field.getType());
					}
					
				} else if (field.getClass() == Class.forName("java.util.List")
				|| Class.forName("java.util.List").isAssignableFrom(field.getType())) {

					@SuppressWarnings("unchecked")
					List<Object> arr = (List<Object>)val;
					// Empty lists write nothing, so they read back as empty lists.
					if (arr.size() > 0) {
						
						ParameterizedType paramType = (ParameterizedType)field.getGenericType();
						Type[] genericTypes = paramType.getActualTypeArguments();
						Type arrType = genericTypes[0];
						String arrTypeName = ((Class)arrType).getName();

						// Numeric, Boolean and enum items are joined into one attribute, so [1, 2,
						// 3] becomes values="1,2,3".
						if (IsInlinableType(arrTypeName) || ((Class)arrType).isEnum()) {
							
							// Add comma separated list
							for (Object obj : arr) {
								Node node = primitiveNode.getAttributes().getNamedItem(outFieldName);
								// The first item creates the attribute, and each later item
								// appends a comma and its own text.
								if (node == null) {
									((Element)parent).setAttribute(outFieldName, obj.toString());
								} else {
									node.setNodeValue(node.getNodeValue() + "," + obj.toString());
								}
								
							}
							
						} else {
							// Write out each item (strings and XConfig)
							for (Object obj : arr) {
								// Null items are skipped and leave no element.
								if (obj != null) {								
									Node node = xmlDoc.createElement(outFieldName);
									if (arrTypeName.equals("java.lang.String")) {
										((Element)node).setAttribute("value", obj.toString());
									} else if (arrTypeName.equals(Class.forName("edu.melnovex.cs.nlp.toolbox.XConfig"))
											|| Class.forName("edu.melnovex.cs.nlp.toolbox.XConfig").isAssignableFrom((Class)arrType)) {
										
										xmlDoc.createElement(outFieldName);
										
										XConfig childObj = (XConfig)obj;
										// Passing arrType lets each item record its own subclass
										// in a type attribute.
										childObj.WriteSection(xmlDoc, node, arrType);
									}
									
									parent.appendChild(node);
								}
							}
						}
					}
				}
			}
		}
			
		return true;
	}
	
	/**
	 * Loads typeName without initialising it and instantiates it only if it is XConfig or a
	 * subclass. Any failure, such as a class with no public no-argument constructor, gives null.
	 */
	private XConfig CreateObjectFromName(String typeName) {
		XConfig obj = null;
		try {
			Class<?> loaded = Class.forName(typeName, false, XConfig.class.getClassLoader());
			if (!XConfig.class.isAssignableFrom(loaded)) {
				return null;
			}
			Class<? extends XConfig> cls = loaded.asSubclass(XConfig.class);
			obj = cls.newInstance();
		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}
	
	/**
	 * These are the boxed element types whose lists are stored inline as comma-separated
	 * attributes.
	 */
	private boolean IsInlinableType(String elementTypeName) {
		return (elementTypeName.equals("java.lang.Integer")
				|| elementTypeName.equals("java.lang.Short")
				|| elementTypeName.equals("java.lang.Double")
				|| elementTypeName.equals("java.lang.Float")
				|| elementTypeName.equals("java.lang.Byte")
				|| elementTypeName.equals("java.lang.Long")
				|| elementTypeName.equals("java.lang.Boolean")
				);
	}
}
