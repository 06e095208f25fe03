/*
 * Wraps a full file choice as a deferred call: invoking it runs chooseFileType with every source
 * enabled, using the stored activity, type and multi-pick flag, then wraps the list with
 * Single.just. listFilesOfType hands it to flatMapBackground.
 */
package com.fenvolia.common.activity;

import android.app.Activity;

import io.reactivex.Single;

import java.util.List;

import kotlin.jvm.internal.Lambda;

final class FileListSupplier extends Lambda implements kotlin.jvm.functions.Function0 {
   public final Single<List<String>> getFileListObservable() {
      // The choice, with all its dialogs, completes before the wrapper is built; a cancel surfaces
      // as the thrown exception, not as an empty list.
      return Single.just(BrowseForFiles.helper.chooseFileType(this.activity, this.type, this.allowMultiple, true, true, true, true));
   }

   @Override
   public Object invoke() {
      return this.getFileListObservable();
   }

   FileListSupplier(Activity activity, String type, boolean allowMultiple) {
      super(0);
      this.activity = activity;
      this.type = type;
      this.allowMultiple = allowMultiple;

   }

   final Activity activity;
   final String type;
   final boolean allowMultiple;

}
