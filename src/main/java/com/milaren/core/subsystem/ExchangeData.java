package com.milaren.core.subsystem;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to store the data exchanged with a subsystem: its signature and its environment.
 */
@XmlRootElement(name = ExchangeData.TAG_SUBSYSTEMEXCHANGE)
@XmlAccessorType(XmlAccessType.FIELD)
public class ExchangeData {


    private static final Logger logger = LoggerFactory.getLogger(ExchangeData.class);

    public static final String TAG_SIGNATURE = "signature";
    public static final String TAG_ENVIRONMENT = "environment";
    public static final String TAG_SUBSYSTEMEXCHANGE = "subsystemexchange";

    /**
     * The signature entries are wrapped in a "signature" element, each entry bound through its own
     * root element name.
     */
    @XmlElementWrapper(name = TAG_SIGNATURE)
    @XmlElementRef
    private Collection<SignatureParameter> signature;

    @XmlElement(name = TAG_ENVIRONMENT)
    private EnvironmentParameter environment;

    /**
     * No-arg constructor
     */
    public ExchangeData() {

    }

    /**
     * 
     * @param signature
     *            the Variables used for generating a signature
     * @param environment
     *            the clip describing the subSystemComponent that will be used as an environment
     */
    public ExchangeData(Collection<SignatureParameter> signature, EnvironmentParameter environment) {
        // A null signature is replaced with an empty list so getSignature never returns null for
        // objects built here.
        if (signature != null) {
            this.signature = signature;
        } else {
            logger.error("Signature was null. Setting empty signature.");
            this.signature = new ArrayList<>();
        }

        if (environment != null) {
            this.environment = environment;
        } else {
            // A null environment becomes an empty parameter whose clip is null.
            this.environment = new EnvironmentParameter();
        }
    }

    /**
     * @return the signature
     */
    public Collection<SignatureParameter> getSignature() {
        return signature;
    }

    /**
     * @return the environment
     */
    public EnvironmentParameter getEnvironment() {
        return environment;
    }
}
