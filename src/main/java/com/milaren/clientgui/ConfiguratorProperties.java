/*
 * Holds the build-info folder names and a main method for inspecting the runtime. It prints the OS
 * and Java banners, the Java home and class path, then every system property numbered from zero.
 */
package com.milaren.clientgui;

import java.util.Map.Entry;

public class ConfiguratorProperties{
    public static final String BUILD_INFO_FOLDER="configurator";
    /**
     * Concatenation gives "configuratorAssembly-version".
     */
    public static final String ASSEMBLY_FOLDER=BUILD_INFO_FOLDER+"Assembly-version";
    
    public static void main(String[] args) {
        System.out.println(Configurator.getOSBanner());
        System.out.println(Configurator.getJavaBanner());
        System.out.println("Java runtime details. Homepath="+System.getProperty("java.home"));
        System.out.println("Java runtime details. Classpath="+System.getProperty("java.class.path"));
        
        // Post-increment makes the first property print as #0.
        int i=0;
        for (@SuppressWarnings("rawtypes") 
        	Entry prop: System.getProperties().entrySet()) {
        		System.out.println("Property #"+(i++)+" : "+prop);
        }	
    }    
}
