/*
 * Turns the result intent of the icon-select chooser into its data string for getIpackIcons,
 * through one shared instance.
 */
package com.fenvolia.common.activity;

import android.content.Intent;

import kotlin.jvm.internal.Lambda;

final class DataStringExtractor extends Lambda implements kotlin.jvm.functions.Function1 {
   public final String extractDataString(Intent resultIntent) {
      // A missing intent or a missing data string both count as a cancelled pick, so callers never
      // receive null.
      if(resultIntent!=null) {
         String dataString = resultIntent.getDataString();
         if(dataString!=null) return dataString;
         else {
            throw BrowseForFiles.FileBrowser.sneakyThrow(BrowseForFiles.helper.getCancelledException());
         }
      } else {
         throw BrowseForFiles.FileBrowser.sneakyThrow(BrowseForFiles.helper.getCancelledException());
      }
   }

   @Override
   public Object invoke(Object resultIntent) {
      return this.extractDataString((Intent)resultIntent);
   }

   DataStringExtractor() {
      super(1);
   }
   public static final DataStringExtractor instance = new DataStringExtractor();
}
