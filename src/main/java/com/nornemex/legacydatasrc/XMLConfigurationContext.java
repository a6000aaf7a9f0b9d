package com.nornemex.legacydatasrc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.xs.AttributePSVI;
import org.apache.xerces.xs.PSVIProvider;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class to configure a java object tree from an XML file using reflection.
 * 
 * @deprecated this is legacy code.
 */

@Deprecated
public class XMLConfigurationContext extends DefaultHandler {

  protected SAXParser saxParser;
  protected PSVIProvider psviProvider;
  protected XMLReader xmlReader;
  protected Stack objectStack;
  /** One entry for each open element that startElement handled: true where it had no className. */
  private final Stack<Boolean> ignoredElements = new Stack<Boolean>();
  protected Object configuredObject;
  protected Logger logger;

  protected Properties suppressedAttribs;
  protected StringBuffer indent;

  /**
   * Constructs a new parser.
   * 
   * @deprecated this is legacy code.
   */
  @Deprecated
  public XMLConfigurationContext() {
    this((Object) null);
  }

  /**
   * Constructs a new parser with a specific schema source.
   * 
   * @param schemaSource
   * @deprecated this is legacy code.
   */
  @Deprecated
  public XMLConfigurationContext(Object schemaSource) {
    // The logger is switched off, so every CONFIG, SEVERE and WARNING message from this class
    // stays silent until its level is changed.
    this.objectStack = new Stack();
    this.indent = new StringBuffer("  ");
    this.logger = Logger.getAnonymousLogger();
    logger.setLevel(Level.OFF);

    try {
      saxParser = createSAXParser(schemaSource);
      psviProvider = (PSVIProvider) saxParser.getXMLReader();
      xmlReader = saxParser.getXMLReader();
    } catch (Exception e) {
      throw new RuntimeException("Failed to create parser", e);
    }

    // Every key in this properties file names an attribute to skip. The keys are echoed to stdout.
    // A file that fails to open is only logged, and that log message is silent while the logger is
    // off. The file is closed once read.
    String propsFile = System.getProperty("com.nornemex.xml.XMLConfigurationContext.suppress");
    suppressedAttribs = new Properties();
    if (propsFile != null) {
      try (FileInputStream propsStream = new FileInputStream(new File(propsFile))) {
        suppressedAttribs.load(propsStream);
        Enumeration e = suppressedAttribs.propertyNames();
        while (e.hasMoreElements()) {
          System.out.println(e.nextElement());
        }
      } catch (IOException e) {
        logger.log(Level.WARNING, "Unable to open '{0}' for suppressing attributes", new Object[] { propsFile });
      }
    }
  }

  /**
   * Constructs a new XMLConfigurationContext with an existing context's
   * properties
   * 
   * @param context
   * @deprecated this is legacy code.
   */
  @Deprecated
  public XMLConfigurationContext(XMLConfigurationContext context) {
    objectStack = new Stack();
    indent = new StringBuffer(context.getIndent());
    try {

      // The parser, logger and suppression properties are shared with the source context, not
      // copied, so changes made through either context affect both.
      this.saxParser = context.saxParser;
      this.psviProvider = (PSVIProvider) saxParser.getXMLReader();
      this.xmlReader = saxParser.getXMLReader();
      this.logger = context.getLogger();
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.suppressedAttribs = context.suppressedAttribs;
  }

  XMLConfigurationContext(Stack objectStack) {
    this.indent = new StringBuffer();
    this.objectStack = objectStack;
    this.logger = Logger.getAnonymousLogger();
  }

  private SAXParser createSAXParser(Object schemaSource) throws SAXException, ParserConfigurationException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Namespace awareness, validation and the XSD schema language are all needed. setAttribute
    // reads each attribute's schema type through the PSVI, which only a schema-validating Xerces
    // reader provides.
    factory.setNamespaceAware(true);
    factory.setValidating(true);
    SAXParser parser = factory.newSAXParser();

    parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");

    parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", schemaSource);
    return parser;
  }

  /**
   * @deprecated this is legacy code.
   * @param logger
   */
  @Deprecated
  public void addLogger(Logger logger) {
    // TODO: Implement
  }

  /**
   * @return A logger for the XMLConfigurationContext
   * @deprecated this is legacy code.
   */
  @Deprecated
  public Logger getLogger() {
    return logger;
  }

  /**
   * Parses the xml file and configures the object declared in the file.
   * 
   * @param xmlFile
   * @throws SAXException
   * @throws IOException
   * @deprecated this is legacy code.
   */
  @Deprecated
  public void parse(File xmlFile) throws SAXException, IOException {
    saxParser.parse(xmlFile, this);
  }

  /**
   * Parses the xml inputStream and configures the object declared in it.
   * 
   * @param xmlInputStream
   * @param systemID
   * @throws IOException
   * @throws SAXException
   * @deprecated this is legacy code.
   */
  @Deprecated
  public void parse(InputStream xmlInputStream, String systemID) throws SAXException, IOException {
    saxParser.parse(xmlInputStream, this, systemID);
  }

  /**
   * Parses the uri and configures the object declared in it.
   * 
   * @param xmlURI
   * @throws SAXException
   * @throws IOException
   * @deprecated this is legacy code.
   */
  @Deprecated
  public void parse(String xmlURI) throws SAXException, IOException {
    saxParser.parse(xmlURI, this);
  }

  /**
   * Sets the attributes that are skipped when configuring objects
   * 
   * @param props
   * @deprecated this is legacy code.
   */
  @Deprecated
  public void suppressAttributeWarnings(Properties props) {
    suppressedAttribs = props;
  }

  /**
   * @param attrib
   * @deprecated this is legacy code.
   **/
  @Deprecated
  public boolean isAttributeSuppressed(String attrib) {
    // Only the presence of the key matters; its value is ignored.
    return suppressedAttribs.getProperty(attrib) != null;
  }

  /**
   * {@inheritDoc}
   * 
   * @deprecated this is legacy code.
   */
  @Deprecated
  public void startDocument() throws SAXException {
    logger.log(Level.CONFIG, "Start Document");
  }

  /**
   * {@inheritDoc}
   * 
   * @deprecated this is legacy code.
   */
  @Deprecated
  public void endDocument() throws SAXException {
    logger.log(Level.CONFIG, "End Document");
  }

  /**
   * {@inheritDoc}
   * 
   * @deprecated this is legacy code.
   */
  @Deprecated
  public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
    startElementLogger(namespaceURI, sName, qName, attrs);

    // we have not used this yet, perhaps in the future we will...
    psviProvider.getElementPSVI();

    Class clazz;
    Object instance = null;
    // Only elements with a className push onto objectStack; endElement pops only for those, so
    // the children of an element without one attach to the object around it.
    String className = attrs.getValue("className");
    ignoredElements.push(className == null);

    if (className != null) {
      clazz = getClassForConfiguration(className);
      // A class that cannot be instantiated stops the parse, as a failing setter does.
      try {
        instance = clazz.newInstance();
        logger.log(Level.CONFIG, "{0}Creating new instance of {1}", new Object[] { indent, clazz });
      } catch (InstantiationException | IllegalAccessException e1) {
        throw new SAXException("Cannot create an instance of " + className, e1);
      }
      // The new object is pushed before its attributes are set, so it sits on top of the stack
      // while its nested elements are handled.
      objectStack.push(instance);
      // loop through attributes
      for (int attributeIndex = 0; attributeIndex < attrs.getLength(); attributeIndex++) {
        if (!attrs.getQName(attributeIndex).equals("className")) {
          setAttribute(instance, attrs, attributeIndex);
        }
      }
    } else {
      logger.log(Level.SEVERE, "{0}Element {1} has no className attribute - ignoring", new Object[] { indent, qName });
    }
  }

  /**
   * @deprecated this is legacy code.
   * @param namespaceURI
   * @param sName
   * @param qName
   * @param attrs
   */
  @Deprecated
  protected void startElementLogger(String namespaceURI, String sName, String qName, Attributes attrs) {
    logger.log(Level.CONFIG, "{0}Begin {1}", new Object[] { indent, qName });
    logger.log(Level.FINEST, "Start Element Object Stack: {0}", new Object[] { objectStack });
    indent.append("  ");
  }

  /**
   * @deprecated this is legacy code.
   * @param namespaceURI
   * @param sName
   * @param qName
   */
  @Deprecated
  protected void endElementLogger(String namespaceURI, String sName, String qName) {
    int size = indent.length();
    // The indent never shrinks below its two-character base, which keeps it in step with the two
    // spaces added per element in startElementLogger.
    if (indent.length() > 2) {
      indent.delete(size - 2, size);
    } else {
      logger.log(Level.CONFIG, "Indent mismatch for logger! \n");
    }
    logger.log(Level.CONFIG, "{0}End {1}", new Object[] { indent, qName });
    logger.log(Level.FINEST, "End Element Object Stack: {0}", new Object[] { objectStack });
  }

  private void setAttributeLogger(Object o, String attribute, String value) {
    logger.log(Level.CONFIG, "{0}->{1}={2}", new Object[] { indent, attribute, value });
  }

  /**
   * 
   * @deprecated this is legacy code.
   * @param o
   * @param attrs
   * @param index
   * @throws SAXException
   */
  @Deprecated
  protected void setAttribute(Object o, Attributes attrs, int index) throws SAXException {
    // suppressed attributes are skipped
    if (!isAttributeSuppressed(attrs.getQName(index))) {
      Method m = null;
      StringBuilder methodName = null;
      String attribName = null;
      try {
        AttributePSVI attr = psviProvider.getAttributePSVI(index);
        attribName = attrs.getQName(index);
        String attribValue = attrs.getValue(index);

        setAttributeLogger(o, attribName, attribValue);

        // cast the parameter into the correct java datatype for the attribute
        Object[] params = new Object[] { XMLSimpleTypeMapper.castParams(attr.getTypeDefinition().getName(), attribValue) };
        // generate an array of classes from the types of the params
        // to be used to determine which method signature is being referred to
        Class[] classes = new Class[] { XMLSimpleTypeMapper.getMapping(attr.getTypeDefinition().getName()) };

        // we are generating the name of setter methods based on the pattern of
        // the AttributeName such as setAttributeName(param[0] param1...)
        methodName = new StringBuilder("set");
        // Setter name example: attribute "port" gives "setPort". An empty attribute name would
        // make substring throw.
        methodName.append(attribName.substring(0, 1).toUpperCase());
        methodName.append(attribName.substring(1, attribName.length()));
        m = getMethodForConfiguration(o.getClass(), methodName.toString(), classes);

        // invoke the method as per our assumptions
        invokeMethod(m, o, params);
        logger.log(Level.CONFIG, "{0}Calling {1}.{2}({3}) -> SUCCESSFUL.", new Object[] { indent, o.getClass().getName(), m.getName(), attribValue });
      } catch (InvocationTargetException ite) {
        logger.log(Level.SEVERE, "{0}ERROR! Calling {1}.{2}({3}) -> FAILED!", new Object[] { indent, o.getClass().getName(), methodName,
            attrs.getValue(index) });
        logger.log(Level.SEVERE, indent + "Invocation Target Exception:", ite);
        // The setter's own exception becomes the cause of the SAXException, so a failing setter
        // stops the parse.
        logger.log(Level.SEVERE, indent + "Target Exception:", ite.getTargetException());
        SAXException se = new SAXException("Exception caught while setting attribute: " + attribName);
        se.initCause(ite.getTargetException());
        throw se;
      } catch (Exception e) {
        logger.log(Level.SEVERE, "{0}ERROR! Calling {1}.{2}({3}) -> FAILED!", new Object[] { indent, o.getClass().getName(), methodName,
            attrs.getValue(index) });
        logger.log(Level.SEVERE, indent + "Exception:", e);
        throw new SAXException("Exception caught while setting attribute: " + attribName, e);
      }
    } else {
      System.out.println("Suppressing attributes:" + attrs.getQName(index));
    }
  }

  /**
   * @param method
   * @param instance
   * @param parameters
   * @throws InvocationTargetException
   * @throws IllegalArgumentException
   * @throws IllegalAccessException
   * @deprecated this is legacy code.
   */
  @Deprecated
  public void invokeMethod(Method method, Object instance, Object[] parameters) throws InvocationTargetException, IllegalArgumentException, IllegalAccessException {
    method.invoke(instance, parameters);
  }

  private Method getMethodForConfiguration(Class c, String methodName, Class[] params) {
    Method method = null;
    try {
      method = c.getMethod(methodName, params);
    } catch (NoSuchMethodException e) {
      // no such setter: null is returned
    } catch (SecurityException e) {

      e.printStackTrace();
    }
    return method;
  }

  private Class getClassForConfiguration(String name) throws SAXException {
    Class clazz = null;
    try {
      clazz = Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new SAXException("Cannot find the class " + name, e);
    }
    return clazz;
  }

  /**
   * {@inheritDoc}
   * 
   * @deprecated this is legacy code.
   */
  @Deprecated
  public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
    logger.log(Level.CONFIG, "End namespaceURI=" + namespaceURI + " sName=" + sName + " qName=" + qName + " objectStack=" + objectStack.size());
    endElementLogger(namespaceURI, sName, qName);
    Method m = null;
    // An element that startElement ignored for want of a className has nothing on the stack.
    if (!ignoredElements.isEmpty() && ignoredElements.pop()) {
      return;
    }
    // With more than one object on the stack, the top object is a child attached to the one below.
    // The last object left is the root and becomes configuredObject. Failures when attaching a
    // child are only logged, never thrown, unlike attribute failures.
    if (objectStack.size() > 1) {
      Object child = objectStack.pop();
      Object parent = objectStack.peek();

      // Example: element "listener" with class a.b.FooImpl implementing a.b.Foo gives addListener,
      // setListener, addFooImpl, setFooImpl, addFoo, setFoo, in that priority order. getInterfaces
      // lists only interfaces declared directly on the class.
      String[] methodsToTry = generateAddAndSetMethods(qName, child.getClass());
      m = findMethod(methodsToTry, parent.getClass(), child);
      if (m != null) {
        // invoke the method as per our assumptions
        try {
          invokeMethod(m, parent, new Object[] { child });
          logger.log(Level.CONFIG, "{0}Calling {1}.{2}({3}) -> SUCCESSFUL.", new Object[] { indent, parent.getClass().getName(), m.getName(), child.toString() });
        } catch (InvocationTargetException e) {
          logger.log(Level.SEVERE, "{0}ERROR! Calling {1}.{2}({3}) -> FAILED!", new Object[] { indent, parent.getClass().getName(), m.getName(), child.toString() });
          logger.log(Level.SEVERE, indent + "Invocation Target Exception:", e);
          logger.log(Level.SEVERE, indent + "Target Exception:", e.getTargetException());
        } catch (Exception e) {
          logger.log(Level.SEVERE, "{0}ERROR! Calling {1}.{2}({3}) -> FAILED!", new Object[] { indent, parent.getClass().getName(), m.getName(), child.toString() });
          logger.log(Level.SEVERE, indent + "Exception:", e);
        }
      } else {
        String methodsTriedString = Arrays.toString(methodsToTry);
        logger.log(Level.SEVERE, "{0}ERROR! XMLConfigurationContext.endElement: Could not find valid method - tried {1}", new Object[] { indent,
            methodsTriedString });
      }
    } else {
      configuredObject = objectStack.pop();
    }
  }

  private String removePackageFromClassName(String canonicalClassName) {
    // "a.b.Foo" gives "Foo". A nested class keeps its "Outer$Inner" form because only the last dot
    // is used.
    int dotIndex = canonicalClassName.lastIndexOf('.');
    if (dotIndex > -1 && canonicalClassName.length() > dotIndex) {
      canonicalClassName = canonicalClassName.substring(dotIndex + 1);
    }
    return canonicalClassName;
  }

  private String[] generateAddAndSetMethods(String elementName, Class elementClass) {
    List<String> methods = new ArrayList<String>();
    Class[] interfaces = elementClass.getInterfaces();
    String[] baseNames = new String[2 + interfaces.length];
    baseNames[0] = capitaliseFirstLetter(elementName);
    baseNames[1] = removePackageFromClassName(elementClass.getName());
    for (int i = 0; i < interfaces.length; i++) {
      baseNames[i + 2] = removePackageFromClassName(interfaces[i].getName());
    }

    for (int i = 0; i < baseNames.length; i++) {
      methods.add("add" + baseNames[i]);
      methods.add("set" + baseNames[i]);
    }
    return methods.toArray(new String[methods.size()]);
  }

  private String capitaliseFirstLetter(String elementName) {
    // elementName must be non-empty, or substring throws.
    return elementName.substring(0, 1).toUpperCase() + elementName.substring(1, elementName.length());

  }

  private Method findMethod(String[] namesToMatchInPriorityOrder, Class classToSearch, Object argument) {
    String[] methodsOnClassNames = getMethodsOnClassNames(classToSearch);
    List<String> potentialMatches = getPotentialMatches(namesToMatchInPriorityOrder, methodsOnClassNames);
    List<Method> nameMatches = allNameMatches(classToSearch, potentialMatches);

    try {
      // Only the highest-priority name found on the class is considered. Among its overloads, the
      // first single-parameter method whose parameter type accepts the argument wins. With none,
      // null is returned and endElement logs the names it tried.
      return firstArgumentMatch(classToSearch, nameMatches, argument);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  private Method firstArgumentMatch(Class classToSearch, List<Method> nameMatches, Object argument) {
    for (Method nameMatch : nameMatches) {
      if (nameMatch.getParameterTypes().length != 1) {
        continue;
      }
      Class nameMatchArgumentType = nameMatch.getParameterTypes()[0];
      if (nameMatchArgumentType.isInstance(argument)) {
        return nameMatch;
      }
    }
    throw new IllegalArgumentException("No matching method found with argument " + argument);
  }

  private List<Method> allNameMatches(Class classToSearch, List<String> potentialMatches) {
    List<Method> allMatches = new ArrayList<Method>();

    if (potentialMatches != null && !potentialMatches.isEmpty()) {
      // only methods named like the highest priority match are collected
      for (int i = 0; i < classToSearch.getMethods().length; i++) {
        // Only the first potential match is used, so lower-priority names are never tried even
        // when this name has no overload that accepts the child.
        if (potentialMatches.get(0).equals(classToSearch.getMethods()[i].getName())) {
          allMatches.add(classToSearch.getMethods()[i]);
        }
      }
    }
    return allMatches;
  }

  private List<String> getPotentialMatches(String[] methodsNamesInPriorityOrder, String[] methodNames) {
    List<String> potentialMatches = new ArrayList<String>();
    for (int i = 0; i < methodsNamesInPriorityOrder.length; i++) {
      // binarySearch needs methodNames to be sorted, which getMethodsOnClassNames guarantees.
      // Matches are added in the priority order of the generated names, not in alphabetical order.
      int position = Arrays.binarySearch(methodNames, methodsNamesInPriorityOrder[i]);
      if (position > -1) {
        potentialMatches.add(methodNames[position]);
      }
    }
    return potentialMatches;
  }

  private String[] getMethodsOnClassNames(Class classToSearch) {
    String[] methodNames = new String[classToSearch.getMethods().length];
    for (int i = 0; i < classToSearch.getMethods().length; i++) {
      methodNames[i] = classToSearch.getMethods()[i].getName();
    }
    // This sort is required by the binarySearch in getPotentialMatches. Overloads give repeated
    // names, which is harmless for the lookup.
    Arrays.sort(methodNames);
    return methodNames;
  }

  /**
   * @return the object configured
   * @deprecated this is legacy code.
   */
  @Deprecated
  public Object getConfiguredObject() {
    return configuredObject;
  }

  /**
   * {@inheritDoc}
   * 
   * @deprecated this is legacy code.
   */
  @Deprecated
  public void error(SAXParseException e) throws SAXParseException {
    displaySAXParseException("ERROR", e);
    // Rethrowing turns every recoverable validation error into a parse failure, so a document that
    // does not match the schema configures nothing further.
    throw e;
  }

  private void displaySAXParseException(String level, SAXParseException e) {
    System.out.println(level);
    System.out.println("SystemId: " + e.getSystemId());
    System.out.println("PublicId: " + e.getPublicId());
    System.out.println("Line Num: " + e.getLineNumber());
    System.out.println("Col Num : " + e.getColumnNumber());
    System.out.println("Message : " + e.getMessage());
    System.out.println("");
  }

  /**
   * 
   * @param property
   * @param value
   * @deprecated this is legacy code.
   */
  @Deprecated
  public void setProperty(String property, Object value) {
    try {
      saxParser.setProperty(property, value);
    } catch (SAXNotRecognizedException e) {
      e.printStackTrace();
    } catch (SAXNotSupportedException e) {
      e.printStackTrace();
    }
  }

  /**
   * 
   * @return the XML reader of the parser
   * @deprecated this is legacy code.
   */
  @Deprecated
  public XMLReader getXMLReader() {
    return xmlReader;
  }

  /**
   * @return a String containing the current value of indent
   * @deprecated this is legacy code.
   */
  @Deprecated
  public String getIndent() {
    return indent.toString();

  }
}
