package com.milaren.core.subsystem;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A class to store the environment parameters of a subsystem.
 */
@XmlRootElement(name = "eParam")
@XmlAccessorType(XmlAccessType.FIELD)
public class EnvironmentParameter {

    /**
     * Field access means JAXB binds this field directly; the no-arg constructor is needed for
     * unmarshalling.
     */
    private String clip;

    /**
     * No-arg Constructor
     */
    public EnvironmentParameter() {

    }

    public EnvironmentParameter(String clip) {
        this.clip = clip;
    }

    public String getClip() {
        return clip;
    }

}
