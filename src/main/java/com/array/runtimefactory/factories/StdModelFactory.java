package com.array.runtimefactory.factories;

import com.array.runtime.IModel;
import com.array.runtime.models.link.LinkModel;
import com.array.runtimefactory.IModelFactory;
import com.array.runtimefactory.IPropertyFactory;
import com.array.runtimefactory.RuntimeFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
  * Simple implementation of {@link com.array.runtimefactory.IModelFactory}. Loads
  * models either from a source file, or from included models. The implementation simply
  * links these models together, I.e. the given sub-models don't have any relation
  * with each other.
 * 
 * 
 */
public class StdModelFactory implements IModelFactory
{
   /**
    * 
    * Id of this model.
    */
   String m_sId;    
   
   
   /**
    * DOM attributes of this model.
    */
   NamedNodeMap m_Attrs;
    
      
   /**
    * Nested models.
    */
   IModelFactory[] m_Children;
    
   
   /**
    * The factory that loaded this model.
    */
   RuntimeFactory m_Factory;
   
   
   /**
    * Created model instance (cached).
    */
   private IModel m_Model;
   
   
   /**
    * Constructor.
    *
    * @param sId Id of the model within the file.
    * @param rf The runtime factory that loaded this model.
    * @param attrs Attributes of the model.
    * @param childmodels Nested models.
    */
   public StdModelFactory(String sId, RuntimeFactory rf, NamedNodeMap attrs, IModelFactory[] childmodels)
   {
      m_sId = sId;
      m_Attrs = attrs;
      m_Children = childmodels;
      m_Factory = rf;      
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
    * Returns the identifier associated with this model.
    *
    * @return The id.
    */
   public String getId()
   {
      return m_sId;
   }
 
 
   /**
    * Actually loads the model (once; later calls return the cached instance).
    *
    * @return A reference to the loaded model.
    */
   public IModel getModel()
   {
      // The model is built once and cached, so every engine sharing this factory operates on the
      // same instance.
      if (m_Model == null)
      {     
         String src = getAttribute("src");
         int child = 0;
         IModel m1;
         if (src == null)
         {
            if ((m_Children==null) || (m_Children.length == 0))
            {
               throw new RuntimeException("No 'src' specified, and no nested models included for model '" + m_sId + "'!");
            }
            // Without "src", the first child becomes the base model and the loop starts at the
            // second child.
            m1 = m_Children[child++].getModel();
         }
         else
         {     
            m1 = m_Factory.getFileAsModel(src);
         }
         // With "src" set, m_Children must not be null, or this loop throws NullPointerException.
         // Each further child is linked onto the chain, so with a source and two children the
         // result is Link(Link(src, c0), c1).
         for (; child < m_Children.length; child++)
         {
            IModel m2 = m_Children[child].getModel();
            m1 = new LinkModel(m1, m2);
         }
         String attributeid = getAttribute("properties");
         if (attributeid != null)
         {
            IPropertyFactory propfac = m_Factory.getPropertyFactory(attributeid);
            if (propfac != null)
            {
               // Only the non-locale properties of the factory are attached to the model.
               m1.setProperties(propfac.getProperties(m1));
            }
         }
         m_Model = m1;
      }
      return m_Model;
   }


   /**
    * Obtain nested models (see {@link #getNestedModelFactory} for details).
    *
    * @return An array of nested models.
    */
   public IModelFactory[] getNestedModelFactories()
   {
      return m_Children;
   }


   /**
    * Gets a nested model factory.
    *
    * @param id Id of the factory.
    * @return The model factory, or null if no nested factory with given id exists.
    */
   public IModelFactory getNestedModelFactory(String id)
   {
      for (int i=0; i<m_Children.length; i++)
      {
         if (m_Children[i].getId().equals(id))
         {
            return m_Children[i];
         }
      }
      return null;
   }

}
