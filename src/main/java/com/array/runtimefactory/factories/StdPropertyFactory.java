package com.array.runtimefactory.factories;

import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.models.base.Properties;
import com.array.runtimefactory.IPropertyFactory;
import com.array.runtimefactory.RuntimeFactory;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
  * Simple implementation of {@link com.array.runtimefactory.IPropertyFactory}. Loads
  * properties either from a source file, or from included property factories.
 *
 *
 */
public class StdPropertyFactory implements IPropertyFactory
{

/**
 *
 * Id of this property factory.
 */
String m_sId;


/**
 * DOM attributes of this property factory.
 */
NamedNodeMap m_Attrs;


/**
 * Nested property factories.
 */
IPropertyFactory[] m_Children;


/**
 * The factory that loaded this property factory.
 */
RuntimeFactory m_Factory;


private String[] m_Locales;
private Hashtable m_LocaleProperties = new Hashtable();
private IProperties m_NonLocaleProperties;
private boolean m_bIsLoaded;



/**
 * Constructor.
 *
 * @param id Id of the property factory within the file.
 * @param rf The runtime factory that loaded this property factory.
 * @param attrs Attributes of the property factory.
 * @param childprops Nested property factories.
 */
public StdPropertyFactory(String id, RuntimeFactory rf, NamedNodeMap attrs, IPropertyFactory[] childprops)
{
  m_sId = id;
  m_Factory = rf;
  m_Attrs = attrs;
  m_Children = childprops;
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
 * Gets the locales for which properties exist.
 *
 * @param model Model to load properties for.
 * @return An array of locale names (empty if there are no locale entries).
 */
public String[] getLocales(IModel model)
{
   loadProperties(model);
   return m_Locales;
}


/**
 * Obtains the properties based on the source declaration.
 *
 * @param model Model to load properties for.
 * @return A set of properties.
 */
public IProperties getProperties(IModel model)
{
   loadProperties(model);
   return new ShadowProperties(model, m_NonLocaleProperties);
}


/**
 * Gets locale-specific properties.
 *
 * @param model Model to obtain properties for.
 * @param locale Locale to get properties for.
 * @return The properties, or null if none exist for the locale.
 */
public IProperties getProperties(IModel model, String locale)
{
   if (locale == null)
   {
      return getProperties(model);
   }
   loadProperties(model);
   IProperties props = (IProperties)m_LocaleProperties.get(locale);
   if (props == null)
   {
      return null;
   }
   return new ShadowProperties(model, props);
}



private void loadProperties(IModel model)
{
  // Loading happens once. The model passed on later calls is ignored, and the cached collections
  // built for the first model are kept.
  if (m_bIsLoaded)
  {
    return;
  }
  
  // Do we need to load a source?
  String sSrcName = getAttribute("src");
  if (sSrcName != null)
  {
     // Load from source
     try
    {
      // A source with a "locale" attribute is filed only under that locale, and the non-locale set
      // then starts empty.
      IProperties props = new ShadowProperties(model, m_Factory.getFile(sSrcName));
       String sLocale = getAttribute("locale");

       if (sLocale == null)
      {
        m_NonLocaleProperties = props;
      }
      else
       {
        addLocaleProperties(sLocale, props);
      }
     }
    catch (Exception ex) 
    {
      ex.printStackTrace();
      // Any load failure is rethrown unchecked, and m_bIsLoaded stays false, so the next call
      // tries again.
      throw new RuntimeException("Failed to load properties from source "+ sSrcName + ": " + ex);
    }    
  }

  if (m_NonLocaleProperties == null)
  {
    m_NonLocaleProperties = new Properties(model);
  }

  // Add the collections of nested factories
  for (int i=0; i<m_Children.length; i++)
  {
    // Children are merged in array order. A later child overwrites keys of an earlier one and of
    // the source.
    append(m_NonLocaleProperties, m_Children[i].getProperties(model));
    String[] locales = m_Children[i].getLocales(model);
    // Each child's locale sets are merged into the locale set of the same name here.
    for (int l=0; l<locales.length; l++)
    {
      IProperties lp = m_Children[i].getProperties(model, locales[l]);
      if (lp != null)
      {
        addLocaleProperties(locales[l], lp);
      }
    }
  }

  // Create local locale list
  m_Locales = new String[m_LocaleProperties.size()];
  Enumeration keys = m_LocaleProperties.keys();
  int l = 0;
  while (keys.hasMoreElements())
  {
    m_Locales[l++] = (String)keys.nextElement();
  }

  // Remember we loaded this
  m_bIsLoaded = true;
}

 

private void addLocaleProperties(String sLocale, IProperties props)
{
  // The first collection registered for a locale is stored by reference, and later ones are
  // appended into it.
  Properties propcollection = (Properties)m_LocaleProperties.get(sLocale);
  if (propcollection == null)
  {
    m_LocaleProperties.put(sLocale, props);
  }
  else
  {
    append(propcollection, props);
  }
}


private void append(IProperties collection, IProperties other)
{
  // Keys are copied by index, so for a ShadowProperties the shadowed keys are copied too, with
  // values resolved through the fallback.
  int cnt = other.getKeyCount();
  for (int k=0; k<cnt; k++)
  {
    String key = other.getKey(k);
    collection.setProperty(key, other.getProperty(key)); 
  }
}

}
