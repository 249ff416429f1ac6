package com.array.runtimefactory.factories;

import com.array.runtime.IEngine;
import com.array.runtime.IProperties;
import com.array.runtime.engines.base.BaseEngine;
import com.array.runtime.engines.dynamic.DynamicEngine;
import com.array.runtime.engines.extension.ExtensionEngine;
import com.array.runtime.engines.server.ServerEngine;
import com.array.runtime.engines.submodel.SubModelEngine;
import com.array.runtimefactory.IEngineFactory;
import com.array.runtimefactory.IModelFactory;
import com.array.runtimefactory.IPropertyFactory;
import com.array.runtimefactory.RuntimeFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
  * Simple implementation of {@link com.array.runtimefactory.IEngineFactory}. Creates
  * various types of engines, selected by the "class" attribute.
 *
 *
 */
public class StdEngineFactory implements IEngineFactory
{
	
/**
 *
 * Id of this engine.
 */	
String m_sId;


/**
 * DOM attributes of this engine.
 */
NamedNodeMap m_Attrs;


/**
 * Nested engines.
 */
IEngineFactory[] m_Children;


/**
 * The factory that loaded this engine.
 */
RuntimeFactory m_Factory;


/**
 * Constructor.
 *
 * @param sId Id of the engine within the file.
 * @param rf The runtime factory that loaded this engine.
 * @param attrs Attributes of the engine.
 * @param childengines Nested engines.
 */
public StdEngineFactory(String sId, RuntimeFactory rf, NamedNodeMap attrs, IEngineFactory[] childengines)
{
	m_sId = sId;
	m_Attrs = attrs;
	m_Children = childengines;
	m_Factory = rf;
}


/**
 * Creates a native engine.
 *
 * @param loc The locale for this engine, used to select locale-specific properties.
 * @return The native engine instance.
 */
public IEngine createEngine(String loc)
{
	IEngine e;
   IModelFactory mf = getModelFactory();
   String attributeid = null;
   if (mf != null)
   {
     attributeid = mf.getAttribute("properties");
   }
   
   Node cls = m_Attrs.getNamedItem("class");
   // The class attribute is matched by exact string. Any other or missing value falls through to
   // BaseEngine.
   if ((cls != null) && cls.getNodeValue().equals("com.array.runtime.engines.server.ServerEngine"))
   {
     // Server and extension engines wrap the first nested engine, so at least one child factory
     // must be configured.
     e = new ServerEngine(m_Children[0].createEngine(loc));
   }
   else if ((cls != null) && cls.getNodeValue().equals("com.array.runtime.engines.extension.ExtensionEngine"))
   {
     e = new ExtensionEngine(m_Children[0].createEngine(loc));
     Node ext = m_Attrs.getNamedItem("extensions");
     if (ext != null)
     {
       ((ExtensionEngine)e).enableExtension(Integer.parseInt(ext.getNodeValue()));
     }
   }
	else if ((cls != null) && cls.getNodeValue().equals("com.array.runtime.engines.submodel.SubModelEngine"))
   {
     e = new SubModelEngine(m_Factory, getAttribute("model"), loc);
   }
	else if ((cls != null) && cls.getNodeValue().equals("com.array.runtime.engines.dynamic.DynamicEngine"))
   {
     e = new DynamicEngine(m_Factory, getAttribute("model"));
   }
   else
   {
     // With no "model" attribute, mf is null and this line throws NullPointerException, so the
     // default engine needs a model.
     e = new BaseEngine(mf.getModel());
   }
   if (attributeid != null)
   {
     IPropertyFactory propfac = m_Factory.getPropertyFactory(attributeid);
     if (propfac != null)
     {
       // Locale-specific properties are tried first. The non-locale set is used when the locale
       // has no entry or loc is null.
       IProperties props = propfac.getProperties(e.getModel(), loc);
       if (props == null)
       {
         props = propfac.getProperties(e.getModel());
       }
       if (props != null)
       {
         // The wrapper gives the engine its own local layer over the factory's properties, so
         // setProperty on the engine leaves the shared set unchanged.
         e.setProperties(new ShadowProperties(e.getModel(), props));
       }
     }
   } 
   else if (mf != null)
   {
     // Without a "properties" attribute, the engine shadows the model's own properties.
     e.setProperties(new ShadowProperties(mf.getModel(), mf.getModel().getProperties()));
   }
   return e;
}


/**
 * Obtains the value of an attribute. 
 *
 * @param attr The attribute to obtain.
 * @return The attribute value, or null if it does not exist.
 */
public String getAttribute(String attr)
{
  Node n = m_Attrs.getNamedItem(attr);
  return (n == null) ? null : n.getNodeValue();
}


/**
 * Obtains the id of this factory within the file.
 *
 * @return The Id.
 */
public String getId()
{
   return m_sId;
}


/**
 * Obtains the model factory that will produce the model that the engine operates.
 *
 * @return The model factory, or null if no model is specified.
 */
public IModelFactory getModelFactory()
{
   String modelid = getAttribute("model");
   if (modelid == null)
   {
      return null;
   }
   IModelFactory mf = m_Factory.getModelFactory(modelid);
   if (mf == null)
   {
      // An id that is present but unresolved is a configuration error. Only a missing attribute
      // yields null.
      throw new RuntimeException("Model '" + modelid + "' does not exist!");
   }
   return mf;
}
 

/** 
 * Obtains engine factories nested within this one.
 *
 * @return An array of engine factories.
 */
public IEngineFactory[] getNestedEngineFactories()
{
	return m_Children;
}


/**
 * Obtains a nested engine by Id.
 *
 * @param id Id of the nested factory.
 * @return The nested engine factory, or null if none has the given id.
 */
public IEngineFactory getNestedEngineFactory(String id)
{
	for (int i=0; i<m_Children.length; i++)
	{
		// The first child with a matching id wins. A child with a null id throws
		// NullPointerException here.
		if (m_Children[i].getId().equals(id))
		{
			return m_Children[i];
		}
	}
	return null;
}

}
