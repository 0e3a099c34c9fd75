/*
 * Empty JAXB-bound class; it marshals to a bare userMedal element with no children.
 */
package com.cyraria.openfire.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="userMedal")
public class UserMedal {
}
