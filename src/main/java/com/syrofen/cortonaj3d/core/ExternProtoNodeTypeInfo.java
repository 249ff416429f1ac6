/*
 * Represents a prototype whose implementation lives in external files. Until that implementation
 * arrives, createBody only records the instances, weakly so they can still be collected, and
 * starts one fetcher over the implementation URLs. The fetcher parses each downloaded file, picks
 * a prototype whose interface matches this type, and passes it to borrowImplementation. That call
 * switches the type to its resolved state and injects the body into each recorded instance still
 * alive, after which createBody defers to the inherited implementation.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.io.VrmlParser;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.engine.Log;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class ExternProtoNodeTypeInfo extends ProtoNodeTypeInfo {
  /**
   * Non-null means the implementation has not been borrowed yet; borrowImplementation sets it to
   * null for good.
   */
  private ArrayT<WeakReference<ProtoInstance>> m_instances
  = new ArrayT<WeakReference<ProtoInstance>>();
  private final ArrayT<String> m_url = new ArrayT<String>();
  private String m_baseUrl;
  private FetcherImpl m_fetcher;

  private class FetcherImpl extends Fetcher {
    private final Context m_context;

    FetcherImpl(Context context) {
      super(context.getTransport(), ExternProtoNodeTypeInfo.this.m_baseUrl);
      m_context = context;
      // Fetching starts from the constructor, using the base URL and URL list given to
      // setImplementationUrl.
      fetch(ExternProtoNodeTypeInfo.this.m_url);
    }

    @Override
    protected boolean willFetchData(String baseUrl, String url) {
      return true;
    }

    @Override
    protected void whenFetchComplete(int status) {
    }
    
    @Override
    protected boolean didFetchData(String url, InputStream data) {
      VrmlParser parser = new VrmlParser(m_context, url);
      ArrayT<Node> nodes      = new ArrayT<Node>();
      ProtosCollection protos = new ProtosCollection();
      try {
        parser.read(data, url, nodes, protos);
      } catch (Exception ex) {
        Log.warn("An error has occurred while parsing file with external prototype definitions.", ex);
        return false;
      }

      HashMap<FieldEntry, FieldEntry> fieldMap = new HashMap<FieldEntry, FieldEntry>();
      ProtoNodeTypeInfo bearer = null;

      // two attempts: first try with specified name
      try {
        // The URL fragment, when present, names the wanted prototype in the file; it is kept only
        // if its interface maps onto this type's fields, which fills fieldMap.
        String typeName = Transport.toUrl(url).getRef();
        if(typeName != null) {
          bearer = protos.getItem(typeName);
          if(bearer != null && !matchInterface(bearer, fieldMap))
            bearer = null;
        }
      } catch (Exception ex) {
      }

      if(bearer == null)  //try to match interface of prototypes defined in file with local type
        bearer = protos.matchInterface(ExternProtoNodeTypeInfo.this, fieldMap); 

      if(bearer == null)
        return false;

      try {
        borrowImplementation(bearer, fieldMap);
        return true;
      } catch (Exception ex) {
        Log.warn("An error has occurred while applying external prototype definitions.", ex);
      }

      return false;
    }
  }

  public ExternProtoNodeTypeInfo(String typeName) {
    super(typeName);
  }

  @Override
  public void createBody(ProtoInstance forNode) {
    if(m_instances != null) {
      // Proxy instances are not recorded, so they receive no injected implementation later.
      if(!forNode.isProxy())
        m_instances.add(new WeakReference<ProtoInstance>(forNode));
      try {
        // Only one fetcher is made; if its constructor throws, m_fetcher stays null and the next
        // instance tries again.
        if(m_fetcher == null)
          m_fetcher = new FetcherImpl(forNode.getContext());
      } catch (Exception ex) {
      }
    } else
      super.createBody(forNode);
  }

  @Override
  public void borrowImplementation(ProtoNodeTypeInfo bearer, HashMap<FieldEntry, FieldEntry> fieldMap) {
    super.borrowImplementation(bearer, fieldMap);
    if(m_instances != null) {
      ArrayT<WeakReference<ProtoInstance>> instances = m_instances;
      // Cleared before injecting because injectImplementation ends in createBody, which must now
      // take the inherited path instead of recording the instance again.
      m_instances = null;
      m_fetcher = null;

      int count = instances.size();
      for(int i = 0; i < count; i++) {
        ProtoInstance pi = instances.getAt(i).get();
        if(pi != null) {
          Context context = pi.getContext();
          try {
            // Each instance is updated with events disabled inside a dirty scope, and both are
            // restored in finally even if injection throws.
            context.disableEvents();
            context.enterDirtyScope();
            injectImplementation(pi);
            pi.getContext().getScene().invalidateGraph();
          } finally {
            context.exitDirtyScope();
            context.enableEvents();
          }
        }
      }
    }
  }

  private void injectImplementation(ProtoInstance instance) {
    Field[] fields = instance.getExtraFields();
    int fieldCount = fields != null ? fields.length : 0;
    int count = getExtraFieldCount();

    // Instances made before the interface was known may hold fewer extra fields than the type
    // declares; the missing ones are copies of the declared defaults. Extra field i maps to type
    // field i + getFixedFieldCount(), so with 3 fixed fields extra field 0 is field 3.
    if(fieldCount < count) {
      Field[] newFields = new Field[count];

      if(fieldCount > 0)
        System.arraycopy(fields, 0, newFields, 0, fieldCount);
      fields = newFields;
      int offset = getFixedFieldCount();
      for(int i = fieldCount; i < count; i++) {
        fields[i] = makeCopy(getField(i + offset).defaultValue);
        fields[i].setContainer(instance);
      }

      instance.attachExtraFields(fields);
    }

    if(fields != null) {
      for(int i = 0; i < fields.length; i++) {
        Field f = fields[i];
        // Fields whose value was never read get the declared initial value, when there is one.
        if(!f.isValueRead()) {
          FieldEntry fi = getField(i + getFixedFieldCount());
          if(fi.hasInitialValue())
            fields[i].assign(fi.defaultValue);
        }
      }

      //assign default values to user defined fields
      fields = extend(fields, instance);
      instance.attachExtraFields(fields);
    }

    createBody(instance);
  }

  public void setImplementationUrl(String baseUrl, ArrayT<String> url) {
    m_baseUrl = baseUrl;
    m_url.assign(url);
  }

  public ArrayT<String> getImplementationUrl() {
    return m_url;
  }

  public String getBaseUrl() {
    return m_baseUrl;
  }

  public boolean isCortonaExtension() {
    // True only when some URL is one of two URN prefixes followed by exactly this type name and
    // that name is a built-in node type; the first such URL decides.
    final String prefix0 = "urn:inet:syrofen.com:cortona:";
    final String prefix1 = "urn:paragraph:";
    for(int i = 0; i != m_url.size(); ++i) {
      String url = m_url.getAt(i);
      if(url.startsWith(prefix0) && url.substring(prefix0.length()).equals(getTypeName()) || 
         url.startsWith(prefix1) && url.substring(prefix1.length()).equals(getTypeName())) {
        return Node.isBuiltInType(getTypeName());
      }
    }
    return false;
  }
}
