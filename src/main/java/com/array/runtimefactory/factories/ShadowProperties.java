package com.array.runtimefactory.factories;

import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.models.base.Properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;

/**
  * A shadowed set of properties. One properties collection may shadow another,
  * ie to allow default (=shadowed) values, that can be
  * selectively overwritten by the 'shadowing' collection.
  *
*/
public class ShadowProperties  extends Properties
{

/**
 *
 * Shadowed properties.
 */
IProperties				m_StaticProps;

/**
 *
 * Constructor.
 */
public ShadowProperties(IModel modModel, InputStream in) throws IOException
{
  // This constructor leaves m_StaticProps null, so every method behaves like plain Properties.
  super(modModel, in);
}


/**
 * Constructor.
 *
 * @param modModel  The model.
 * @param staticproperties Static (=shared) properties.
 */
public ShadowProperties(IModel modModel, IProperties staticproperties)
{
  super(modModel);
  m_StaticProps = staticproperties;
}


/**
 * Gets the property name for a given index.
 *
 *@param  iKeyIndex  The key index. Must be between 0 and {@link #getKeyCount} -1.
 *@return            The property name.
 */
public String getKey(int iKeyIndex)
{
  int sharedkeys = 0;
  if (m_StaticProps != null)
  {
    sharedkeys = m_StaticProps.getKeyCount();
    // Indices below the shadowed count map to the shadowed keys, so shadowed keys come first and
    // local keys follow. With 3 shadowed keys, index 4 reads local key 1.
    if (iKeyIndex < sharedkeys)
    {
      return m_StaticProps.getKey(iKeyIndex);
    }
  }
  return super.getKey(iKeyIndex-sharedkeys);
}


/**
 *
 * Gets the number of actual properties.
 *
 *@return    The property count.
 */
public int getKeyCount()
{
  int localkeys = super.getKeyCount();
  int sharedkeys = 0;
  if (m_StaticProps != null)
  {
    sharedkeys = m_StaticProps.getKeyCount();
  }
  // A name set in both collections is counted twice here, so this count can exceed the length of
  // getPropertyNames().
  return localkeys + sharedkeys;
}


/**
 * Gets the value of a certain property, falling back to the shadowed properties.
 *
 *@param  sProperty  The name of the property to retrieve.
 *@return            The property value.
 */
public String getProperty(String sProperty)
{
  String val = super.getProperty(sProperty);
  // A local value wins. The shadowed value is used only when the local lookup yields null.
  if ((val == null) && (m_StaticProps != null))
  {
    val = m_StaticProps.getProperty(sProperty);
  }
  return val;
}


/**
 * Gets the list of property names.
 *
 *@return   An array of property names.
 */
public String[] getPropertyNames()
{
  // The set removes names present in both collections, and the order of the resulting array is not
  // defined.
  HashSet all = new HashSet();
  Collections.addAll(all, super.getPropertyNames());
  if (m_StaticProps != null)
  {
        Collections.addAll(all, m_StaticProps.getPropertyNames());
  }
    return (String[])all.toArray(new String[all.size()]);
}

}
