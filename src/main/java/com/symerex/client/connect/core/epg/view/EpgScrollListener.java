package com.symerex.client.connect.core.epg.view;

public interface EpgScrollListener
{
   /**
    * Triggered when the guide switches days.
    */
   void scrollChangedDay(int change);
}
