/*
 * Converts a GET_CONTENT result intent into a list of URI strings for showBrowseFileDialog. A
 * single data URI wins; otherwise the clip data of a multiple pick is read item by item.
 */
package com.fenvolia.common.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.fenvolia.common8.AndroidVersion;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;

final class UriExtractor extends Lambda implements kotlin.jvm.functions.Function1 {
   public final ArrayList<String> extractUris(Intent resultIntent) {
      if(resultIntent!=null) {
         String dataString = resultIntent.getDataString();
         // When the intent carries a data string, any clip data is ignored and the list holds
         // exactly that one string.
         if(dataString!=null) return CollectionsKt.arrayListOf(new String[] {
            resultIntent.getDataString()
         });
         else {
            // Below API 18 no clip data is read, so a missing data string means the pick was
            // cancelled.
            if(AndroidVersion.isBelow(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
               throw BrowseForFiles.FileBrowser.sneakyThrow(BrowseForFiles.helper.getCancelledException());
            } else if(resultIntent.getClipData() == null) {
               throw BrowseForFiles.FileBrowser.sneakyThrow(BrowseForFiles.helper.getCancelledException());
            } else {
               ArrayList<String> uris = new ArrayList<>();
               ClipData clipData = resultIntent.getClipData();
               Intrinsics.checkExpressionValueIsNotNull(clipData, "resultIntent.clipData");
               int itemCount = clipData.getItemCount();

               // Items without a URI are skipped, so the list may be shorter than the item count,
               // and may even be empty without any exception.
               for(int i = 0; i < itemCount; ++i) {
                  ClipData.Item item = resultIntent.getClipData().getItemAt(i);
                  Intrinsics.checkExpressionValueIsNotNull(item, "resultIntent.clipData.getItemAt(i)");

                  Uri uri = item.getUri();
                  if(uri!=null) {
                     String uriString = uri.toString();
                     if(uriString!=null) uris.add(uriString);
                  }
               }

               return uris;
            }
         }
      } else {
         // A null intent is reported as a cancelled pick.
         throw BrowseForFiles.FileBrowser.sneakyThrow(BrowseForFiles.helper.getCancelledException());
      }
   }

   @Override
   public Object invoke(Object resultIntent) {
      return this.extractUris((Intent)resultIntent);
   }

   UriExtractor() {
      super(1);
   }

   /**
    * Has no state, so one shared instance serves every picker call.
    */
   public static final UriExtractor instance = new UriExtractor();
}
