package com.nornemex.management.jmx;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation on method params in @JMXBeanOperation methods, providing meta data
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface JMXBeanParameter {
	/**
	 * The name given to the method parameter as viewed via the JMX interface
	 */
    String name() default "";
    
    /**
     * The description for the JMX attribute
     */
    String description() default "";
}
