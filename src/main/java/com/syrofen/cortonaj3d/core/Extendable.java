/*
 * Single-method contract for committing an implementor's extra fields.
 */
package com.syrofen.cortonaj3d.core;

public interface Extendable {
  public void commitExtraFields();
}
