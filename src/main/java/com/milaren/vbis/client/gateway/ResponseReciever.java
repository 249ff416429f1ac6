/*
 * Receives each response, or null, that a gateway thread delivers.
 */
package com.milaren.vbis.client.gateway;

import defacto.vbis.common.net.IResponseObject;

public interface ResponseReciever {
   public void callback(IResponseObject object);
}
