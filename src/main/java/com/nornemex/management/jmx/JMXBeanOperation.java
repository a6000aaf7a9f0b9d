package com.nornemex.management.jmx;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation applied to a method in the bean that is to be exposed to the JMX
 * interface as an operation
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface JMXBeanOperation {
	/**
	 * Type to describe how the operation affects the resource
	 */
	enum IMPACT_TYPES {
		/**
		 * Keep this order: JMXBeanWrapper.getImpact maps these to 0 to 3, the same values as the
		 * INFO, ACTION, ACTION_INFO and UNKNOWN constants of MBeanOperationInfo.
		 */
		INFO, ACTION, ACTION_INFO, UNKNOWN
	}

	/**
	 * The name that the bean will be known by on the JMX interface (if empty
	 * uses the java method name)
	 */
	public String name() default "";

	/**
	 * The description of what the method does.
	 */
	public String description() default "";

	/**
	 * The impact of calling the method.
	 */
	public IMPACT_TYPES impactType() default IMPACT_TYPES.UNKNOWN;

}
