package com.nornemex.management.jmx;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation on business beans, providing meta data about the given class and
 * methods annotated with @JMXBeanOperation
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface JMXBean {
	
	/**
	 * The description of the bean - provided via JMX and will be exposed to SNMP
	 * as part of static meta data
	 */
	public String description() default "";
	/**
	 * The name of the bean, defaults to the classname, provided via JMX and
	 * will be exposed to SNMP as part of static metadata
	 */
	public String className() default "";

}
