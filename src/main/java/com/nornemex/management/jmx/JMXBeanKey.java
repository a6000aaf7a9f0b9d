package com.nornemex.management.jmx;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation on method within a bean that is the key for the object.
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface JMXBeanKey {

}
