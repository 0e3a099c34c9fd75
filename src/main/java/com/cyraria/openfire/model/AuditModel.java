/*
 * Declares an empty class with no fields, methods or annotations.
 */
package com.cyraria.openfire.model;

public class AuditModel {

}
