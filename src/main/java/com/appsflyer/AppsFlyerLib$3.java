/*
 * Callback with two outcomes for a deep-link attribution request, sharing one mutable map passed
 * in at construction. ॱ merges the returned entries into that map, saves it, then passes it on to
 * AppsFlyerLib. ˋ saves the unmerged map and reports the error only when AppsFlyerLib.ˏॱ is set.
 * Saving writes the map as JSON under "deeplinkAttribution" through the weakly held context.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements q.e {
   /**
    * Held weakly so this callback does not keep the context alive; once it is collected, saving is
    * skipped silently.
    */
   private WeakReference contextReference;
   private AppsFlyerLib appsFlyerLib;
   private Map attributionData;

   AppsFlyerLib$3(AppsFlyerLib lib, Map data, WeakReference reference) {
      this.appsFlyerLib = lib;
      this.attributionData = data;
      this.contextReference = reference;
   }

   @Override
   public final void ˋ(String error) {
      // When AppsFlyerLib.ˏॱ is null nothing happens at all, so the map is not saved on this path
      // either.
      if(AppsFlyerLib.ˏॱ != null) {
         this.saveDeepLinkAttribution(this.attributionData);
         AppsFlyerLib.ˏॱ.onAttributionFailure(error);
      }

   }

   @Override
   public final void ॱ(Map<String, String> result) {
      Iterator keys = result.keySet().iterator();

      // Result entries overwrite existing entries with the same key; keys absent from the result
      // keep their earlier values.
      while(keys.hasNext()) {
         String key = (String)keys.next();
         this.attributionData.put(key, result.get(key));
      }

      // Saves before handing the map on, so the stored JSON already includes the merged result.
      this.saveDeepLinkAttribution(this.attributionData);
      AppsFlyerLib.access$42500(this.attributionData);
   }

   // Stores the attribution data as JSON under "deeplinkAttribution" while the context is still alive
   private void saveDeepLinkAttribution(Map<String, String> data) {
      if(this.contextReference.get() != null) {
         String json = (new JSONObject(data)).toString();
         AppsFlyerLib.access$32400((Context)this.contextReference.get(), "deeplinkAttribution", json);
      }

   }
}
