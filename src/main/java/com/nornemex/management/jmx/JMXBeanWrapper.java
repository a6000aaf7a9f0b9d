package com.nornemex.management.jmx;

import com.nornemex.management.jmx.relations.RelationSetNotification;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ReflectionException;

/**
 * A class that takes any Java bean and integrates it into a JMX compliant
 * MBean.
 * 
 * <pre>
 * <b>For example:</b>
 * <p>
 * Classfile: Apple.java <font
 *     color="red">(irrelevant methods are not applicable in a real world scenario)</font>
 * 
 * <pre>
 * <b>@JMXBean</b>(description = "Delicious fruity snacks")
 * public class Apple
 * {
 *     boolean _rottenStatus = false;
 *     int       _numOfSeeds    = 1;
 * 
 *     public int getNumOfSeeds()
 *     {
 *         return _numOfSeeds;
 *     }
 * 
 *     public void setNumOfSeeds(int seeds)
 *     {
 *         this._numOfSeeds = seeds;
 *     }
 * 
 *     <b>@JMXBeanKey</b>
 *     public String getApplePK()
 *     {
 *         return "RedDeliciousApplePK";
 *     }
 * 
 *     public void doNothing()
 *     {
 *         System.out.println("Apple is doing nothing.");
 *     }
 * 
 *     public int getCalories()
 *     {
 *         int calories = 1;
 * 
 *         return calories;
 *     }
 * 
 *     public String getColour()
 *     {
 *         return "Red";
 *     }
 * 
 *     public int increaseCalories(int interval)
 *     {
 *         return getCalories() + interval;
 *     }
 * 
 *     public boolean checkRottenStatus()
 *     {
 *         return _rottenStatus;
 *     }
 * 
 *     public void setRottenStatus(<b>@JMXBeanParameter  (name = "Status", description = "") </b>boolean rottenStatus)
 *     {
 *         this._rottenStatus = rottenStatus;
 *     }
 * 
 *     <b>@JMXBeanOperation</b>(description = "Add sauce to the dish", impactType = IMPACT_TYPES.ACTION_INFO)
 *     public String withSauce(<b>@JMXBeanParameter</b>(name = "Sauce colour") String colour)
 *     {
 *         return this.getColour() + " with " + colour + " sauce";
 *     }
 * 
 *     <b>@JMXBeanOperation</b>
 *     public void eat()
 *     {
 *         this._numOfSeeds--;
 *     }
 * 
 *     <b>@JMXBeanOperation</b>(description = "Dump the precious seeds", impactType = IMPACT_TYPES.ACTION)
 *     public void dumpSeeds()
 *     {
 *         this._numOfSeeds = 0;
 *     }
 * 
 *     <b>@JMXBeanAttribute</b>(name = "currentRottenStatus", description = "Rotten status getter")
 *     public boolean getRottenStatus()
 *     {
 *         return this._rottenStatus;
 *     }
 * 
 * }
 * </pre>
 * 
 * </p>
 * 
 * Now lets create a beanWrapped object:
 * 
 * <pre>
 * // registering the bean, as it needs to be exposed via a jmx server
 *  Apple apple = new Apple();
 *  JMXBeanWrapper wrpbean = new JMXBeanWrapper(apple);
 * 
 *  MBeanServerManager oMBeanServerManager = MBeanServerManagerFactory.newInstance(jmxServer, jmxkey, logger);
 *  oMBeanServerManager.registerMBean(wrpbean);
 * 
 * <b>What gets exposed?:</b>
 * ///////////////////////////////////////////
 * / Attribute                             //
 * //////////////////////////////////////////
 * currentRottenStatus Type: boolean [R]
 * Description: Rotten status getter
 * 
 * ///////////////////////////////////////////
 * / Operations                            //
 * //////////////////////////////////////////
 * withSauce Type: java.lang.String
 * Description: Add sauce to the dish
 * Impact Type: ACTION_INFO
 * Param 1
 *   Name: Sauce colour
 *   Type: java.lang.String
 * dumpSeeds Type: void
 * Description: Dump the precious seeds
 * Impact Type: ACTION
 * eat Type: void
 * Impact Type: UNKNOWN
 * </pre>
 */
public class JMXBeanWrapper extends NotificationBroadcasterSupport implements DynamicMBean
{
    private static final String ATTRIBUTE_CHANGE_NOTIFICATION_DESCRIPTION = "Sent when an attribute value is updated.";
    private static final String RELATION_SET_NOTIFICATION_DESCRIPTION = "Sent when a link is added to or removed from a relation set.";
    
    /**
     * One shared description goes into every wrapper's MBeanInfo; it declares
     * AttributeChangeNotification with the "jmx.attribute.change" type and the two
     * RelationSetNotification types.
     */
    private static final MBeanNotificationInfo[] NOTIFICATION_INFO =
    {
        new MBeanNotificationInfo(
            new String[] { AttributeChangeNotification.ATTRIBUTE_CHANGE },
            AttributeChangeNotification.class.getName(),
            ATTRIBUTE_CHANGE_NOTIFICATION_DESCRIPTION
        ),
        new MBeanNotificationInfo(
            new String[] { RelationSetNotification.ELEMENT_ADDED, RelationSetNotification.ELEMENT_REMOVED },
            RelationSetNotification.class.getName(),
            RELATION_SET_NOTIFICATION_DESCRIPTION
        )
    };
    private final String beanLogKey;
    private final String beanName;
    private final Object bean;
    private final String beanDescription;
    private final List<MBeanAttributeInfo> attributes;
    private final List<MBeanOperationInfo> operations;
    /**
     * Maps each exposed operation name to its Java method name. It is filled only during
     * construction and read by invoke.
     */
    private final Map<String, String> operationMapping = new HashMap<String, String>();
    /**
     * Concurrent because addRelationshipAttribute can add entries while getAttribute and
     * setAttribute read without the lock.
     */
    private final Map<String, MBeanAttribute> beanAttributes = new ConcurrentHashMap<String, MBeanAttribute>();
    /**
     * A new instance replaces this on every change; an instance already handed out is never
     * modified.
     */
    private MBeanInfo beanInfo = null;

    /**
     * Constructor for the JMXBeanWrapper, taking any class and introspecting to
     * create MBeanInfo
     * 
     * @param aBean
     *            the business/POJO to be wrapped into a mBean
     * @throws SecurityException
     * @throws IntrospectionException
     */
    public JMXBeanWrapper(Object aBean) throws SecurityException, IntrospectionException
    {
        // The annotation check runs first, so an unannotated object fails with
        // IllegalArgumentException before any other reflection.
        JMXBean jmxBean = getJMXBeanAnnotation(aBean);
        // A missing or failing key method never stops construction; the key is used only in error
        // messages.
        this.beanLogKey = getBeanLogKey(aBean);
       
        this.bean = aBean;
        this.beanName = getBeanName(aBean, jmxBean);
        this.beanDescription = jmxBean.description();
        // The attributes must be collected before updateBeanInfo, which reads both lists.
        this.attributes = getBeanAttributeInfos(aBean);
        this.operations = getBeanOperationInfos(aBean);
        updateBeanInfo();
    }

    private JMXBean getJMXBeanAnnotation(Object aBean)
    {
        JMXBean jmxBean = aBean.getClass().getAnnotation(JMXBean.class);
        if (jmxBean == null)
        {
            throw new IllegalArgumentException(aBean.getClass().getName() + 
                " not a JMXBean annotated class.");
        }
        return jmxBean;
    }
    
    private String getBeanLogKey(Object aBean)
    {
        String result;
        try
        {
            // Wraps the key in quotes, so a key of abc is logged as 'abc'.
            result = "'" + getJMXBeanKey(aBean) + "'";
        }
        catch (Exception e)
        {
            // Catches any failure, including an exception thrown inside the key method itself.
            result = "'No JMXBeanKey Present'";          
        }
        return result;
    }
    
    private String getBeanName(Object aBean, JMXBean jmxBean)
    {
        String result;
        // The default empty className falls back to the fully qualified class name.
        if (jmxBean.className().equals(""))
        {
            result = aBean.getClass().getName();
        }
        else
        {
            result = jmxBean.className();
        }
        return result;
    }
    
    /**
     * Adds a new custom attribute to be exposed in this bean. This attribute
     * will not have a getter or setter, but can be a reference to any object.
     * This makes it easy to drill down into other mbeans.
     * 
     * @param aAttribute  attribute to be added, which will provide the name and value of the
     *               non getter/setter
     * @param aDescription description of the attribute, for example: the key value to lookup the bean
     */
    public synchronized void addRelationshipAttribute(Attribute aAttribute, String aDescription)
    {
        // Names must be unique across reflected and relation attributes; a duplicate name throws.
        if (!this.beanAttributes.containsKey(aAttribute.getName()))
        {
            Object value = aAttribute.getValue();
            this.beanAttributes.put(aAttribute.getName(), new MBeanAttributeImplRelation(value));
            // The value must be non-null, since its runtime class becomes the attribute type. The
            // attribute is readable but not writable, and it is not an "is" attribute.
            MBeanAttributeInfo attributeInfo = new MBeanAttributeInfo(aAttribute.getName(), value.getClass()
                    .getName(), aDescription, true, false, false);
            // Adding to the list does not change an MBeanInfo already built; updateBeanInfo makes
            // a new one.
            this.attributes.add(attributeInfo);
            updateBeanInfo();
        }
        else
        {
            throw new RuntimeException(
                "Attribute '" + aAttribute.getName() + "' already exists - cannot add a bean relationship with this name."
            );
        }
    }
    

    private synchronized void updateBeanInfo()
    {
        // The arrays are copies, so attributes added later never show up in an earlier MBeanInfo.
        MBeanAttributeInfo[] mBeanAttributeInfos = attributes.toArray(new MBeanAttributeInfo[0]);
        MBeanOperationInfo[] mBeanOperationInfos = operations.toArray(new MBeanOperationInfo[0]);
        // No constructors are exposed; MBeanInfo treats the null array as empty.
        beanInfo = new MBeanInfo(beanName, beanDescription, mBeanAttributeInfos, null, mBeanOperationInfos,
                NOTIFICATION_INFO);
    }

    /**
     * @see javax.management.DynamicMBean#getAttribute(java.lang.String)
     * @param aAttribute the attribute to look up
     * @return the attribute value
     */
    public Object getAttribute(String aAttribute) throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        // An unknown name fails here before any reflection is done.
        MBeanAttribute beanAtt = this.beanAttributes.get(aAttribute);
        if (beanAtt == null)
            throw new AttributeNotFoundException(aAttribute + " for bean " + this.beanLogKey);

        try
        {

            // A relation returns its stored object and never calls a getter. A relation holding
            // null falls through to the getter branch, whose getter is null, and is reported as
            // not found.
            if (beanAtt.getRelation() != null && beanAtt instanceof MBeanAttributeImplRelation)
            {
                return beanAtt.getRelation();
            }
            else
            {
                Method getter = beanAtt.getGetter();
                return getter.invoke(bean);
            }
        }
        catch (Exception e)
        {
            // Every failure here is reported as AttributeNotFoundException without its cause,
            // including a missing getter and an exception thrown by the getter.
            throw new AttributeNotFoundException(aAttribute + " for bean " + this.beanLogKey);
        }
    }

    /**
     * @see javax.management.DynamicMBean#setAttribute(javax.management.Attribute)
     * @param aAttribute the attribute to set
     */
    public void setAttribute(Attribute aAttribute) throws AttributeNotFoundException, InvalidAttributeValueException,
            MBeanException, ReflectionException
    {
        MBeanAttribute att = this.beanAttributes.get(aAttribute.getName());
        if (att == null)
            throw new AttributeNotFoundException(aAttribute.getName() + " for bean " + this.beanLogKey);
        try
        {
            // The value is passed as the single argument and must fit the setter's parameter type.
            // Attributes with no setter, such as relations, fail here.
            att.getSetter().invoke(this.bean, aAttribute.getValue());
        }
        catch (Exception e)
        {
            throw new AttributeNotFoundException(aAttribute + " for bean " + this.beanLogKey);
        }
    }

    /**
     * @see javax.management.DynamicMBean#getAttributes(java.lang.String[])
     * @param attributes array of attribute names
     * @return attribute values
     */
    public AttributeList getAttributes(String[] attributes)
    {
        AttributeList result = new AttributeList();
        // Names that fail are left out, so the result can be shorter than the request and nothing
        // propagates.
        for (String name : attributes)
        {
            try
            {
                Object value = getAttribute(name);
                result.add(new Attribute(name, value));
            }
            catch (Exception ex)
            {
                // The failure goes only to standard error.
                ex.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * @see javax.management.DynamicMBean#setAttributes(javax.management.AttributeList)
     * @param aAttributes the attribute list
     * @return status of setting the attributes
     */
    public AttributeList setAttributes(AttributeList aAttributes)
    {
        AttributeList result = new AttributeList();
        for (Object uncastAttribute : aAttributes)
        {
            // This cast is outside the try, so an element that is not an Attribute ends the whole
            // call with ClassCastException.
            Attribute att = (Attribute) uncastAttribute;
            try
            {
                setAttribute(att);
                // Reports the value read back after the set, not the value that was sent.
                Attribute res = new Attribute(att.getName(), getAttribute(att.getName()));
                result.add(res);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Official method for invoking a jmx bean method.
     * 
     * @see javax.management.DynamicMBean#invoke(java.lang.String, java.lang.Object[], java.lang.String[])
     */
    public Object invoke(String aOperationName, Object[] aParams, String[] aSignature) throws MBeanException, 
        ReflectionException
    {
        // An unknown operation gives null here, and getMethodByName then rejects it.
        String methodName = this.operationMapping.get(aOperationName);
        try
        {
            Method method = getMethodByName(aOperationName, aParams, aSignature, methodName);
            // Every failure becomes a ReflectionException: an unknown name, a signature mismatch,
            // or an exception thrown by the method.
            return method.invoke(this.bean, aParams);
        }
        catch (Exception ex)
        {
            throw new ReflectionException(ex, "Can't convert signature for operation "+aOperationName);
        }
    }

    private Method getMethodByName(String aOperationName, Object[] aParams, String[] aSignature, String methodName) 
        throws ReflectionException, MBeanException
    {
        if (methodName != null)
        {
            // Searches public methods, inherited ones included; overloads are told apart by
            // signature, and the first match wins.
            for (Method method : this.bean.getClass().getMethods())
            {
                if (method.getName().equals(methodName) && signatureMatches(aSignature, method))
                {
                    return method;
                }
            }
        }
        throw new MBeanException(
            new IllegalArgumentException("Operation not found: " + aOperationName + "(" + aSignature + ")")
        );
    }

    private boolean signatureMatches(String[] aSignature, Method aMethod)
    {
        // A null signature passes this check. It then matches only a method with no parameters,
        // because the indexing below throws otherwise.
        if ((aSignature != null) && (aMethod.getParameterTypes().length != aSignature.length))
        {
            return false;
        }
        
        int i = 0;
        for (Class<?> clazz : aMethod.getParameterTypes())
        {
            // Compares Class.getName forms, such as "int", "java.lang.String", or "[I" for int[].
            if (!clazz.getName().equals(aSignature[i++]))
            {
                return false;
            }
        }
        return true;
    }

    private List<MBeanOperationInfo> getBeanOperationInfos(Object bean)
    {
        List<MBeanOperationInfo> operations = new ArrayList<MBeanOperationInfo>();

        // looping through the methods in search of the annotated ones
        Map<Method, JMXBeanOperation> methodAnnotationPairs = getAnnotatedMethods(bean);

        // HashMap order, so operations do not appear in source order.
        for (Map.Entry<Method, JMXBeanOperation> methodAnnotationPair : methodAnnotationPairs.entrySet())
        {
            Method method = methodAnnotationPair.getKey();
            JMXBeanOperation annotation = methodAnnotationPair.getValue();

            MBeanOperationInfo info = new MBeanOperationInfo(
                resolveName(methodAnnotationPair),
                annotation.description(),
                getParameterInfos(method),
                method.getReturnType().getName(),
                getImpact(annotation)
            );

            // mapping the internal jmx token to the method name
            this.operationMapping.put(resolveName(methodAnnotationPair), method.getName());
            // Annotated overloads of one method each get an info entry but share one mapping, and
            // invoke picks among them by signature.
            operations.add(info);
        }
        return operations;
    }

    private MBeanParameterInfo[] getParameterInfos(Method aMethod)
    {
        ArrayList<MBeanParameterInfo> pInfos = new ArrayList<MBeanParameterInfo>();
        // Positions are 1-based, which gives the default names param1, param2 and so on.
        int counter = 0;
        for (Class<?> clazz : aMethod.getParameterTypes())
        {
            MBeanParameterInfo pInfo = createMBeanParameterInfo(aMethod.getParameterAnnotations(), clazz, ++counter);
            pInfos.add(pInfo);
        }

        return pInfos.toArray(new MBeanParameterInfo[0]);
    }

    private String resolveName(Map.Entry<Method, JMXBeanOperation> aMethodAnnotationPair)
    {
        JMXBeanOperation annotation = aMethodAnnotationPair.getValue();
        Method method = aMethodAnnotationPair.getKey();
        // An empty annotation name falls back to the Java method name.
        return annotation.name().equals("") ? method.getName() : annotation.name();
    }

    private Map<Method, JMXBeanOperation> getAnnotatedMethods(Object bean)
    {
        Map<Method, JMXBeanOperation> operationMethodsMap = new HashMap<Method, JMXBeanOperation>();
        Class<?> beanClass = bean.getClass();
        for (Method method : beanClass.getMethods())
        {
            JMXBeanOperation jmxBeanOperation = method.getAnnotation(JMXBeanOperation.class);
            if (jmxBeanOperation != null)
            {
                operationMethodsMap.put(method, jmxBeanOperation);
            }
        }
        return operationMethodsMap;
    }

    private int getImpact(JMXBeanOperation aJMXBeanOperation)
    {
        int impact = MBeanOperationInfo.UNKNOWN;
        switch (aJMXBeanOperation.impactType())
        {
        case INFO:
            impact = MBeanOperationInfo.INFO;
            break;
        case ACTION:
            impact = MBeanOperationInfo.ACTION;
            break;
        case ACTION_INFO:
            impact = MBeanOperationInfo.ACTION_INFO;
            break;
        default:
            break;
        }
        return impact;
    }

    private MBeanParameterInfo createMBeanParameterInfo(Annotation[][] paramAnnotations, Class<?> clazz, int counter)
    {
        // The default name uses the 1-based position, so the second parameter is "param2".
        String paramName = "param" + counter;
        String paramType = clazz.getName();
        String paramDescription = "";

        // counter - 1 turns the position back into the 0-based index of the per-parameter
        // annotation array.
        if (paramAnnotations[counter - 1].length > 0)
        {
            for (Annotation annotation : paramAnnotations[counter - 1])
            {
                if (annotation instanceof JMXBeanParameter)
                {
                    JMXBeanParameter jmxBeanParameter = (JMXBeanParameter) annotation;
                    paramDescription = jmxBeanParameter.description();
                    // An empty annotation name keeps the default. The description is always taken
                    // from the annotation, even when it is empty.
                    paramName = !"".equals(jmxBeanParameter.name()) ? jmxBeanParameter.name() : paramName;
                }
            }
        }

        return new MBeanParameterInfo(paramName, paramType, paramDescription);
    }

    private List<MBeanAttributeInfo> getBeanAttributeInfos(Object bean) throws IntrospectionException
    {
        Class<?> beanClass = bean.getClass();
        // Every public method is offered, but only those annotated with @JMXBeanAttribute are
        // kept.
        for (Method method : beanClass.getMethods())
        {
            MethodHolder methodHolder = new MethodHolder(method);
            methodHolder.addSelfToMap(beanAttributes);
        }
        List<MBeanAttributeInfo> attributes = new ArrayList<MBeanAttributeInfo>();

        for (Map.Entry<String, MBeanAttribute> entry : beanAttributes.entrySet())
        {
            // This constructor takes the type and read/write flags from the getter and setter. It
            // throws IntrospectionException if their types disagree.
            MBeanAttributeInfo info = new MBeanAttributeInfo(entry.getKey(), 
                entry.getValue().getDescription(), entry.getValue().getGetter(), entry.getValue().getSetter());
            attributes.add(info);
        }

        return attributes;
    }

    static String getJMXBeanKey(Object object) throws Exception {
    	
        // The first annotated public method found is invoked with no arguments. String.valueOf
        // turns a null result into "null".
        for (Method method : object.getClass().getMethods())
        {
            if (method.isAnnotationPresent(JMXBeanKey.class))
            {
                return String.valueOf(method.invoke(object));
            }
        }
        throw new Exception("Annotated @JMXBeanKey method much be present, it should return the bean name as a String. Object: "+ object);
    }
    
    /**
     * An inner class, so it can reach the wrapper's beanAttributes.
     */
    class MethodHolder
    {
        Method method;
        private JMXBeanAttribute annotation;

        public MethodHolder(Method method)
        {
            this.method = method;
            this.annotation = method.getAnnotation(JMXBeanAttribute.class);
        }

        private boolean isGetter()
        {
            // Checks the name prefix only; parameter count and return type are not examined.
            return method.getName().startsWith("get") || method.getName().startsWith("is");
        }

        private boolean isSetter()
        {
            return method.getName().startsWith("set");
        }

        private boolean isValidAttribute()
        {
            return isGetter() || isSetter();
        }

        private boolean noNameAttributeProvidedWithAnnotation()
        {
            // Called only after addSelfToMap has checked that the annotation is non-null.
            return annotation.name().length() == 0;
        }

        /**
         * Resolved the getter/setter name
         * 
         * e.g getMyAttribute or isMyAttribute to myAttribute public void
         * setMyAttribute(String attName) to myAttribute
         * @return name used for setting/ getting the attribute    
         */
        public String getResolvedName()
        {
            if (noNameAttributeProvidedWithAnnotation())
            {
                if (method.getName().startsWith("set") || method.getName().startsWith("get"))
                {
                    return chopMethodName(3);
                }
                else
                {
                    return chopMethodName(2);
                }
            }
            else
            {
                return annotation.name();
            }
        }

        private String chopMethodName(int startIndex)
        {
            String name = method.getName().substring(startIndex);
            // Lowercases only the first character, so getURL becomes uRL and isReady becomes
            // ready.
            name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
            return name;
        }

        private MBeanAttributeImpl asBeanAttribute()
        {
            // Starts with no methods and an empty description, so this method fills them in.
            MBeanAttributeImpl beanAttributeImpl = new MBeanAttributeImpl(null, null, "");
            updateExistingBeanAttribute(beanAttributeImpl);
            return beanAttributeImpl;
        }

        private void updateExistingBeanAttribute(MBeanAttribute aExistingMbeanAtt)
        {
            if (isValidAttribute())
            {
                // A get or is prefix marks a getter; anything else that passed isValidAttribute is
                // a setter.
                if (isGetter())
                {
                    aExistingMbeanAtt.setGetter(method);
                }
                else
                {
                    aExistingMbeanAtt.setSetter(method);
                }
                // The first non-empty description wins, and a later getter or setter cannot
                // replace it.
                if ("".equals(aExistingMbeanAtt.getDescription()))
                {
                    aExistingMbeanAtt.setDescription(annotation.description());
                }
            }
        }

        public void addSelfToMap(Map<String, MBeanAttribute> attributes)
        {
            // Only annotated methods become attributes, so a getter and setter pair only when both
            // are annotated with the same resolved name.
            if (annotation == null)
                return;

            // This reads and writes the wrapper's own map; the only caller passes that same map.
            MBeanAttribute att = JMXBeanWrapper.this.beanAttributes.get(getResolvedName());
            if (att == null)
            {
                if (isValidAttribute())
                {
                    JMXBeanWrapper.this.beanAttributes.put(getResolvedName(), asBeanAttribute());
                }
            }
            else
            {
                // Merges the second method into the entry made by the first, so one name holds
                // both getter and setter.
                updateExistingBeanAttribute(att);
            }

        }
    }

    synchronized Map<String, MBeanAttribute> getBeanAttributes()
    {
        return beanAttributes;
    }

    /**
     * The MBeanInfo computed for the POJO
     * @return MBeanInfo
     */
    public synchronized MBeanInfo getMBeanInfo()
    {
        // A snapshot that addRelationshipAttribute replaces rather than changes.
        return beanInfo;
    }

    /**
     * @return POJO behind this MBean
     */
    public Object getInnerObject()
    {
        return bean;
    }

    @Override
    public String toString()
    {
        return bean.toString() + ":" + beanInfo.toString();
    }
}
