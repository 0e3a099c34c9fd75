/*
 * Marks a field as an SDK constant of a given kind. Because retention is SOURCE, the marker is
 * dropped at compile time and has no effect at run time.
 */
package com.cyraria.andriod.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD})
public @interface SdkConstant {
  SdkConstantType value();

  public static enum SdkConstantType {
    ACTIVITY_INTENT_ACTION,
    BROADCAST_INTENT_ACTION,
    SERVICE_ACTION,
    INTENT_CATEGORY,
    FEATURE;
  }
}
