/*
 * Maps an object's public CFG_ fields to and from XML whose root is a single configuration
 * element. Save and toString parse an empty configuration skeleton and fill it through
 * WriteSection. Load and FromString parse input and hand the configuration element to ReadSection.
 * Both section methods take the field list and the target object from m_Proxy when one is set, and
 * they recurse into nested XmlConfig fields and lists. m_FileName is used by the parameterless
 * Save and Load, and m_Content carries the element's text through both directions.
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

/**
 * Reads and writes the public fields whose names start with "CFG_" as XML.
 * getFields() returns the public fields of this class and of its superclasses,
 * so CFG_ fields declared in a base class are included too.
 */
public class XmlConfig
{
    /**
     * Used by the parameterless Save and Load. It is replaced only after a Save(String) or
     * Load(String) call has completed without error.
     */
    protected String m_FileName = "";
    
    /**
     * The element's own text. WriteSection emits it as a text node ahead of any child elements,
     * and ReadSection overwrites it with the first non-blank trimmed text child.
     */
    public String m_Content = null;
    
    /**
     * Without a proxy, this object's own CFG_ fields are read and written.
     */
    public XmlConfig() { m_Proxy = null; }
    /**
     * When a proxy is given, its CFG_ fields are read and written instead of this object's.
     */
    public XmlConfig(Object proxy)
    {
        m_Proxy = proxy;
    }
    /**
     * Fixed at construction. Both ReadSection and WriteSection test it to choose which class
     * supplies the fields and which object receives or provides the values.
     */
    protected Object m_Proxy;
    
    
    public String GetFileName()
    {
        return m_FileName;
    }

    
    public void SetFileName(String fileName)
    {
        this.m_FileName = fileName;
    }

    
    public boolean Save()
    {
        return Save(m_FileName);
    }

    
    /**
     * @param fileName
     */
    public boolean Save(String fileName)
    {
        if (fileName == null || fileName == "")
        {
            return false;
        }
        
    	// Builds a fresh DOM on every call, so nothing from an earlier Save or Load leaks into the
    	// output.
    	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			String xml = "<?xml version='1.0'?><configuration></configuration>";
			InputSource is = new InputSource(new StringReader(xml));
			Document xmlDoc = dBuilder.parse(is);

			// getElementsByTagName searches every level, so exactly one configuration element is
			// required.
			NodeList nodes = xmlDoc.getElementsByTagName("configuration");
			if (nodes == null || nodes.getLength() != 1) {
				return true;
			}
			// A null fieldType means the root element never gets a "type" attribute.
			boolean bSuccess = WriteSection(xmlDoc, nodes.item(0), null);
			if (bSuccess == false) {
				return true;
			}

			// Missing parent directories are created first. If mkdirs fails, the transform cannot
			// open the file, and the exception makes Save return false.
			File file = new File(fileName);
			String szPath = file.getParent();
			File parentDir = file.getParentFile();
			if (parentDir != null && parentDir.isDirectory() == false) {
				parentDir.mkdirs();
			}
			
			Transformer transformer = TransformerFactory
					.newInstance().newTransformer();
			Result output = new StreamResult(new File(fileName));
			Source input = new DOMSource(xmlDoc);
			// The indent-amount key is an output property recognized by Xalan-based transformers.
			// It sets two spaces per nesting level.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(input, output);
			
			// The name is remembered only after the transform finished, so a failed write keeps
			// the previous file name.
			m_FileName = fileName;
			return true;
		}
		catch (Exception e)
		{
			return false;
		}

    }
    
    
    @Override
    public String toString()
    {
    	// Same steps as Save, but the output goes to a StringWriter. Any exception along the way
    	// yields an empty string.
    	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			String xml = "<?xml version='1.0'?><configuration></configuration>";
			InputSource is = new InputSource(new StringReader(xml));
			Document xmlDoc = dBuilder.parse(is);

			NodeList nodes = xmlDoc.getElementsByTagName("configuration");
			if (nodes == null || nodes.getLength() != 1) {
				return "";
			}
			boolean bSuccess = WriteSection(xmlDoc, nodes.item(0), null);
			if (bSuccess == false) {
				return "";
			}

			Transformer transformer = TransformerFactory
					.newInstance().newTransformer();
			StringWriter writer = new StringWriter();
			Source input = new DOMSource(xmlDoc);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(input, new StreamResult(writer));
			
			return writer.toString();
		}
		catch (Exception e)
		{
			return "";
		}

    }
    
    

    
    /**
     * @param str
     */
    public boolean FromString(String str)
    {
    	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// These features stop the parser from loading external entities and external DTDs. If
			// the underlying parser does not recognize one of them, setFeature throws, and the
			// method returns false.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(str));
			Document xmlDoc = dBuilder.parse(is);

			NodeList nodes = xmlDoc.getElementsByTagName("configuration");
			if (nodes == null || nodes.getLength() != 1)
			{
				return false;
			}

			// ReadSection either returns true or throws, so in practice failure reaches this
			// method as an exception caught below.
			boolean bSuccess = ReadSection(xmlDoc, nodes.item(0));
			if (bSuccess == false)
			{
				return false;
			}
			return bSuccess;
		}
		catch (Exception e)
		{
			// When assertions are enabled, this throws AssertionError instead of returning false.
			assert (false);
			return false;
		}
    }
    

    
    /**
     * Reads the file named by m_FileName, which Save(String), Load(String) or SetFileName last
     * set.
     */
    public boolean Load()
    {
        return Load(this.m_FileName);
    }
    

    
    
    /**
     *  @param fileName
     */
    public boolean Load(String fileName)
    {
    	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try
		{
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// DocumentBuilder.parse(String) treats its argument as a URI. Relative paths resolve
			// against the working directory.
			Document xmlDoc = dBuilder.parse(fileName);

			NodeList nodes = xmlDoc.getElementsByTagName("configuration");
			if (nodes == null || nodes.getLength() != 1)
			{
				return false;
			}

			boolean bSuccess = ReadSection(xmlDoc, nodes.item(0));
			if (bSuccess == false)
			{
				return false;
			}
			
			// The name is stored only after ReadSection succeeded, mirroring Save.
			m_FileName = fileName;
			return bSuccess;
		}
		catch (Exception e)
		{
			assert (false);
			return false;
		}
    }

    /**
     * Fills the CFG_ fields from the attributes and child elements of parent,
     * then keeps its first non-blank text as m_Content.
     */
    public boolean ReadSection(Document xmlDoc, Node parent) 
    throws IllegalArgumentException, IllegalAccessException, DOMException, ClassNotFoundException, InstantiationException, NoSuchMethodException, SecurityException, InvocationTargetException
    {
        // The field list comes from the proxy's class when a proxy is set, otherwise from the
        // runtime class of this object. Values are assigned on the same object.
        Class thisType = (m_Proxy == null ? this.getClass() : (m_Proxy.getClass()));
        // The target must be an instance of thisType. The proxy case keeps them paired because
        // both come from the same object.
        Object target = (m_Proxy == null ? this : m_Proxy);
        
        // Scalar values are read from attributes of the same element whose children hold nested
        // sections.
        Node primitivesNode = parent;
        Field[] fields = thisType.getFields();
        for (Field field: fields)
        {
            // indexOf equal to zero means the name must begin with the exact, case-sensitive
            // prefix CFG_.
            if (field.getName().indexOf("CFG_") != 0)
            {
                continue;
            }
            
            // Any type whose name ends in ".String" takes this path. Only java.lang.String is
            // actually assigned below.
            if (field.getType().isPrimitive() || field.getType().getName().endsWith(".String"))
            {
                if (primitivesNode == null)
                {
                    continue;
                }
                NamedNodeMap map = primitivesNode.getAttributes();
                for (int k = 0; k < map.getLength(); k++)
                {
                    Node attr = map.item(k);
                    // Attribute names match case-insensitively after the prefix is added. For
                    // example, attribute port="8080" matches field CFG_Port.
                    if (!("CFG_" + attr.getNodeName()).equalsIgnoreCase(field.getName()))
                    {
                        continue;
                    }

                    String typeName = field.getType().getName();
                    String valStr = attr.getNodeValue();
                    if (valStr == null)
                    {
                        continue;
                    }

                    if (typeName.equals("java.lang.String"))
                    {
                        field.set(target, (valStr));
                    }
                    else if (typeName.equals("int") || typeName.equals("int16") || typeName.equals("int32"))
                    {
                        // A null parse result leaves the field at its current value. The same
                        // holds for every scalar type below.
                        Integer val = MiscFuncs.IntTryParse(valStr);
                        if (val != null)
                        {
                            field.setInt(target, val);
                        }
                    }
                    else if (typeName.equals("short"))
                    {
                        // The text is parsed as an int and then narrowed. For example, "70000" is
                        // stored as 4464, which is 70000 minus 65536.
                        Integer val = MiscFuncs.IntTryParse(valStr);
                        if (val != null)
                        {
                            field.setShort(target, val.shortValue());
                        }
                    }
                    else if (typeName.equals("char"))
                    {
                        // Only the first character is kept, so "abc" sets 'a'. An empty value
                        // leaves the field unchanged.
                        if (valStr.length() > 0)
                        {
                            field.setChar(target, valStr.charAt(0));
                        }
                    }
                    else if (typeName.equals("boolean"))
                    {
                        Boolean val = MiscFuncs.BoolTryParse(valStr);
                        if (val != null)
                        {
                            field.setBoolean(target, val);
                        }
                    }
                    else if (typeName.equals("byte"))
                    {
                        Byte val = MiscFuncs.ByteTryParse(valStr);
                        if (val != null)
                        {
                            field.setByte(target, val);
                        }
                    }
                    else if (typeName.equals("float"))
                    {
                        Float val = MiscFuncs.FloatTryParse(valStr);
                        if (val != null)
                        {
                            field.setFloat(target, val);
                        }
                    }
                    else if (typeName.equals("double"))
                    {
                        Double val = MiscFuncs.DoubleTryParse(valStr);
                        if (val != null)
                        {
                            field.setDouble(target, val);
                        }
                    }
                    else if (typeName.equals("long"))
                    {
                        Long val = MiscFuncs.LongTryParse(valStr);
                        if (val != null)
                        {
                            field.setLong(target, val);
                        }
                    }
                }
                
                continue;
            }
            
            if (field.getType().isEnum())
            {
                NamedNodeMap map  = primitivesNode.getAttributes();
                for (int k = 0; k < map.getLength(); k++)
                {
                    Node attr = map.item(k);
                    if (!("CFG_" + attr.getNodeName()).equalsIgnoreCase(field.getName()))
                    {
                        continue;
                    }

                    // Enum.valueOf needs an exact, case-sensitive constant name. An unknown name
                    // throws IllegalArgumentException out of ReadSection, and Load or FromString
                    // then return false.
                    Object o = Enum.valueOf((Class<Enum>)field.getType(), attr.getNodeValue());
                    field.set(target, o);
                }
                
                continue;
            }
            else if (field.getClass() == Class.forName("edu.melnovex.cs.nlp.toolbox.XmlConfig") || Class.forName("edu.melnovex.cs.nlp.toolbox.XmlConfig").isAssignableFrom(field.getType()))
            {
                // Child element names are matched case-sensitively, unlike attributes. The break
                // below stops at the first matching child.
                NodeList childNodes = parent.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++)
                {
                    Node n = childNodes.item(j);
                    if (!("CFG_" + n.getNodeName()).equals(field.getName()))
                    {
                        continue;
                    }
                    
                    // a "type" attribute names the concrete subclass to create
                    XmlConfig childObj = null;
                    Node typeNode = n.getAttributes().getNamedItem("type");
                    if (typeNode != null)
                    {
                        childObj = CreateObjectFromName(typeNode.getNodeValue());
                    }
                    // If there is no usable "type" attribute, the declared field type is
                    // instantiated through its no-argument constructor. A field declared as
                    // XmlConfig itself is then left untouched.
                    if (childObj == null && field.getType() != Class.forName("edu.melnovex.cs.nlp.toolbox.XmlConfig"))
                    {
                        childObj = (XmlConfig)field.getType().newInstance();
                    }
                    if (childObj != null)
                    {
                        // The child reads its own element recursively, including its own nested
                        // sections and text.
                        childObj.ReadSection(xmlDoc, n);
                        field.set(target, childObj);
                    }

                    break;
                }
                
                continue;
            }
            if (field.getClass() == Class.forName("java.util.List") || Class.forName("java.util.List").isAssignableFrom(field.getType()))
            {
                // A new ArrayList always replaces the field's previous list, even when no matching
                // data is found. An absent attribute or child therefore leaves an empty list.
                Object list = Class.forName("java.util.ArrayList").newInstance();
                Method addMethod = list.getClass().getMethod("add", Object.class);
                
                // The field must be declared with a type argument. A raw List fails this cast, and
                // so does an argument that is not a plain class, such as List<List<Integer>>, at
                // the Class cast.
                ParameterizedType paramType = (ParameterizedType)field.getGenericType();
                Type[] genericTypes = paramType.getActualTypeArguments();
                Type genericType = genericTypes[0];
                String elementTypeName = ((Class)genericType).getName();
    
                // boxed primitive elements are stored inline as a comma-separated attribute
                if (IsInlinableType(elementTypeName))
                {
                    if (primitivesNode != null)
                    {
                        NamedNodeMap map = primitivesNode.getAttributes();
                        for (int k = 0; k < map.getLength(); k++)
                        {
                            Node attr = map.item(k);
                            if (!("CFG_" + attr.getNodeName()).equalsIgnoreCase(field.getName()))
                            {
                                continue;
                            }
        
                            String arrayStr = attr.getNodeValue();
                            if (arrayStr != null)
                            {
                                // The attribute value is split on commas. For example, "3,4" on a
                                // List<Short> field yields Short 3 and Short 4. Elements whose
                                // parse result is null are dropped.
                                List<String> elements = MiscFuncs.ParseString(arrayStr, ',');
                                for (String s : elements)
                                {
                                    if (elementTypeName.equals("java.lang.Short") || elementTypeName.equals("java.lang.Integer"))
                                    {
                                        Integer v = MiscFuncs.IntTryParse(s);
                                        if (v != null)
                                        {
                                            // Short elements are parsed as int and narrowed, the
                                            // same way as scalar short fields.
                                            addMethod.invoke(list, elementTypeName.equals("java.lang.Short") ? (Object)Short.valueOf(v.shortValue()) : (Object)v);
                                        }
                                    }
                                    if (elementTypeName.equals("java.lang.Boolean"))
                                    {
                                        Boolean v = MiscFuncs.BoolTryParse(s);
                                        if (v != null)
                                        {
                                            addMethod.invoke(list, v);
                                        }
                                    }
                                    if (elementTypeName.equals("java.lang.Byte"))
                                    {
                                        Byte v = MiscFuncs.ByteTryParse(s);
                                        if (v != null)
                                        {
                                            addMethod.invoke(list, v);
                                        }
                                    }
                                    if (elementTypeName.equals("java.lang.Float"))
                                    {
                                        Float v = MiscFuncs.FloatTryParse(s);
                                        if (v != null)
                                        {
                                            addMethod.invoke(list, v);
                                        }
                                    }
                                    if (elementTypeName.equals("java.lang.Double"))
                                    {
                                        Double v = MiscFuncs.DoubleTryParse(s);
                                        if (v != null)
                                        {
                                            addMethod.invoke(list, v);
                                        }
                                    }
                                    if (elementTypeName.equals("java.lang.Long"))
                                    {
                                        Long v = MiscFuncs.LongTryParse(s);
                                        if (v != null)
                                        {
                                            addMethod.invoke(list, v);
                                        }
                                    }
                                }
                            }
        
                            break;
                        }
                    }
                    
                }
                else if (elementTypeName.equals("java.lang.String"))
                {
                    // Every matching child element contributes one string, in document order. The
                    // value comes from the element's first attribute, which is the single "value"
                    // attribute WriteSection emits. A child with no attributes throws.
                    NodeList childNodes = parent.getChildNodes();
                    for (int k = 0; k < childNodes.getLength(); k++)
                    {
                        Node attr = childNodes.item(k);
                        if (!("CFG_" + attr.getNodeName()).equalsIgnoreCase(field.getName()))
                        {
                            continue;
                        }
                        
                        String str = attr.getAttributes().item(0).getNodeValue();
                        addMethod.invoke(list, str);
                    }
                }
                else if (genericType.equals(Class.forName("edu.melnovex.cs.nlp.toolbox.XmlConfig")) 
                    || Class.forName("edu.melnovex.cs.nlp.toolbox.XmlConfig").isAssignableFrom((Class)genericType))
                {
                    // Unlike a single nested field, every matching child is read, so a list keeps
                    // one entry per element in document order.
                    NodeList childNodes = parent.getChildNodes();
                    for (int k = 0; k < childNodes.getLength(); k++)
                    {
                        Node n = childNodes.item(k);
                        if (!("CFG_" + n.getNodeName()).equals(field.getName()))
                        {
                            continue;
                        }
                        XmlConfig childObj = null;
                        Node typeNode = n.getAttributes().getNamedItem("type");
                        if (typeNode != null)
                        {
                            childObj = CreateObjectFromName(typeNode.getNodeValue());
                        }
                        if (childObj == null && field.getType() != Class.forName("edu.melnovex.cs.nlp.toolbox.XmlConfig"))
                        {
                            // With no usable "type" attribute, the list's element class is
                            // instantiated directly.
                            childObj = (XmlConfig)(((Class)genericType).newInstance());
                        }
                        if (childObj != null)
                        {
                            childObj.ReadSection(xmlDoc, n);
                            addMethod.invoke(list, childObj);
                        }
                    }
                }
                
                field.set(target, list);
                continue;
            }
        }
        
        // Cleared first so that text from an earlier read does not survive. Only direct TEXT_NODE
        // children count, so CDATA sections and text inside nested elements are ignored.
        m_Content = null;
        Node child = parent.getFirstChild();
        while (child != null)
        {
            if (child.getNodeType() == Node.TEXT_NODE)
            {
                if (child.getNodeValue().trim().length() > 0 && m_Content == null)
                {
                    m_Content = child.getNodeValue().trim();
                }
            }
            
            child = child.getNextSibling();
        }
        
        // Always true. Failures propagate as the declared exceptions instead.
        return true;
    }
    
    
    /**
     * Writes the non-null CFG_ fields under parent: primitives, strings, enums and
     * boxed-primitive lists as attributes, everything else as child elements.
     * A "type" attribute is added when the runtime type differs from fieldType.
     */
    public boolean WriteSection(Document xmlDoc, Node parent, Type fieldType) 
    throws ClassNotFoundException, DOMException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, SecurityException
    {
        Class thisType = (m_Proxy == null ? this.getClass() : (m_Proxy.getClass()));
        Object target = (m_Proxy == null ? this : m_Proxy);
        // A "type" attribute is written only when the runtime class differs from the declared one.
        // For example, a field declared as class A that holds a B gets type="B's full name", which
        // ReadSection later uses to recreate a B.
        if (fieldType != null && ((Class)fieldType).getName().equals(thisType.getName()) == false)
        {
            ((Element)parent).setAttribute("type", thisType.getName());
        }
        
        // The text is appended before any child element, so ReadSection finds it among the direct
        // children.
        if (m_Content != null)
        {
            parent.appendChild(xmlDoc.createTextNode(m_Content));
        }
        
        Node primitiveNode = parent;
        Field[] fields = thisType.getFields();
        
        for (Field field : fields)
        {
            if (!field.getName().startsWith("CFG_"))
            {
                continue;
            }
            
            // Null values are omitted entirely. A later read then leaves such fields at whatever
            // value they already had.
            Object val = field.get(target);
            if (val == null)
            {
                continue;
            }
            
            // The output name drops the prefix and keeps its case. For example, CFG_Port becomes
            // attribute or element "Port".
            String outFieldName = field.getName().substring("CFG_".length());
            
            if (field.getType().isPrimitive() || field.getType().getName().equals("java.lang.String"))
            {
                ((Element)primitiveNode).setAttribute(outFieldName, val.toString());
            }
            else if (field.getType().isEnum())
            {
                ((Element)primitiveNode).setAttribute(outFieldName, val.toString());
            }
            else if (field.getClass() == Class.forName("edu.melnovex.cs.nlp.toolbox.XmlConfig") || Class.forName("edu.melnovex.cs.nlp.toolbox.XmlConfig").isAssignableFrom(field.getType()))
            {
                Node subNode = xmlDoc.createElement(outFieldName);
                parent.appendChild(subNode);
                XmlConfig childObj = (XmlConfig)val;
                if (childObj != null)
                {
                    // Passing the declared field type lets the child decide whether it needs a
                    // "type" attribute.
                    childObj.WriteSection(xmlDoc, subNode, field.getType());
                }
            }
            else if (field.getClass() == Class.forName("java.util.List") || Class.forName("java.util.List").isAssignableFrom(field.getType()))
            {
                List<Object> arr = (List<Object>)val;
                // Empty lists produce no output, and reading them back yields an empty ArrayList.
                if (arr.size() <= 0)
                {
                    continue;
                }
                
                ParameterizedType paramType = (ParameterizedType)field.getGenericType();
                Type[] genericTypes = paramType.getActualTypeArguments();
                Type arrType = genericTypes[0];
                String arrTypeName = ((Class)arrType).getName();
                
                if (IsInlinableType(arrTypeName) || ((Class)arrType).isEnum())
                {
                    for (Object obj : arr)
                    {
                        // Values accumulate into one attribute. For [1, 2, 3], the first pass
                        // creates Values="1", and later passes append ",2" and ",3", giving
                        // "1,2,3".
                        Node node = primitiveNode.getAttributes().getNamedItem(outFieldName);
                        if (node == null)
                        {
                            ((Element)parent).setAttribute(outFieldName, obj.toString());
                        }
                        else
                        {
                            node.setNodeValue(node.getNodeValue() + "," + obj.toString());
                        }
                    }
                }
                else
                {
                    for (Object obj : arr)
                    {
                        // Null entries are skipped, so the list read back is shorter by that many
                        // elements.
                        if (obj == null)
                        {
                            continue;
                        }
                        
                        // Each element gets its own child element named after the field, which
                        // ReadSection's list branches collect in order.
                        Element node = xmlDoc.createElement(outFieldName);
                        if (arrTypeName.equals("java.lang.String"))
                        {
                            node.setAttribute("value", obj.toString());
                        }
                        else if (arrTypeName.equals(Class.forName("edu.melnovex.cs.nlp.toolbox.XmlConfig")) 
                            || Class.forName("edu.melnovex.cs.nlp.toolbox.XmlConfig").isAssignableFrom((Class)arrType))
                        {
                            Node subNode = xmlDoc.createElement(outFieldName);
                            XmlConfig childObj = (XmlConfig)obj;
                            // The element is written into the element created for it, with the
                            // list's declared element type, so subclasses get a "type" attribute.
                            childObj.WriteSection(xmlDoc, node, arrType);
                        }
                        
                        parent.appendChild(node);
                    }
                }
            }
        }
       
        return true;
    }
    
    /**
     * Loads the class without running its static initializers. Only XmlConfig subtypes are
     * instantiated, through their no-argument constructor; any other class yields null.
     */
    private XmlConfig CreateObjectFromName(String typeName)
    {
        XmlConfig obj = null;
        try
        {
            Class c = Class.forName(typeName, false, XmlConfig.class.getClassLoader());
            if (XmlConfig.class.isAssignableFrom(c))
            {
                obj = (XmlConfig)c.newInstance();
            }
        }
        catch (Exception e)
        {
            // unknown or non-instantiable type: the caller falls back to the field type
        }
        return obj;
    }


    /**
     * Matches the exact fully qualified names of the seven numeric and boolean wrapper classes.
     * Both the reader and the writer use it to choose the comma-separated attribute form for
     * lists.
     */
    private boolean IsInlinableType(String elementTypeName)
    {
        if (elementTypeName.equals("java.lang.Integer") || elementTypeName.equals("java.lang.Short") 
                || elementTypeName.equals("java.lang.Double") || elementTypeName.equals("java.lang.Float") 
                || elementTypeName.equals("java.lang.Byte") || elementTypeName.equals("java.lang.Long") 
                || elementTypeName.equals("java.lang.Boolean"))
        {
            return true;
        }
        return false;
    }

}
