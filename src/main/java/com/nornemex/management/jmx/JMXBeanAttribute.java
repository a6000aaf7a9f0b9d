package com.nornemex.management.jmx;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation on methods to set/get attributes of a JMXBean
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface JMXBeanAttribute {
	/**
	 * The name of the attribute field
	 */
	String name() default "";
	/**
	 * The description for the attribute, for the JMX console
	 */
	String description() default "";

}
