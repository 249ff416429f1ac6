package com.milaren.vbis.client.state;

/**
 * Encapsulates the VBIS configuration.
 */
public final class VbisConfig
{
   /** The ID of the application. */
   private final String id;

   /** The time of the application. */
   private final String time;

   /**
    * Creates a new instance of <code>{@link VbisConfig}</code>.
    *
    * @param id The application's id.
    * @param time The application's time.
    */
   public VbisConfig(String id, String time)
   {
      // Both values are stored as given, including null.
      this.id = id;
      this.time = time;
   }

   /**
    * Returns the application's id.
    *
    * @return The id.
    */
   public final String getId()
   {
      return id;
   }

   /**
    * Returns the application's time.
    *
    * @return The time.
    */
   public final String getTime()
   {
      return time;
   }
}
