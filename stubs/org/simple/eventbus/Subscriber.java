/*
 * Stand-in for the outside library class org.simple.eventbus.Subscriber (AndroidEventBus):
 * marks a one-argument method that receives the events posted with the same tag.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
	String tag() default "";
}
